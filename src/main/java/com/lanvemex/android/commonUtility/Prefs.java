package com.lanvemex.android.commonUtility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's saved state in SharedPreferences, each map kept as JSON: the message drafts by campaign
 * name, and the cached delivery reports by request id.
 */
public class Prefs {

    private static final String MESSAGE_DRAFTS = "messageDrafts";
    private static final String DELIVERY_REPORTS = "deliveryReports";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /** The drafts by campaign name, or null when none were ever saved. */
    public static HashMap<String, String> getMessageDraftList(Context context) {
        String drafts = preferences(context).getString(MESSAGE_DRAFTS, null);
        try {
            return drafts == null ? null : toMap(new JSONObject(drafts));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setMessageDraftList(Context context, HashMap<String, String> drafts) {
        preferences(context).edit().putString(MESSAGE_DRAFTS, new JSONObject(drafts).toString()).apply();
    }

    /** The cached reports by request id; empty, never null, when there are none. */
    public static HashMap<String, HashMap<String, String>> getDeliveryReport(Context context) {
        HashMap<String, HashMap<String, String>> reports = new HashMap<>();
        try {
            JSONObject json = new JSONObject(preferences(context).getString(DELIVERY_REPORTS, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                reports.put(key, toMap(json.getJSONObject(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reports;
    }

    public static void setDeliveryReport(Context context, HashMap<String, HashMap<String, String>> reports) {
        preferences(context).edit().putString(DELIVERY_REPORTS, new JSONObject(reports).toString()).apply();
    }

    private static HashMap<String, String> toMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
