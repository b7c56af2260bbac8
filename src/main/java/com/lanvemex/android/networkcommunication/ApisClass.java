package com.lanvemex.android.networkcommunication;

import android.content.Context;

import com.lanvemex.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The SMS server's API, at the base URL of R.string.sms_server_url. */
public class ApisClass {

    private static ApisClass apisClass;
    private final String baseUrl;

    private ApisClass(Context context) {
        baseUrl = context.getString(R.string.sms_server_url);
    }

    public static synchronized ApisClass getInstance(Context context) {
        if (apisClass == null) {
            apisClass = new ApisClass(context);
        }
        return apisClass;
    }

    /** The delivery report of a request: a count per status and total, or failedApi with its reason. */
    public String getMessageReport(String requestId) {
        return get("report", requestId);
    }

    /** Cancels a scheduled request; the answer's msgType is "success" when it was cancelled. */
    public String deleteScheduledMessage(String requestId) {
        return get("delete", requestId);
    }

    /** The body of the answer, or null when the server can't be reached. */
    private String get(String path, String requestId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path + "?request_id="
                    + URLEncoder.encode(requestId, "UTF-8")).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
