/*
 * Adapts the valnonor account and payment SDK to the script bridge by overriding the hooks that
 * SdkAccountBase dispatches to. Script first sends sdk.account.init, which starts the SDK on the
 * UI thread with login and logout listeners attached. When that succeeds, the status becomes 1 and
 * analytics starts. Login, logout and payment results flow back to script as bridge messages, and
 * login replies carry the game ID that onCreate read from manifest meta-data.
 */
package com.cocos.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;

import org.json.JSONObject;

public class SdkAccount extends SdkAccountBase {
    private final String TAG = "valnonor SdkAccount";
    /**
     * Stays 0 until initSuccess sets it to 1; script polls it through sdk.account.checkinit.
     */
    private int mInitStatus = 0;
    private String mInitErrMsg = "";
    private String mGameID = "";

    private OnInitListener initListener = new OnInitListener() {
        @Override
        public void initSuccess() {
            mInitStatus = 1;
            Log.d(TAG, "initSuccess: ");
            // Analytics is started only here, and ThinkingSDK registers with the bridge inside
            // init. So ta.* messages sent before SDK initialization succeeds reach no analytics
            // handler.
            ThinkingSDK.shared().init(mActivity, "debug-appid", "https://analytics-receiver.example");
        }
    };

    private OnPayListener payListener = new OnPayListener() {
        @Override
        public void onPayFail(PayCallback payCallback) {
            Log.d(TAG, "onPayFail: 支付失败：" + payCallback.msg + "; 充值金额：" + payCallback.amount);
            // The result travels only in ints[0]: 0 for failure, 1 for success. strs is null,
            // which Gson leaves out of the JSON by default.
            JsbBridgeMgr.shared().send("sdk.account.pay_result", new int[]{0}, null);
        }

        @Override
        public void onPaySuccess(PayCallback payCallback) {
            Log.d(TAG, "onPaySuccess: 支付成功：" + payCallback.msg + "; 充值金额：" + payCallback.amount);
            JsbBridgeMgr.shared().send("sdk.account.pay_result", new int[]{1}, null);
        }
    };

    private OnLoginListener loginListener = new OnLoginListener() {
        @Override

        public void loginSuccess(final LoginCallback callback) {
            Log.e(TAG, "loginSuccess: "+mGameID);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Script reads these strings by position: username, login time, auth type,
                    // sign, then the game ID from meta-data.
                    JsbBridgeMgr.shared().send("sdk.account.login", new int[]{1},
                            new String[]{callback.username,
                                    "" + callback.loginTime,
                                    "" + callback.authType,
                                    callback.sign, mGameID});
                }
            });
        }
    };

    private OnLogoutListener logoutListener = new OnLogoutListener() {
        @Override
        public void logout() {
            // Both arrays are null, so the body serializes with neither ints nor strs and script
            // gets only the key.
            JsbBridgeMgr.shared().send("sdk.account.logout", null, null);
        }
    };

    @Override
    protected int getAccountType() {
        return 5;
    }

    @Override
    protected void initSdk(JsbBridgeMgr.Msg msg) {
        // The login and logout listeners are attached in the same UI-thread task as init.
        mActivity.runOnUiThread(new Runnable() { public void run() { ValnonorSDKManager.init(mActivity, initListener).setLoginListener(loginListener).setLogoutListener(logoutListener);}});
    }

    @Override
    protected void login(JsbBridgeMgr.Msg msg) {
        mActivity.runOnUiThread(new Runnable() { public void run() { ValnonorSDKManager.getInstance().login(mActivity); }});
    }

    @Override
    protected void logout(JsbBridgeMgr.Msg msg) {
        mActivity.runOnUiThread(new Runnable() { public void run() {ValnonorSDKManager.getInstance().logout();}});
    }

    /**
     * Expects at least six strings in this order: product name, description, price, server ID,
     * role ID, attach. The order is built on the calling thread and then submitted on the UI
     * thread.
     */
    protected void pay(JsbBridgeMgr.Msg msg) {
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setProductName(msg.strValues[0]);
        orderInfo.setProductDesc(msg.strValues[1]);
        orderInfo.setPrice(msg.strValues[2]);
        orderInfo.setServerId(msg.strValues[3]);
        orderInfo.setRoleId(msg.strValues[4]);
        orderInfo.setAttach(msg.strValues[5]);
        mActivity.runOnUiThread(new Runnable() { public void run() { ValnonorSDKManager.getInstance().pay(mActivity, orderInfo, payListener);}});
    }

    /**
     * Switching account is handled as a plain logout.
     */
    protected void switchAcount(JsbBridgeMgr.Msg msg) {
        logout(msg);
    }

    public void onCreate(CocosActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // If meta-data is missing or the lookup fails, mGameID keeps its initial value. An absent
        // VALNONOR_GAMEID key yields "0", since Bundle.getInt defaults to 0.
        try {
            PackageManager manager = activity.getPackageManager();
           ApplicationInfo appInfo =  manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
           if (null != appInfo.metaData) {
               mGameID = ""+appInfo.metaData.getInt("VALNONOR_GAMEID");
           }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void onRecive(JsbBridgeMgr.Msg msg) {
        // The base dispatch runs first for every key. Only checkinit is added here, and it replies
        // with the current status and error text.
        super.onRecive(msg);
        if (msg.key.equals("sdk.account.checkinit")) {
            JsbBridgeMgr.shared().send("sdk.account.checkinit", new int[]{mInitStatus}, new String[]{mInitErrMsg});
            return;
        }
    }

    /**
     * Needs five strings, passed to reportRole in order, with an empty JSONObject as the extra
     * data.
     */
    protected void upLog(final JsbBridgeMgr.Msg msg) {
        mActivity.runOnUiThread(new Runnable() { public void run() {
            ValnonorSDKManager.getInstance().reportRole(msg.strValues[0],
                    msg.strValues[1],
                    msg.strValues[2],
                    msg.strValues[3],
                    msg.strValues[4],
                    new JSONObject());
        }});

    }
}
