package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "valnonor";

    public static void msg(String msg) {
        // Exception messages may be null.
        Log.d(TAG, String.valueOf(msg));
    }
}
