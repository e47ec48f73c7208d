package com.valnonor.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.Logger;

/**
 * The platform's pay page for an order (extra "url"). Its back control answers 300, which makes
 * the pay screen ask whether payment finished and check the order; the system back leaves the
 * result cancelled.
 */
public class WebPayActivity extends BaseActivity {

    @Override
    protected String getLayoutId() {
        return "valnonor_activity_web_pay";
    }

    @Override
    protected void init() {
        ((TextView) findViewById("tv_title")).setText("支付中心");
        WebView wv = findViewById("wv");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Other schemes belong to the payment apps.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.msg(e.getLocalizedMessage());
                }
                return true;
            }
        });
        findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(300);
                finish();
            }
        });
        wv.loadUrl(getIntent().getStringExtra("url"));
    }
}
