/*
 * Drives CampaignDetailActivity under Robolectric from command-line arguments and prints what the
 * screen shows. main hands the arguments to the JUnit test through a system property, and start()
 * sorts them into intent extras, stored messages and row actions. All messages are stored through
 * CampaignScreen before the activity opens, and the actions are then replayed in order. print
 * reads the header views and the visible rows after opening and after each long-press.
 */
package com.lanvemex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvemex.android.R;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start. Here Robolectric is the host, and this plays the part of the larger app: it stores the campaign's
 * sent messages, opens CampaignDetailActivity with the given extras, brings it to resumed and prints what the
 * screen shows. Arguments:
 *   name=value           an extra: campaignName, senderID, route, numberList, groupIdList, groupNameList
 *   message=ID|text|minutes ago[|yyyy-MM-dd HH:mm:ss]   a sent message stored for the campaign
 *   tap=N, longpress=N   taps row N, or long-presses it and answers Yes, and prints what follows
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore builds the test class itself and passes it nothing, so the arguments travel
        // newline-joined in a property; an argument containing a newline would come back as two.
        System.setProperty("start.args", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 means at least one failure, whose trace was printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class);
        List<String[]> messages = new ArrayList<>(), actions = new ArrayList<>();
        for (String arg : System.getProperty("start.args").split("\n")) {
            // A limit of 2 keeps any "=" inside the value, so "message=7|a=b|5" keeps "7|a=b|5".
            // An argument without "=" is skipped below unless it is message, tap or longpress,
            // where reading pair[1] throws.
            String[] pair = arg.split("=", 2);
            if (pair[0].equals("message")) {
                // The pipe is escaped because split takes a regex: "7|Hello|5" gives ID 7, text
                // Hello, 5 minutes ago and a null time.
                messages.add(pair[1].split("\\|"));
            } else if (pair[0].equals("tap") || pair[0].equals("longpress")) {
                actions.add(pair);
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // Messages are stored before the activity opens, wherever they appear among the arguments.
        for (String[] message : messages) {
            CampaignScreen.store(message[0], intent.getStringExtra("campaignName"), message[1],
                    Long.parseLong(message[2]), message.length > 3 ? message[3] : null);
        }
        CampaignDetailActivity activity = CampaignScreen.open(intent);
        print(activity);
        for (String[] action : actions) {
            System.out.println("> " + action[0] + " row " + action[1]);
            int position = Integer.parseInt(action[1]);
            String toast = action[0].equals("tap") ? CampaignScreen.tap(activity, position)
                    : CampaignScreen.longPressYes(activity, position);
            // This may be a dialog left from an earlier action, so it is printed only while
            // showing and holding a pie chart.
            Dialog summary = ShadowDialog.getLatestDialog();
            // A toast takes precedence, and the summary is then not printed.
            if (toast != null) {
                System.out.println("Toast:    " + toast);
            } else if (summary != null && summary.isShowing() && summary.findViewById(R.id.piechart) != null) {
                for (PieModel slice : ((PieChart) summary.findViewById(R.id.piechart)).getData()) {
                    System.out.println("Summary:  " + slice.getLegendLabel() + " " + (int) slice.getValue());
                }
            }
            // Only a long-press is followed by a reprint of the screen.
            if (action[0].equals("longpress")) {
                print(activity);
            }
        }
    }

    static void print(CampaignDetailActivity activity) {
        System.out.println("Title:    " + text(activity.findViewById(R.id.action_bar_title)));
        System.out.println("Subtitle: " + text(activity.findViewById(R.id.action_bar_subtitle)));
        System.out.println(text(activity.findViewById(R.id.groups_name)));
        System.out.println("Count:    " + text(activity.findViewById(R.id.message_count)));
        RecyclerView list = activity.listView;
        if (list.getVisibility() != View.VISIBLE) {
            System.out.println("Messages: none (empty view)");
        }
        // getChildCount covers only the rows laid out, so each row's adapter position is printed
        // instead of i.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row " + list.getChildAdapterPosition(row) + ":    " + text(row.findViewById(R.id.row_message))
                    + " (" + text(row.findViewById(R.id.row_time)) + ")");
        }
    }

    static CharSequence text(View view) {
        // A view that is not a TextView throws ClassCastException here.
        return ((TextView) view).getText();
    }
}
