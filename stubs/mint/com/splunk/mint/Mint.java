// Stand-in for the Splunk MINT crash and analytics SDK, which no registry here serves: it starts no session and
// sends nothing, it only writes each call to android.util.Log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, MintLogLevel level, String key, String value) {
        Log.i(TAG, event + " [" + level + "] " + key + "=" + value);
    }
}
