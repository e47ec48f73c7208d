/*
 * The game's activity and the program's start. It shows a splash over the game surface until
 * script asks to hide it, and joins the parts: SdkAccount (the account SDK adapter, registered
 * with the bridge) and NativeApi (device requests).
 */
package com.cocos.game;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.lib.CocosActivity;

public class AppActivity extends CocosActivity implements IActivity {
    private SdkAccount sdkAccount;
    private TextView splash;
    private long splashShowTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splash = new TextView(this);
        splash.setText(getApplicationInfo().loadLabel(getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(28);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(200, 60, 40));
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashShowTime = System.currentTimeMillis();

        sdkAccount = new SdkAccount();
        sdkAccount.iActivity = this;
        SdkAccountBase.instance = sdkAccount;
        sdkAccount.onCreate(this, savedInstanceState);
        NativeApi.shared().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkAccount.onResume();
    }

    @Override
    public void hideSplash() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splash.getParent() != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
            }
        });
    }

    @Override
    public long getSplashShowTime() {
        return splashShowTime;
    }
}
