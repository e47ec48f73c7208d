/*
 * Base for screens built from a named layout: the constructor inflates the layout a subclass names
 * through getLayoutId(), and helpers look up, fill and wire child views of that root by resource
 * name. It also offers a two-second click debounce, a keyboard hider and a null-tolerant toast.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public abstract class BaseView {

    private long lastClickTime = 0;

    protected LayoutInflater inflater;
    protected Activity mContext;
    protected View rootView;

    public BaseView(Activity context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId() runs here, before subclass fields are initialized, so it must return a
        // constant; inflating with a null parent drops the root's layout_ attributes.
        rootView = inflater.inflate(MResource.getLayoutId(context, getLayoutId()), null);
    }

    protected abstract String getLayoutId();

    public View getRootView() {
        return rootView;
    }

    public boolean checkClick() {
        long currentTime = System.currentTimeMillis();
        Logger.msg("currentTime: " + currentTime + "\tlastClickTime: " + lastClickTime);
        // A click within 2000 ms of the last accepted one counts as a repeat and doesn't move the
        // stamp; e.g. accepted at 10000, a tap at 11500 returns true, one at 12100 returns false
        // and becomes the new stamp.
        if (currentTime - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }


    /**
     * 按名称获取控件
     **/
    public <V extends View> V findViewById(String name) {
        int id = MResource.getViewId(rootView.getContext(), name);
        return rootView.findViewById(id);
    }

    protected void setOnClickListener(View.OnClickListener listener, String... id) {
        for (String s : id) {
            findViewById(s).setOnClickListener(listener);
        }
    }

    protected void setText(String id, String text) {
        TextView v = findViewById(id);
        v.setText(text);
    }

    protected void toast(CharSequence text) {
        Toast.makeText(mContext, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
