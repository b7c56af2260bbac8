/*
 * An SQLite helper for lanvemex.db with one messages table keyed by request_id, shared as a single
 * instance across the process. It reads a campaign's rows into MessageDto objects ordered by send
 * time, and deletes a row by request id.
 */
package com.lanvemex.android.userService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvemex.android.dtos.MessageDto;

import java.util.ArrayList;

/**
 * The campaigns' sent messages in local storage. Another part of the app stores them in the
 * messages table; this screen reads and deletes them.
 */
public class UserService extends SQLiteOpenHelper {

    private static UserService userService;

    private UserService(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number changes no existing
        // table.
        super(context, "lanvemex.db", null, 1);
    }

    public static synchronized UserService getUserServiceInstance(Context context) {
        if (userService == null) {
            // Built on the application context, so the shared instance keeps no activity alive.
            userService = new UserService(context.getApplicationContext());
        }
        return userService;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // request_id is the primary key, so a second row with the same id is refused on insert.
        db.execSQL("CREATE TABLE messages (request_id TEXT PRIMARY KEY, campaign_name TEXT, message TEXT,"
                + " time INTEGER, schedule_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The campaign's messages, oldest first. */
    public ArrayList<MessageDto> getAllCampaignMessages(String campaignName) {
        ArrayList<MessageDto> messages = new ArrayList<>();
        // Columns are selected in the MessageDto constructor's order, read by index 0 to 4; the
        // INTEGER time comes back as decimal digits, which MessageAdapter parses.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT request_id, campaign_name, message, time, schedule_time"
                + " FROM messages WHERE campaign_name = ? ORDER BY time", new String[]{campaignName});
        while (cursor.moveToNext()) {
            messages.add(new MessageDto(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return messages;
    }

    public void deleteMessage(String requestId) {
        getWritableDatabase().delete("messages", "request_id = ?", new String[]{requestId});
    }
}
