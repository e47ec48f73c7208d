/*
 * Stand-in for the ad-attribution tracker (s1.a_2), an outside ad service that is not rebuilt
 * here. Each report is only logged.
 */
package s1;

import android.util.Log;

public class a_2 {
    private static final String TAG = "Attribution";

    public static void a(String type, String content, String orderId, int count, String way,
                         String currency, boolean success, int amount) {
        Log.d(TAG, "purchase " + type + " " + content + " " + orderId + " x" + count + " via " + way
                + " " + currency + " success=" + success + " amount=" + amount);
    }

    public static void b(String method, boolean success) {
        Log.d(TAG, "register " + method + " success=" + success);
    }
}
