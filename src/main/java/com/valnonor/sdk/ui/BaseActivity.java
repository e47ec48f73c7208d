/*
 * Subclasses give their layout and views by resource name, which MResource turns into ids;
 * findViewById(String) does this lookup for views.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * Base for the SDK's screens: sets the named layout, then calls init().
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(this, getLayoutId()));
        // init() runs only after the layout is set, so subclasses can look up their views inside
        // it.
        init();
    }

    protected abstract String getLayoutId();

    protected abstract void init();

    public <V extends View> V findViewById(String name) {
        return findViewById(MResource.getViewId(this, name));
    }
}
