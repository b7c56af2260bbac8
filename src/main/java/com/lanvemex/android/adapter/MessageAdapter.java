/*
 * Binds each MessageDto of the given list to a message_row view, showing the text and either the
 * scheduled time or how long ago the message was sent. Each ViewHolder registers itself as its
 * row's click and long-click listener and forwards the event to the AdapterView listeners set on
 * the adapter. It passes null as the parent, plus the holder's current adapter position. The
 * holder reads the adapter's listener fields on every event, so listeners set after rows exist
 * still take effect.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.MessageDto;

import java.util.ArrayList;

/** The rows of a campaign's sent messages: the text, and when it was sent or is scheduled. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Kept as passed in, not copied: getItemCount and onBindViewHolder read it directly, so
     * whoever removes an entry must also notify the adapter.
     */
    ArrayList<MessageDto> messageList;
    Context context;
    /**
     * Both listeners stay null until set; a tap then does nothing, and a long press returns false
     * so it is not consumed.
     */
    AdapterView.OnItemClickListener onItemClickListener;
    AdapterView.OnItemLongClickListener onItemLongClickListener;

    public MessageAdapter(ArrayList<MessageDto> messageList, Context context) {
        this.messageList = messageList;
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageDto messageDto = messageList.get(position);
        holder.message.setText(messageDto.getMessage());
        // A non-null schedule_time picks the scheduled label, shown as stored; otherwise time is
        // parsed as epoch milliseconds, so a time 300000 ms before now reads like "5 minutes ago",
        // at minute resolution.
        if (messageDto.getSchedule_time() != null) {
            holder.time.setText("Scheduled: " + messageDto.getSchedule_time());
        } else {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(messageDto.getTime()),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView message, time;

        ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.row_message);
            time = (TextView) itemView.findViewById(R.id.row_time);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The id comes from the holder; the adapter enables no stable ids, so it is
                // RecyclerView.NO_ID (-1).
                onItemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The press counts as handled only when a listener is set and returns true.
            return onItemLongClickListener != null
                    && onItemLongClickListener.onItemLongClick(null, v, getAdapterPosition(), getItemId());
        }
    }
}
