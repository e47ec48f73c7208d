/*
 * Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridge). The engine hands each
 * script message to the one installed callback and carries sendToScript back to the script
 * runtime. Here the script side is whoever drives the game: sendToNative plays the script's call,
 * and setOnNative installs the script's receiver for every message sent to script.
 */
package com.cocos.lib;

public class JsbBridge {

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;
    private static ICallback onNative;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        if (onNative != null) {
            onNative.onScript(arg0, arg1);
        }
    }

    /** The script's side: delivers one message to the installed callback, if any. */
    public static void sendToNative(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }

    /** The script's side: receives each message sent to script. */
    public static void setOnNative(ICallback receiver) {
        onNative = receiver;
    }
}
