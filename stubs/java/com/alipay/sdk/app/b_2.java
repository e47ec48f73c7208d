/*
 * Stand-in for the payment provider's pay task (com.alipay.sdk.app.b_2), a billing service that is
 * not rebuilt here. It never pays: every order comes back as cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class b_2 {
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public String k(String order, boolean showLoading) {
        Log.d("PayTask", "pay requested from " + activity.getLocalClassName() + ": " + order);
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
