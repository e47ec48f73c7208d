/*
 * Part of the replacement for the ThinkingData analytics SDK: the device's preset properties.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Only four fields; the SDK's class also has device model, screen size.
 */
public class TDPresetProperties {
    public String deviceId;
    public String os = "Android";
    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion = "";

    TDPresetProperties(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }
}
