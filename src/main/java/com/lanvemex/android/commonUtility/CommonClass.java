/*
 * Static helpers the screens share: a short toast, a check for a connected active network, and a
 * progress dialog kept in the static field so a later step can dismiss it. It also parses
 * yyyy-MM-dd HH:mm:ss times to epoch milliseconds.
 */
package com.lanvemex.android.commonUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonClass {

    /** The progress dialog that show_PDialog showed last; its caller dismisses it. */
    public static ProgressDialog dialog;

    public static void showSuperToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no default network, getActiveNetworkInfo returns null and this answers false.
        return network != null && network.isConnected();
    }

    public static void show_PDialog(Context context, String text) {
        // Indeterminate and not cancelable, so Back can't close it; each call overwrites the
        // field.
        dialog = ProgressDialog.show(context, null, text, true, false);
    }

    /** A time written yyyy-MM-dd HH:mm:ss, in epoch milliseconds; 0 when it can't be read. */
    public static long formatDateTime(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
