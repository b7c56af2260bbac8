/*
 * Robolectric checks of the sent-message list, the delivery report shown on a tap, and deletion
 * after a long press and Yes. Rows are written through CampaignScreen.store into UserService's
 * database before the screen opens. Tests needing the server start the stub with request, number
 * and status lines and destroy it in finally. Tests without it find no server answering, and
 * reports are cached through Prefs.
 */
package com.lanvemex.android.ui;

import static com.lanvemex.android.ui.CampaignScreen.longPressYes;
import static com.lanvemex.android.ui.CampaignScreen.open;
import static com.lanvemex.android.ui.CampaignScreen.startSmsServer;
import static com.lanvemex.android.ui.CampaignScreen.store;
import static com.lanvemex.android.ui.CampaignScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The sent messages, the delivery report on tap, and deletion on long press. */
@RunWith(RobolectricTestRunner.class)
public class SentMessagesTest {

    /**
     * Closing and nulling the private field makes the next getUserServiceInstance call build a
     * fresh helper.
     */
    @Before
    public void newDatabase() throws Exception {
        // The singleton outlives Robolectric's application between tests; each test gets its own database.
        Field instance = UserService.class.getDeclaredField("userService");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((UserService) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    /**
     * Takes alternating keys and values, so ("Delivered", "3", "total", "3") gives {Delivered=3,
     * total=3}.
     */
    private static HashMap<String, String> report(String... keysAndValues) {
        HashMap<String, String> report = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            report.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return report;
    }

    @Test
    public void storedMessagesAreListedOldestFirstOrTheEmptyViewShows() {
        // R1, sent 30 minutes ago, lists before R2, sent 10 minutes ago, since rows are ordered by
        // time; the Holi row is left out.
        store("R2", "Diwali", 10, null);
        store("R1", "Diwali", 30, null);
        store("R3", "Holi", 20, null);
        CampaignDetailActivity activity = open("Diwali");
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(View.GONE, activity.empty.getVisibility());
        assertEquals(2, activity.messageAdapter.getItemCount());
        assertEquals("R1", activity.messageList.get(0).getRequest_id_());
        assertEquals("R2", activity.messageList.get(1).getRequest_id_());

        // A campaign with no rows hides the list and shows the empty view.
        CampaignDetailActivity none = open("Navratri");
        assertEquals(View.GONE, none.listView.getVisibility());
        assertEquals(View.VISIBLE, none.empty.getVisibility());
    }

    @Test
    public void scrollingSlidesTheTopLayoutOutAndIn() {
        // Thirty rows, sent 60 down to 31 minutes ago, give the list room to scroll.
        for (int i = 0; i < 30; i++) {
            store("R" + i, "Diwali", 60 - i, null);
        }
        CampaignDetailActivity activity = open("Diwali");
        // A drag from y 100 to 400 hides topLayout, and the reverse drag brings it back.
        drag(activity, 100, 400);
        assertEquals(View.GONE, activity.topLayout.getVisibility());
        drag(activity, 400, 100);
        assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
    }

    /**
     * Sends one down event, ten moves at 10 ms steps on a straight line (100 to 400 passes 130,
     * 160 and so on), and an up at 200 ms. It then idles the main looper to run posted work.
     */
    private static void drag(CampaignDetailActivity activity, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        activity.listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            activity.listView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * step / 10, 0));
        }
        activity.listView.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapFetchesTheReportShowsASliceAStatusAndCachesIt() throws Exception {
        // The stub holds four results for R1: two Delivered, one Failed, one Report Pending.
        Process server = startSmsServer("R1\t919800000001\tDelivered\nR1\t919800000002\tFailed\n"
                + "R1\t919800000003\tDelivered\nR1\t919800000004\tReport Pending\n");
        try {
            store("R1", "Diwali", 5, null);
            CampaignDetailActivity activity = open("Diwali");
            // A fetched report shows no toast, only the Summary dialog with its pie chart.
            assertNull(tap(activity, 0));

            Dialog summary = ShadowDialog.getLatestDialog();
            assertTrue(summary.isShowing());
            assertEquals("Summary", shadowOf(summary).getTitle().toString());
            HashMap<String, String> slices = new HashMap<>();
            for (PieModel slice : ((PieChart) summary.findViewById(R.id.piechart)).getData()) {
                // assertNull on put proves each status label appears as one slice only.
                assertNull(slices.put(slice.getLegendLabel(), String.valueOf((int) slice.getValue())));
            }
            assertEquals(report("Delivered", "2", "Failed", "1", "Report Pending", "1"), slices);
            // The cached report adds a total of 4 to the three counts.
            assertEquals(report("Delivered", "2", "Failed", "1", "Report Pending", "1", "total", "4"),
                    Prefs.getDeliveryReport(activity).get("R1"));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void tapAnswersWithoutFetchingWhenTooNewScheduledOrAllDelivered() throws Exception {
        // Oldest first, DONE (2 minutes) is row 0, LATER (1 minute) row 1 and NEW (0 minutes) row
        // 2. No server runs, so each toast comes without a request.
        store("NEW", "Diwali", 0, null);
        store("LATER", "Diwali", 1, "2099-01-01 10:00:00");
        store("DONE", "Diwali", 2, null);
        HashMap<String, HashMap<String, String>> reports = new HashMap<>();
        reports.put("DONE", report("Delivered", "3", "total", "3"));
        Prefs.setDeliveryReport(RuntimeEnvironment.getApplication(), reports);
        CampaignDetailActivity activity = open("Diwali");

        // DONE's cached Delivered count equals its total, so the tap answers from the cache.
        assertEquals("All messages delivered", tap(activity, 0));
        assertEquals("Message scheduled for later", tap(activity, 1));
        // A message sent 0 minutes ago is answered with "Preparing.." rather than a report.
        assertEquals("Preparing..", tap(activity, 2));
    }

    @Test
    public void failedApiAnswerIsCachedAndToldOnTheNextTap() throws Exception {
        // The stub knows only R1, so a report for UNKNOWN comes back as failedApi with its reason.
        Process server = startSmsServer("R1\t919800000001\tDelivered\n");
        try {
            store("UNKNOWN", "Diwali", 5, null);
            CampaignDetailActivity activity = open("Diwali");
            // The first tap shows no toast but caches the failedApi answer; the next tap reads it
            // back as "Api Failed: " plus the reason.
            assertNull(tap(activity, 0));
            assertEquals(report("failedApi", "Invalid request id"), Prefs.getDeliveryReport(activity).get("UNKNOWN"));
            assertEquals("Api Failed: Invalid request id", tap(activity, 0));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void noAnswerIsAConnectivityErrorAndNothingIsCached() throws Exception {
        // With no server started the request returns null, which gives the connectivity toast and
        // caches nothing.
        store("R1", "Diwali", 5, null);
        CampaignDetailActivity activity = open("Diwali");
        assertEquals("Connectivity error..", tap(activity, 0));
        assertTrue(Prefs.getDeliveryReport(activity).isEmpty());
    }

    @Test
    public void longPressAndYesDeletesAnUnscheduledMessageLocally() throws Exception {
        // R1 is oldest, so row 0; an unscheduled message is deleted locally only, with no server
        // needed.
        store("R1", "Diwali", 30, null);
        store("R2", "Diwali", 10, null);
        CampaignDetailActivity activity = open("Diwali");
        assertEquals("Message Deleted", longPressYes(activity, 0));
        assertEquals(1, activity.messageAdapter.getItemCount());
        assertEquals("R2", UserService.getUserServiceInstance(activity).getAllCampaignMessages("Diwali").get(0).getRequest_id_());
        assertEquals(1, UserService.getUserServiceInstance(activity).getAllCampaignMessages("Diwali").size());
    }

    @Test
    public void scheduledMessageIsCancelledOnTheServerAndDeletedOnlyOnSuccess() throws Exception {
        // The stub knows S1 as Pending, so cancelling S1 succeeds, while S2 is unknown to it.
        Process server = startSmsServer("S1\t919800000001\tPending\n");
        try {
            store("S1", "Diwali", 30, "2099-01-01 10:00:00");
            store("S2", "Diwali", 10, "2099-01-01 10:00:00");
            CampaignDetailActivity activity = open("Diwali");

            longPressYes(activity, 0);
            assertEquals(1, activity.messageAdapter.getItemCount());
            assertEquals("S2", UserService.getUserServiceInstance(activity).getAllCampaignMessages("Diwali").get(0).getRequest_id_());
            assertTrue(ApisClass.getInstance(activity).getMessageReport("S1").contains("failedApi"));

            // S2's cancel does not succeed, so its row stays both on screen and in the database.
            longPressYes(activity, 0);
            assertEquals(1, activity.messageAdapter.getItemCount());
            assertEquals(1, UserService.getUserServiceInstance(activity).getAllCampaignMessages("Diwali").size());
        } finally {
            server.destroy();
        }
    }
}
