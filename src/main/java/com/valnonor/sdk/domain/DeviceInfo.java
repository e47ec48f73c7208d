/*
 * Reads device facts once, in the constructor, into public string fields.
 */
package com.valnonor.sdk.domain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device facts sent with login and registration, read once at init.
 */
public class DeviceInfo {
    public String deviceinfo;
    public String dpi;
    public String devicename;
    public String net_type;
    public String ProvidersName;

    public DeviceInfo(Context context) {
        // The Android ID is stored as returned, with no fallback if it is null.
        deviceinfo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // dpi holds width and height in pixels joined by "*", e.g. "1080*2340".
        dpi = metrics.widthPixels + "*" + metrics.heightPixels;
        devicename = Build.MODEL;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network leaves net_type empty rather than null.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        net_type = network == null ? "" : network.getTypeName();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the operator name is empty.
        ProvidersName = tm == null ? "" : tm.getNetworkOperatorName();
    }
}
