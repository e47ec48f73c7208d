/*
 * A process-wide singleton through which the game drives the SDK: init first, then login, pay,
 * role reports and logout. init stores the activity and writes several kinds of data into static
 * UConstants fields: the manifest's ids and base URL, the device facts and the stored auto-login
 * flag. reportRole and logout later change those same shared fields. login and pay open their own
 * screens, and the listeners those screens need are kept here and handed out by getLoginListener
 * and getPayListener. showFloatView and logout use the activity that init stored, so init must
 * come first.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.ui.PrivacyDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.window.FloatWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game: init, login, logout, pay and role reports.
 */
public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;

    private Activity mActivity;
    private OnLoginListener loginListener;
    private OnLogoutListener logoutListener;
    private OnPayListener payListener;

    /**
     * Synchronized so that two first calls from different threads still make only one instance.
     */
    public static synchronized ValnonorSDKManager getInstance() {
        if (instance == null) {
            instance = new ValnonorSDKManager();
        }
        return instance;
    }

    /**
     * Reads the game's settings from the manifest. With consent stored, the platform's settings are
     * loaded and init succeeds at once; otherwise the privacy dialog asks first.
     */
    public static ValnonorSDKManager init(Activity activity, OnInitListener initListener) {
        ValnonorSDKManager manager = getInstance();
        manager.mActivity = activity;
        try {
            // A key missing from the manifest becomes the text "null" through String.valueOf.
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            UConstants.GAME_ID = String.valueOf(metaData.get("VALNONOR_GAMEID"));
            UConstants.APP_ID = String.valueOf(metaData.get("VALNONOR_APPID"));
            UConstants.AGENT_ID = String.valueOf(metaData.get("VALNONOR_AGENTID"));
            UConstants.setBaseUrl(String.valueOf(metaData.get("VALNONOR_BASE_URL")));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg(e.getLocalizedMessage());
        }
        UConstants.DEVICE_INFO = new DeviceInfo(activity);
        // Auto-login stays on unless the stored value is exactly "0"; any other value, or none at
        // all, leaves it on.
        UConstants.AUTO_LOGIN = !"0".equals(Util.getSP(activity, "auto"));
        // "1" marks consent given earlier, so settings load and initListener is told at once;
        // otherwise the dialog gets initListener and success is left to it.
        if ("1".equals(Util.getSP(activity, "first"))) {
            NetWork.getInstance().getInfo(activity);
            initListener.initSuccess();
        } else {
            new PrivacyDialog(activity, initListener).show();
        }
        return manager;
    }

    /**
     * Returns this so the setters chain after init, e.g. init(a,
     * l).setLoginListener(x).setLogoutListener(y).
     */
    public ValnonorSDKManager setLoginListener(OnLoginListener listener) {
        loginListener = listener;
        return this;
    }

    public ValnonorSDKManager setLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
        return this;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public OnPayListener getPayListener() {
        return payListener;
    }

    public void login(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void pay(Activity activity, OrderInfo orderInfo, OnPayListener listener) {
        // Each call replaces the listener, so only the latest order's listener can be fetched.
        payListener = listener;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("data", orderInfo);
        activity.startActivity(intent);
    }

    /** The role and its server are kept for pay and login requests. */
    public void reportRole(String roleId, String roleName, String roleLevel, String serverId, String serverName, JSONObject ext) {
        RoleInfo role = new RoleInfo(roleId, roleName, roleLevel, serverId, serverName, ext);
        // Replaces any role reported before; the server id is also kept in its own field beside
        // the role.
        UConstants.ROLE = role;
        UConstants.SERVER_ID = serverId;
        NetWork.getInstance().reportRole(role);
    }

    /** Shows the floating icon over the game, when the platform's settings switch it on. */
    public void showFloatView() {
        FloatWindowManager.getInstance(mActivity).showFloatView();
    }

    /**
     * Keeps a logout record that the next login sends once, forgets the user and takes the
     * floating icon away.
     */
    public void logout() {
        try {
            JSONObject record = new JSONObject();
            // USERNAME is read here before it is cleared below, so the record names the user who
            // logs out.
            record.put("username", UConstants.USERNAME);
            // Seconds, not milliseconds: 12345678 ms is stored as 12345.
            record.put("time", System.currentTimeMillis() / 1000);
            Util.saveSP(mActivity, "logout_time", record.toString());
        } catch (JSONException e) {
            Logger.msg(e.getLocalizedMessage());
        }
        UConstants.USERNAME = "";
        UConstants.SUB_USERNAME = "";
        FloatWindowManager.getInstance(mActivity).removeFloatView();
        // setLogoutListener must have been called before logout, since the listener is used
        // without a null check.
        logoutListener.logout();
    }
}
