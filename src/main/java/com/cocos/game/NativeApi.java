/*
 * Handles a few device-level requests from script: copying text to the clipboard, reporting the
 * app version, and turning keep-screen-on on or off. The shared instance registers itself with the
 * bridge on first use. setActivity must supply the activity before any of these keys arrive,
 * because every branch uses it.
 */
package com.cocos.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import com.cocos.lib.CocosActivity;

public class NativeApi implements JsbBridgeMgr.ICallback {
    private final String TAG = "NativeApi";
    CocosActivity mActivity = null;
    private static NativeApi mInstance = null;

    private void init() {
        JsbBridgeMgr.shared().regist(this);
    }

    public static NativeApi shared() {
        if (null == mInstance) {
            mInstance = new NativeApi();
            mInstance.init();
        }
        return mInstance;
    }

    /**
     * Keys not listed here are ignored, because the bridge delivers every message to every
     * listener.
     */
    public void onRecive(final JsbBridgeMgr.Msg msg) {
        Log.d(TAG, msg.key);
        if (msg.key.equals("native.setClipboardData")) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the first string is copied, so strValues must hold at least one entry.
                    ClipData clip = ClipData.newPlainText("Label", msg.strValues[0]);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } else if (msg.key.equals("app.info")) {
            PackageManager manager = mActivity.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                Log.d(TAG, "app.info: "+versionCode+","+versionName);
                // Replies on the calling thread with versionCode as text, then versionName, then
                // an empty third string. If the package lookup fails, no reply is sent.
                JsbBridgeMgr.shared().send("app.info", new int[]{}, new String[]{"" + versionCode, versionName, ""});
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else if (msg.key.equals("native.keepscreenon")) {
            // Any value other than 1, such as 0 or 2, clears the flag.
            boolean keepOn = msg.intValues[0] == 1;
            setKeepScreenOn(keepOn);
        }
    }

    public void setActivity(CocosActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The flag change goes through runOnUiThread, so it runs on the activity's UI thread whichever
     * thread delivered the message.
     */
    void setKeepScreenOn(final boolean keepOn) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn) {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
