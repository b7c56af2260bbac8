/*
 * Shows one SMS campaign: the messages already sent for it, a compose box with a live credit
 * counter, and a control that opens a preview screen carrying the typed text. The campaign name,
 * sender ID, route and recipients arrive as intent extras in onCreate and stay in fields that
 * every listener reads. The unsent draft is saved to Prefs on each edit, keyed by campaign name,
 * and restored in onResume. That method also reloads the message list and attaches the click
 * handlers: a tap fetches or shows a delivery summary, and a long press deletes a message. A
 * delivery summary fetched from the server is cached in Prefs so later taps can answer without a
 * network call.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.MessageAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single campaign. Init must run after setContentView and after context is set,
 * because it looks up views from the inflated layout and builds the layout manager from context.
 */
public class CampaignDetailActivity extends ActionBarActivity {

    /**
     * View references filled in by init; the listeners read them, so init must run before any
     * listener is attached.
     */
    TextView messageCount,recipients,actionBarSubtitle,actionBarTitle,empty;
    Typeface calibri;
    EditText messageET;
    Context context;
    MessageAdapter messageAdapter;
    ArrayList<MessageDto> messageList;
    ImageView sendNowButton;
    RelativeLayout toolbar,topLayout;
    /**
     * Drafts for all campaigns, keyed by campaign name, mirrored to Prefs on every edit so that a
     * draft survives leaving the screen.
     */
    HashMap<String,String> draftMap;
    ObservableRecyclerView listView;
    LinearLayoutManager mLinearLayoutManager;

    String campaignName;
    String senderId;
    /**
     * Recipient strings from the intent; either may be null, and the recipients label and the
     * preview intent both depend on which ones are present.
     */
    String numberList=null;
    String groupIdList=null;
    String groupNameList=null;
    String message;
    String route;
    /**
     * Encoding flag, "0" for plain text and "1" for Unicode. It picks the 160/153 or 70/67 segment
     * sizes in the counter and is passed on to the preview screen.
     */
    String unicode="0";
    /**
     * True only between onResume and onPause/onStop. The report request checks it so the summary
     * dialog is not shown once the screen has gone to the background.
     */
    boolean visible=false;
    private SwitchCompat mUnicodeSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The route must be read before super.onCreate, because setTheme only affects views
        // created after it is called. Route "1" picks the promo theme; any other value picks the
        // transactional one. A missing "route" extra would make equals throw here.
        route = getIntent().getStringExtra("route");
        if (route.equals("1")) {
            setTheme(R.style.SMSThemePromo);
        } else {
            setTheme(R.style.SMSThemeTrans);
        }
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.layout_campaign);

        // Context has to be assigned before init, because init passes it to the
        // LinearLayoutManager constructor.
        context = this;

        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        numberList = getIntent().getStringExtra("numberList");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");

        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });

        empty.setText("");

        // The toolbar and the empty-state text use the same route colour as the theme chosen
        // above.
        if (route.equals("1")) {
            toolbar.setBackgroundResource(R.color.sms_promo_color);
            empty.setTextColor(getResources().getColor(R.color.sms_promo_color));
        } else {
            toolbar.setBackgroundResource(R.color.sms_trans_color);
            empty.setTextColor(getResources().getColor(R.color.sms_trans_color));
        }
        actionBarTitle.setText(campaignName);
        actionBarSubtitle.setText(senderId);

        // Builds the recipients label from whichever lists are present. Groups "Team" plus numbers
        // "98xx" gives "To: Team, 98xx". With numbers null it shows only the groups. Otherwise it
        // shows only the numbers.
        if( numberList!=null && groupNameList!=null ){
            recipients.setText("To: "+groupNameList+", "+numberList);
        }
        else if( numberList==null){
           recipients.setText("To: "+groupNameList);
        }
        else{
            recipients.setText("To: "+numberList);
        }

        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is read on every keystroke. Toggling the switch does not redraw the
                // counter until the next edit or the next onResume.
                if(unicode.equals("0"))
                {
                // Plain text fits 160 characters in one credit, and each extra credit holds 153.
                // For 320 characters: (320-160)/153 = 1.05, ceil gives 2, plus 1 is 3 credits.
                if (s.length() <= 160) {
                    messageCount.setText("Credit 1| " + s.length() + "/160");
                } else {
                    double c = Math.ceil((((double) s.length() - 160) / 153));
                    int cCount = 1 + (int) c;
                    messageCount.setText("Credit " + cCount + "| " + s.length() + " ");
                }



                // For an empty box the label computed just above is overwritten with "Credit 0",
                // and sending is disabled so an empty message never reaches the preview.
                if (s.length() == 0) {
                    messageCount.setText("Credit 0| 0/160");
                    sendNowButton.setAlpha(50);
                    sendNowButton.setEnabled(false);
                }
                else{
                    sendNowButton.setAlpha(255);
                    sendNowButton.setEnabled(true);
                }
                }
                else
                {
                    // Unicode uses 70 characters for the first credit and 67 for each extra one.
                    // For 150 characters: (150-70)/67 = 1.19, ceil gives 2, plus 1 is 3 credits.
                    if (s.length() <= 70) {
                        messageCount.setText("Credit 1| " + s.length() + "/70");
                    } else {
                        double c = Math.ceil((((double) s.length() - 70) / 67));
                        int cCount = 1 + (int) c;
                        messageCount.setText("Credit " + cCount + "| " + s.length() + " ");
                    }



                    if (s.length() == 0) {
                        messageCount.setText("Credit 0| 0/70");
                        sendNowButton.setAlpha(50);
                        sendNowButton.setEnabled(false);
                    }
                    else{
                        sendNowButton.setAlpha(255);
                        sendNowButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The draft is saved after every change. Clearing the box removes this campaign's
                // entry instead of storing an empty string. This also runs when onResume calls
                // setText to restore a draft, which writes back the same value.
                if (s.length() > 0) {
                    draftMap.put(campaignName, s.toString());
                    Prefs.setMessageDraftList(context, draftMap);
                } else if (s.length() == 0) {
                    draftMap.remove(campaignName);
                    Prefs.setMessageDraftList(context, draftMap);
                }
            }
        });

        sendNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and handed on with every campaign extra and the
                // encoding flag. This activity stays on the back stack beneath the preview.
                Mint.logEvent("Campaign Detail Sent Button Click");
                message = messageET.getText().toString();
                Intent i = new Intent(CampaignDetailActivity.this, PreviewMessageActivity.class);
                i.putExtra("campaignName", campaignName);
                i.putExtra("senderID", senderId);
                i.putExtra("route", route);
                i.putExtra("message", message);
                i.putExtra("numberList", numberList);
                i.putExtra("groupIdList", groupIdList);
                i.putExtra("groupNameList", groupNameList);
                i.putExtra("unicode",unicode);
                startActivity(i);
            }
        });

        mUnicodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // The switch changes only the flag and its own label. The counter picks up the new
                // segment sizes on the next edit.
                if (isChecked) {
                    unicode = "1";
                    buttonView.setText("Unicode");
                } else {
                    unicode = "0";
                    buttonView.setText("English");
                }
            }
        });




    }



    @Override
    protected void onResume() {
        super.onResume();
        // Sending starts disabled and is enabled again only if a non-empty draft is restored
        // below.
        visible=true;
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        // Prefs may return null when nothing has been saved. In that case an empty map is used, so
        // the later put and remove calls in the text watcher work.
        draftMap = Prefs.getMessageDraftList(context);
        if (draftMap == null) {
            draftMap = new HashMap<>();
        }
        if (draftMap.size() > 0 && draftMap.containsKey(campaignName)) {
            // The draft is restored with the cursor placed at its end. The counter is then
            // recomputed with the same segment rules the text watcher uses.
            messageET.setText(draftMap.get(campaignName));
            messageET.setSelection(draftMap.get(campaignName).length());
            if(unicode.equals("0"))
            {
            if (draftMap.get(campaignName).length() <= 160) {
                messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/160");
            } else {
                double c = Math.ceil((((double) draftMap.get(campaignName).length() - 160) / 153));
                int cCount = 1 + (int) c;
                messageCount.setText("Credit " + cCount + "| " + draftMap.get(campaignName).length() + " ");
            }
            }
            else
            {
                if (draftMap.get(campaignName).length() <= 70) {
                    messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/70");
                } else {
                    double c = Math.ceil((((double) draftMap.get(campaignName).length() - 70) / 67));
                    int cCount = 1 + (int) c;
                    messageCount.setText("Credit " + cCount + "| " + draftMap.get(campaignName).length() + " ");
                }
            }

            sendNowButton.setAlpha(255);
            sendNowButton.setEnabled(true);
        }
        // The list is reloaded from local storage on every resume, so deletions and new sends
        // appear. The adapter and all item listeners are rebuilt each time.
        messageList = UserService.getUserServiceInstance(context).getAllCampaignMessages(campaignName);
        if (messageList != null && messageList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            messageAdapter = new MessageAdapter(messageList, CampaignDetailActivity.this);
            listView.setAdapter(messageAdapter);
            // Scrolls to the last item, so the newest message is visible if the list is kept in
            // send order.
            mLinearLayoutManager.scrollToPosition(messageList.size()-1);
            messageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    //Check delivery percentage

                    boolean calculate = true;
                    // A tap shows a delivery summary. The local checks below can clear calculate
                    // and skip the network request.
                    Mint.logEvent("Delivery Report Click", MintLogLevel.Error, messageList.get(position).getRequest_id_(), messageList.get(position).getCampaign_name());

                    //Skip messages sent less than a minute ago or scheduled for the future
                    if (messageList.get(position).getSchedule_time() == null) {
                        // The stored time is parsed as epoch milliseconds. With minute resolution,
                        // a message sent seconds ago renders as "0 minutes ago"; its leading
                        // number 0 is below 1, so the report is not requested yet.
                        Long time = Long.valueOf(messageList.get(position).getTime());
                        String nonFormat = String.valueOf(DateUtils.getRelativeTimeSpanString(time,
                                System.currentTimeMillis(),
                                DateUtils.MINUTE_IN_MILLIS));
                        if (nonFormat.contains("minute")) {
                            if (Integer.parseInt(nonFormat.split(" ")[0]) < 1) {
                                calculate = false;
                                CommonClass.showSuperToast(context, "Preparing..");
                            }
                        }
                    } else if (CommonClass.formatDateTime(messageList.get(position).getSchedule_time()) > System.currentTimeMillis()) {
                        calculate = false;
                        CommonClass.showSuperToast(context, "Message scheduled for later");
                    }

                    // Cached reports are keyed by request ID. Each one maps status names to
                    // counts, or holds only a "failedApi" reason saved by an earlier failed call.
                    HashMap<String, String> map = new HashMap<>();
                    if (Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_()) != null)
                        map = Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_());

                    if (map != null && map.size() > 0) {
                        //Check if all delivered
                        if (map.containsKey("Delivered")) {
                            // Skips the request once every message is delivered. For example,
                            // Delivered 5 with total 5 gives 5/5*100 = 100.
                            if (Integer.parseInt(map.get("Delivered")) / Integer.parseInt(map.get("total")) * 100 == 100) {
                                calculate = false;
                                CommonClass.showSuperToast(context, "All messages delivered");
                            }
                        } else if (map.containsKey("failedApi")) {
                            // A cached API failure is shown from the cache and never retried,
                            // because calculate stays false for this request ID.
                            calculate = false;
                            CommonClass.showSuperToast(context, "Api Failed: " + map.get("failedApi"));
                        }
                    }

                    if (calculate) {
                        // The report request runs on a background thread. The progress dialog is
                        // opened before it starts and dismissed in onPostExecute, on the main
                        // thread.
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            String response = null;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                CommonClass.show_PDialog(context, "Please wait..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // The position is captured as final, so the request ID is read
                                // from the list as it stands when the background work runs.
                                response = ApisClass.getInstance(context).getMessageReport(messageList.get(position).getRequest_id_());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                if (response != null) {
                                    try {

                                        JSONObject jsonObject = new JSONObject(response);
                                        // A "failedApi" reply stores only its reason under this
                                        // request ID. The next tap on the same message then hits
                                        // the failedApi branch above and makes no request.
                                        if (jsonObject.has("failedApi")) {
                                            HashMap<String, HashMap<String, String>> reports = Prefs.getDeliveryReport(context);
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("failedApi", jsonObject.getJSONObject("failedApi").getString("reason"));
                                            reports.put(messageList.get(position).getRequest_id_(), map);
                                            Prefs.setDeliveryReport(context, reports);
                                        } else {

                                            final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                            dialog.setContentView(R.layout.message_summary_popup);
                                            dialog.setTitle("Summary");
                                            final HashMap<String, HashMap<String, String>> reports = Prefs.getDeliveryReport(context);

                                            PieChart mPieChart = (PieChart) dialog.findViewById(R.id.piechart);

                                            // Every key of the reply is read as an int and stored
                                            // as a string. A non-numeric value throws
                                            // JSONException, so the summary is neither cached nor
                                            // shown.
                                            Iterator<String> iter = jsonObject.keys();
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                int value = jsonObject.getInt(key);
                                                map.put(key, String.valueOf(value));
                                                // Slices are chosen by keyword in the lower-cased
                                                // key, each with its own colour. A key that matches
                                                // no keyword is still cached but gets no slice. A
                                                // key that matches several keywords gets a slice for
                                                // each.
                                                if (key.toLowerCase().contains("delivered")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#27ae60")));
                                                }
                                                if (key.toLowerCase().contains("ndnc")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#16a085")));
                                                }
                                                if (key.toLowerCase().contains("failed")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#e74c3c")));
                                                }
                                                // "report pending" also contains "pending", so it is
                                                // excluded here to get only its own slice.
                                                if (key.toLowerCase().contains("pending") && !key.toLowerCase().contains("report pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#34495e")));
                                                }
                                                if (key.toLowerCase().contains("report pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#8e44ad")));
                                                }
                                                if (key.toLowerCase().contains("blocked")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#f39c12")));
                                                }
                                                if (key.toLowerCase().contains("rejected")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#7f8c8d")));
                                                }
                                            }
                                            //Store for next use
                                            reports.put(messageList.get(position).getRequest_id_(), map);
                                            // The whole reply is cached. A later tap can then
                                            // compare its "Delivered" and "total" counts without
                                            // calling the server.
                                            Prefs.setDeliveryReport(context, reports);

                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // Closing the summary reruns onResume, which reloads
                                                    // the draft and the list and rebuilds the adapter.
                                                    onResume();
                                                }
                                            });
                                            // The dialog is shown only if the screen is still in
                                            // the foreground. The report has already been cached
                                            // either way.
                                            if (visible)
                                                dialog.show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null response is treated as a connection failure, and
                                    // nothing is cached.
                                    CommonClass.showSuperToast(context, "Connectivity error..");
                                }
                            }
                        };

                        asyncTask.execute();
                    }
                }
            });
            messageAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    // Scheduled messages must also be cancelled on the server, so deletion
                    // requires a network connection. Without one, the long press does nothing.
                    if (messageList.get(position).getSchedule_time() != null) {
                        if (CommonClass.isNetworkAvailable(context)) {
                            new AlertDialog.Builder(context)
                                    .setMessage("Are you sure you want to delete this scheduled SMS?")
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            AsyncTask<Void,Void,Void> deleteAsync=new AsyncTask<Void, Void, Void>() {
                                                String response=null;
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    CommonClass.show_PDialog(context,"Deleting..");
                                                }

                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    // The server call runs in the background. The result
                                                    // is parsed on the main thread in onPostExecute.
                                                    response= ApisClass.getInstance(context).deleteScheduledMessage(messageList.get(position).getRequest_id_());
                                                    Log.d("","Delete: "+response);
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    CommonClass.dialog.dismiss();
                                                    if(response!=null){
                                                        try {
                                                            JSONObject jsonObject=new JSONObject(response);
                                                            // The message is removed locally only when the
                                                            // server replies with msgType "success". Any other
                                                            // reply leaves both the database and the list
                                                            // unchanged.
                                                            if(jsonObject.has("msgType") && jsonObject.getString("msgType").equals("success")){
                                                                UserService.getUserServiceInstance(context).deleteMessage(messageList.get(position).getRequest_id_());
                                                                CommonClass.showSuperToast(context, "Message Deleted");
                                                                // The row is removed from the backing list before
                                                                // notifyItemRemoved, so the adapter's count matches
                                                                // when it animates the removal.
                                                                messageList.remove(position);
                                                                messageAdapter.notifyItemRemoved(position);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            };

                                            deleteAsync.execute();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else {
                        // A message that is already sent is deleted from local storage only, and
                        // no server call is made.
                        new AlertDialog.Builder(context)
                                .setMessage("Are you sure you want to delete this SMS?")
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        UserService.getUserServiceInstance(context).deleteMessage(messageList.get(position).getRequest_id_());
                                        CommonClass.showSuperToast(context, "Message Deleted");
                                        messageList.remove(position);
                                        messageAdapter.notifyItemRemoved(position);
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
            listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int i, boolean b, boolean b1) {

                }

                @Override
                public void onDownMotionEvent() {

                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                    // Only lifting the finger acts. Scrolling up slides the top layout into view;
                    // scrolling down animates it out and hides it.
                    if (scrollState == ScrollState.UP) {
                        Animation slide_down = AnimationUtils.loadAnimation(context,
                                R.anim.slide_down);
                        topLayout.setAnimation(slide_down);
                        topLayout.setVisibility(View.VISIBLE);
                    } else if (scrollState == ScrollState.DOWN) {
                        Animation slide_back_up= AnimationUtils.loadAnimation(context,
                                R.anim.slide_back_up);
                        topLayout.setAnimation(slide_back_up);

                        // The view is set to GONE right after the animation is attached, so the
                        // layout beneath reflows at once.
                        topLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // The item listeners and scroll callbacks are attached only when there are messages.
            // An empty campaign shows just the empty view.
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Clears the foreground flag so a report that finishes later is cached but not shown.
        visible=false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing also clears the flag, so a report dialog is not shown over another screen.
        visible=false;
        super.onPause();
    }

    void init(){
        // The font is loaded from assets once and applied to every text view looked up below.
        calibri=Typeface.createFromAsset(getAssets(),"fonts/calibri.ttf");
        // Gives the text watcher a map to use even before onResume loads the saved drafts.
        draftMap=new HashMap<>();
        mUnicodeSwitch = (SwitchCompat)findViewById(R.id.unicode);
        listView= (ObservableRecyclerView) findViewById(R.id.message_list);
        mLinearLayoutManager = new LinearLayoutManager(context);


        toolbar=(RelativeLayout)findViewById(R.id.toolbar);
        topLayout=(RelativeLayout)findViewById(R.id.top_layout);

        messageCount=(TextView)findViewById(R.id.message_count);
        recipients=(TextView)findViewById(R.id.groups_name);
        messageET=(EditText)findViewById(R.id.message);
        actionBarSubtitle=(TextView)findViewById(R.id.action_bar_subtitle);
        actionBarTitle=(TextView)findViewById(R.id.action_bar_title);
        empty=(TextView)findViewById(android.R.id.empty);

        sendNowButton=(ImageView)findViewById(R.id.send_now_button);
        // Starts with an empty list; onResume replaces it with the stored messages.
        messageList=new ArrayList<>();

        messageCount.setTypeface(calibri);
        messageET.setTypeface(calibri);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        recipients.setTypeface(calibri);
        empty.setTypeface(calibri);

        // Sending stays disabled until text is typed or a draft is restored.
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        // The list needs this layout manager before an adapter is set. onResume also uses it to
        // scroll to the last item.
        listView.setLayoutManager(mLinearLayoutManager);
    }
}
