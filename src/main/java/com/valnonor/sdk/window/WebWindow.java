/*
 * Shows a web page with a title bar and a back control that closes the window. The constructor
 * stores title and url and calls load. load sets the title, shows a cancellation action for pages
 * under UConstants.URL_SERVICE, and loads the url into the WebView prepared by initWv. The WebView
 * client routes links by scheme: http and https load in place, a wancopy link copies its decoded
 * text to the clipboard, and weixin or any other scheme is handed to an outside app through a view
 * intent.
 */
package com.valnonor.sdk.window;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebWindow extends BaseWindow {

    String title, url;
    WebView wv;

    public WebWindow(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
        // load relies on wv, which initWv assigns, already being set when it runs.
        load();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_web";
    }

    @Override
    protected void init() {
        findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initWv();
    }

    private void initWv() {
        wv = findViewById("wv");
        WebSettings webSettings = wv.getSettings();
        // Wide viewport together with overview mode fits wide pages to the window width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);   //可用JS

        wv.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
        wv.getSettings().setAppCacheEnabled(false);
        // DOM storage is enabled so page scripts can use localStorage and sessionStorage.
        wv.getSettings().setDomStorageEnabled(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.msg("url: " + url);
                //用于自定义协议来实现JavaScript与Aandroid交互
                if (url.startsWith("wancopy://?")) {
                    String s = toUrlDecoder(url);
                    //获取ClipboardManager实例
                    ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    //新建一个剪贴数据集包含一个普通文本数据条目（需要复制的数据）
                    ClipData mClipData = ClipData.newPlainText("simple text", s.substring(11, s.length()));
                    //把数据集设置（复制）到剪贴板
                    Toast.makeText(mContext, "" + s.substring(11, s.length()), Toast.LENGTH_SHORT).show();
                    mClipboardManager.setPrimaryClip(mClipData);
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load web links itself.
                    return false;
                } else if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the system to pick a handler
                        // by action, category and data alone.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mContext.startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        // Shown when no app can handle the weixin link. The link is still reported
                        // as handled, so the WebView does not try to load it.
                        toast("请先安装微信");
                    }
                    return true;
                }
                // Any other scheme is offered to outside apps. Failures of any kind are logged
                // rather than thrown, and returning true keeps the WebView from loading the link.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // 防止不能识别跳转的URL 导致应用崩溃
                    Logger.msg(e.getLocalizedMessage());
                }
                return true;

            }
        });
    }

    private void load() {
        ((TextView) findViewById("tv_title")).setText(title);
        // The cancellation action appears only for urls that start with the service address.
        if (url.startsWith(UConstants.URL_SERVICE)) {
            findViewById("tv_cancellation").setVisibility(View.VISIBLE);
            findViewById("tv_cancellation").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancellationWindow(mContext);
                }
            });
        }
        wv.loadUrl(url);
        Logger.msg(url);
    }


    /**
     * 解码 获取解码后的URL
     */
    public String toUrlDecoder(String str) {
        // The method returns "" only if the UTF-8 charset lookup throws before the first
        // assignment.
        String uRL = "";
        try {

            // Android's default charset is UTF-8, so this byte round trip leaves the string
            // unchanged. The decode step then turns %XX escapes and "+" into characters; text with
            // a stray '%' that does not decode is kept as it came.
            uRL = new String(str.getBytes(), "UTF-8");
            //是URLDecoder解码之后
            uRL = URLDecoder.decode(uRL, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return uRL;
    }
}
