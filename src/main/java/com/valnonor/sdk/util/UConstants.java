package com.valnonor.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.window.BaseWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: settings from the manifest and the platform, the logged-in user, the
 * role, and the open windows.
 */
public class UConstants {

    /** The platform's box app, which offers quick login and the invite page. */
    public static final String BOX_PACKAGE_NAME = "com.valnonor.box";

    // From the manifest's meta-data, at init
    public static String GAME_ID = "";
    public static String APP_ID = "";
    public static String AGENT_ID = "";
    /** The platform's base URL, ending in "/"; request paths are appended to it. */
    public static String BASE_URL2 = "";
    public static String URL_INVITE = "";
    public static String URL_SERVICE = "";
    public static String URL_STATEMENT = "";

    public static DeviceInfo DEVICE_INFO;
    public static String OAID = "";

    // From the platform's settings (service/getkefu)
    public static List<Double> REPORT_MONEYS = new ArrayList<>();
    public static double REPORT_MONEY;
    public static double REPORT_LEVEL;
    public static String URL_WINDOW_LOGO = "";
    public static boolean SHOW_WINDOW;
    public static String CERT = "";
    /** The platform allows automatic login. */
    public static boolean NORMAL;

    /** The player's own automatic login switch, kept in preference "auto". */
    public static boolean AUTO_LOGIN = true;
    /** The floating icon was last let go on the left half of the screen. */
    public static boolean LEFT_WINDOW;

    public static String USERNAME = "";
    public static String SUB_USERNAME = "";
    public static RoleInfo ROLE;
    public static String SERVER_ID = "";

    private static final List<BaseWindow> WINDOWS = new ArrayList<>();

    public static void setBaseUrl(String baseUrl) {
        BASE_URL2 = baseUrl;
        URL_INVITE = baseUrl + "page/invite";
        URL_SERVICE = baseUrl + "page/service";
        URL_STATEMENT = baseUrl + "page/statement";
    }

    public static String getUrlAgreement() {
        return BASE_URL2 + "page/agreement";
    }

    public static String getUrlPolicy() {
        return BASE_URL2 + "page/policy";
    }

    public static String getUrlUserCenter() {
        return BASE_URL2 + "page/usercenter?username=" + USERNAME;
    }

    public static String getServiceUrl() {
        return URL_SERVICE + "?username=" + USERNAME + "&gid=" + GAME_ID;
    }

    /**
     * Stands in for the OAID service: the device id is ANDROID_ID. The device is then activated
     * with the platform.
     */
    public static void initOAID(Context context) {
        OAID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        NetWork.getInstance().activite();
    }

    public static void addWindow(BaseWindow window) {
        WINDOWS.add(window);
    }

    /** Forgets the newest window, which has already taken itself off the screen. */
    public static void removeWindow() {
        if (!WINDOWS.isEmpty()) {
            WINDOWS.remove(WINDOWS.size() - 1);
        }
    }

    /** Takes every open window off at once; the floating icon comes back when it is switched on. */
    public static void removeAllWindows() {
        for (BaseWindow window : WINDOWS) {
            window.remove();
        }
        WINDOWS.clear();
        if (SHOW_WINDOW) {
            ValnonorSDKManager.getInstance().showFloatView();
        }
    }
}
