/*
 * Small working replacement for the ThinkingData analytics SDK (cn.thinkingdata.analytics), which
 * the registry does not serve. It keeps the account, super properties, auto-track mask and clock
 * offset in memory and sends nothing: each tracked event is written to the log (tag TDAnalytics)
 * with its properties, the super properties and the calibrated time.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class TDAnalytics {
    private static final String TAG = "TDAnalytics";
    private static final String PREFS = "td_analytics";

    private static Context context;
    private static String accountId;
    private static String distinctId;
    private static JSONObject superProperties = new JSONObject();
    private static long timeOffset;

    public static void init(Context ctx, String appId, String serverUrl) {
        context = ctx.getApplicationContext();
        Log.d(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
    }

    public static void login(String id) {
        accountId = id;
        Log.d(TAG, "login " + id);
    }

    public static void logout() {
        Log.d(TAG, "logout " + accountId);
        accountId = null;
    }

    public static void setSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    public static void enableAutoTrack(int types) {
        Log.d(TAG, "enableAutoTrack " + types);
    }

    /** Sets the current time in milliseconds; later events carry times on that clock. */
    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
        Log.d(TAG, "calibrateTime " + timestamp);
    }

    public static void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " properties=" + properties + " super=" + superProperties
                + " account=" + accountId + " distinct=" + getDistinctId()
                + " time=" + (System.currentTimeMillis() + timeOffset));
    }

    /** A random id, made on first use and kept in the app's preferences. */
    public static String getDistinctId() {
        if (distinctId == null) {
            distinctId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("distinct_id", null);
            if (distinctId == null) {
                distinctId = UUID.randomUUID().toString();
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("distinct_id", distinctId).apply();
            }
        }
        return distinctId;
    }

    public static TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(context);
    }
}
