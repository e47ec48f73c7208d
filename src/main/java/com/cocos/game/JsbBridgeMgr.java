/*
 * Connects Java code to the script side through a single JsbBridge callback. Each incoming key and
 * JSON body is decoded into a Msg and handed to every registered listener, in the order they
 * registered. Outgoing data takes the reverse path through send, which wraps int and string arrays
 * as JSON.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.google.gson.Gson;

import java.util.ArrayList;

public class JsbBridgeMgr {
    final String TAG = "JsbBridgeMgr";
    private static JsbBridgeMgr mInstance = null;

    /**
     * Wire shape of every message body: {"ints":[...],"strs":[...]}; a field missing from the JSON
     * leaves the matching array null.
     */
    public class MsgForJson {
        public int[] ints;
        public String[] strs;
    }

    public class Msg {
        public String key;
        public int[] intValues;
        public String[] strValues;
    }

    public interface ICallback {
        void onRecive(Msg msg);
    }

    private ArrayList<ICallback> callbacks;

    public JsbBridgeMgr() {
        callbacks = new ArrayList<>();
    }

    private void init() {
        // Installed once, by shared(). Every listener sees every key, so each listener must ignore
        // the keys it does not own.
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            public void onScript(String key, String json) {
                Log.d(TAG, "onScript: "+key+"|"+json);
                Gson gson = new Gson();
                MsgForJson jsonmsg = gson.fromJson(json,  MsgForJson.class);
                Msg msg = new Msg();
                msg.key = key;
                msg.intValues = jsonmsg.ints;
                msg.strValues = jsonmsg.strs;
                for (int i=0; i<callbacks.size(); i++) {
                    callbacks.get(i).onRecive(msg);
                }
            }
        });
    }

    public static JsbBridgeMgr shared() {
        if (null == mInstance) {
            mInstance = new JsbBridgeMgr();
            mInstance.init();
        }
        return mInstance;
    }

    public void clearCallBacks() {
        callbacks.clear();
    }

    /**
     * Adding the same object twice has no effect, because the loop compares entries by identity.
     */
    void regist(ICallback c) {
        for (int i=0; i<callbacks.size(); i++) {
            if (callbacks.get(i) == c) return;
        }
        callbacks.add(c);
        Log.d(TAG, "regist: len="+callbacks.size());
    }

    void send(String key, int[] ints, String[] strs) {
        // into json
        MsgForJson msgjson = new MsgForJson();
        msgjson.strs = strs;
        msgjson.ints = ints;
        Gson gson = new Gson();
        String str = gson.toJson(msgjson);
        Log.d("main", "send: key="+key+", str="+str);
        JsbBridge.sendToScript(key, str);
    }
}
