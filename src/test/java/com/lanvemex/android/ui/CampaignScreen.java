package com.lanvemex.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.userService.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;

/** Opens the screen as the larger app does, stores what it stores, and starts the SMS server stand-in. */
class CampaignScreen {

    static Intent intent(String campaignName, String route, String numberList, String groupNameList) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class);
        intent.putExtra("campaignName", campaignName);
        intent.putExtra("senderID", "LNVMEX");
        intent.putExtra("route", route);
        intent.putExtra("numberList", numberList);
        intent.putExtra("groupIdList", groupNameList == null ? null : "7");
        intent.putExtra("groupNameList", groupNameList);
        return intent;
    }

    static CampaignDetailActivity open(String campaignName) {
        return open(intent(campaignName, "1", "919800000001", null));
    }

    static CampaignDetailActivity open(Intent intent) {
        CampaignDetailActivity activity = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Stores a sent message as the rest of the app does. */
    static void store(String requestId, String campaignName, long minutesAgo, String scheduleTime) {
        store(requestId, campaignName, "Message " + requestId, minutesAgo, scheduleTime);
    }

    static void store(String requestId, String campaignName, String message, long minutesAgo, String scheduleTime) {
        ContentValues values = new ContentValues();
        values.put("request_id", requestId);
        values.put("campaign_name", campaignName);
        values.put("message", message);
        values.put("time", System.currentTimeMillis() - minutesAgo * 60000);
        values.put("schedule_time", scheduleTime);
        UserService.getUserServiceInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("messages", null, values);
    }

    /** Taps row N as a user would and answers with the toast that followed, if any. */
    static String tap(CampaignDetailActivity activity, int position) throws InterruptedException {
        ShadowToast.reset();
        activity.listView.findViewHolderForAdapterPosition(position).itemView.performClick();
        awaitTask();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Long-presses row N, answers Yes, and answers with the toast that followed, if any. */
    static String longPressYes(CampaignDetailActivity activity, int position) throws InterruptedException {
        ShadowToast.reset();
        activity.listView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTask();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs what a click posted, then waits for an AsyncTask it started: onPostExecute closes its progress dialog. */
    static void awaitTask() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && CommonClass.dialog != null && CommonClass.dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts stubs/smsserver on the port of R.string.sms_server_url, with these request_id, number, status lines. */
    static Process startSmsServer(String lines) throws Exception {
        File data = File.createTempFile("requests", ".tsv");
        Files.write(data.toPath(), lines.getBytes("UTF-8"));
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.sms_server_url)).getPort();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/smsserver/SmsServer.java",
                String.valueOf(port), data.getPath()).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }
}
