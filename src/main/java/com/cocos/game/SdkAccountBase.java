/*
 * Base for account SDK adapters. onCreate stores the activity and registers with the bridge; each
 * sdk.account.* key is then turned into a call to a protected hook, which subclasses override and
 * which otherwise do nothing. The class also answers the account type query itself, and from the
 * splash start time it decides how much longer the splash must stay up. onCreate must run before
 * any message is handled, since that is where the listener is registered.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.CocosActivity;

public abstract class SdkAccountBase  implements JsbBridgeMgr.ICallback {
    private final String TAG = "SdkAccountBase";
    static SdkAccountBase instance;
    CocosActivity mActivity = null;
    /**
     * Must be set before any app.checksplash message, because every path through that branch calls
     * into it.
     */
    IActivity iActivity = null;

    public void onCreate(CocosActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
        Log.d(TAG, activity.toString());
        JsbBridgeMgr.shared().regist(this);
    }

    public void onResume() {}

    /**
     * Reported to script on sdk.account.type; subclasses return their own value.
     */
    protected int getAccountType() {
        return 1;
    }
    protected void initSdk(JsbBridgeMgr.Msg msg){}
    protected void checkLogin(JsbBridgeMgr.Msg msg){}
    protected void login(JsbBridgeMgr.Msg msg){}
    protected void logout(JsbBridgeMgr.Msg msg){}
    protected void checkRnv(JsbBridgeMgr.Msg msg){}
    protected void upLog(JsbBridgeMgr.Msg msg){}
    protected void pay(JsbBridgeMgr.Msg msg){}
    protected void openUserCenter(JsbBridgeMgr.Msg msg) {}
    protected void switchAcount(JsbBridgeMgr.Msg msg){}

    protected void enterGame(JsbBridgeMgr.Msg msg){}
    protected void leaveGame(JsbBridgeMgr.Msg msg){}
    /**
     * By default this ends the whole process with status 0.
     */
    protected void exitGame(JsbBridgeMgr.Msg msg) {
        System.exit(0);
    }


    public void onRecive(JsbBridgeMgr.Msg msg) {
        if (msg.key.equals("sdk.account.checklogin")) {
            checkLogin(msg);
        } else if (msg.key.equals("sdk.account.init")) {
            initSdk(msg);
        } else if (msg.key.equals("sdk.account.login")) {
            login(msg);
        } else if (msg.key.equals("sdk.account.switch")) {
            switchAcount(msg);
        } else if (msg.key.equals("sdk.account.logout")) {
            logout(msg);
        } else if (msg.key.equals("sdk.account.type")) {
            int type = getAccountType();
            Log.d(TAG, "send: sdk.account.type="+type);
            JsbBridgeMgr.shared().send("sdk.account.type", new int[]{type}, null);
        } else if (msg.key.equals("sdk.account.rnv")) {
            checkRnv(msg);
        } else if (msg.key.equals("sdk.account.entergame")) {
            enterGame(msg);
        } else if (msg.key.equals("sdk.account.leavegame")) {
            leaveGame(msg);
        } else if (msg.key.equals("sdk.account.exitgame")) {
            exitGame(msg);
        } else if (msg.key.equals("sdk.account.uc")) {
            openUserCenter(msg);
        } else if (msg.key.equals("sdk.account.log")) {
                upLog(msg);
        } else if (msg.key.equals("sdk.account.pay")) {
            pay(msg);
        } else if (msg.key.equals("app.checksplash")) {
            // intValues[0] is the minimum splash duration in seconds. showTime is compared with
            // System.currentTimeMillis, so it must be a millisecond timestamp. Example: if the
            // splash was shown at T with showSec 3 and now is T+1200, 1800 ms remain, so the
            // splash stays and 1800 is sent. At T+3500 the result is -500, which is clamped to 0,
            // so the splash is hidden and 0 is sent. A showSec of 0 or less hides it at once.
            int showSec = msg.intValues[0];
            long remainMs = 0;
            Log.d("sdkbase", "sec:"+showSec+","+ System.currentTimeMillis());
            if (showSec > 0) {
                long showTime = iActivity.getSplashShowTime();
                Log.d("sdkbase", "showTime="+showTime);
                remainMs = showTime+showSec*1000 - System.currentTimeMillis();
                if (remainMs < 0) {
                    remainMs = 0;
                }
            }
            Log.d("sdkbase", "remainMs:"+remainMs);
            if (remainMs <= 0) {
                iActivity.hideSplash();
            }
            JsbBridgeMgr.shared().send("app.checksplash", new int[]{(int)remainMs}, null);
        }
    }
}
