/*
 * Bridges script calls to the ThinkingData analytics library. init starts the library and only
 * then registers with the bridge. After that, ta.* keys are routed to login, logout, event
 * tracking, time calibration or a device data query, and all other keys pass through untouched.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDPresetProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingSDK implements JsbBridgeMgr.ICallback{
    final String TAG = "ThinkingSDK";

    private static ThinkingSDK mInstance = null;

    public static ThinkingSDK shared() {
        if (null == mInstance) {
            mInstance = new ThinkingSDK();
        }
        return mInstance;
    }

    public void init(Activity activity, String appid, String serverUrl) {
        TDAnalytics.init(activity, appid, serverUrl);
        JsbBridgeMgr.shared().regist(this);
    }

    /**
     * strs[0] is the event name and the rest are key/value pairs. ints[j] gives the type of pair
     * j: 1 is a string, 2 an integer, 3 a boolean that is true only for "1", and any other type,
     * or none, drops the pair. Example: strs {buy,item,sword,count,3} with ints {1,2} tracks buy
     * with {item:"sword",count:3}. A trailing unpaired string is skipped by the i + 2 check. A
     * type-2 value that is not an integer drops the event.
     */
    private void track(int [] ints, String []strs) {
        String eventName = strs[0];
        try {
            JSONObject object = new JSONObject();
            for (int i=1, j=0; i + 2 <= strs.length; j++) {
                String key = strs[i++];
                String value = strs[i++];
                switch (j < ints.length ? ints[j] : 0) {
                    case 1: object.put(key, value); break;
                    case 2: object.put(key, Integer.parseInt(value)); break;
                    case 3: object.put(key, "1".equals(value)); break;
                }
            }
            TDAnalytics.track(eventName, object);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Log.d(TAG, "JSONException: "+e.getMessage());
        }
    }

    public void onRecive(JsbBridgeMgr.Msg msg) {
        callWithIntString(msg.key, msg.intValues, msg.strValues);
    }
    public void callWithIntString(String key, int []ints, String []strs) {
        // eventname type arg1 v1 arg2 v2 ...
        Log.d(TAG, "onRecive: "+key);
        if (key.equals("ta.getdata")) {
            TDPresetProperties presetProperties = TDAnalytics.getPresetProperties();
            Log.d(TAG, "device_id:"+presetProperties.deviceId);
            // Reply strings in order: device ID, OS, OS version, app version, distinct ID; ints is
            // empty.
            JsbBridgeMgr.shared().send(key,
                    new int[]{},
                    new String[]{
                            presetProperties.deviceId,
                            presetProperties.os,
                            presetProperties.osVersion,
                            presetProperties.appVersion,
                            TDAnalytics.getDistinctId()
                    });
        } else if (key.equals("ta.login")) {
            TDAnalytics.login(strs[0]);
            // Each login also resets the channel super property and enables auto tracking.
            setAutoTrack("");
        } else if (key.equals("ta.logout")) {
            TDAnalytics.logout();
        } else if (key.equals("ta.track")) {
            track(ints, strs);
        } else if (key.equals("ta.settime")) {
            // Seconds from script become milliseconds. The 1000L keeps the product in long, so a
            // value such as 2,000,000,000 seconds does not overflow int.
            TDAnalytics.calibrateTime(ints[0] * 1000L);
        }
    }
    public void setAutoTrack(String channel) {
        try {
            JSONObject object = new JSONObject();
            object.put("channel", channel);
            TDAnalytics.setSuperProperties(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bit mask of auto-tracked event types
        TDAnalytics.enableAutoTrack(35);
    }
}
