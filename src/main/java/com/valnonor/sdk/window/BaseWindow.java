/*
 * Base for in-app panels. Each one inflates a named layout into a full-screen FrameLayout,
 * attaches it as an application dialog window, and slides the layout's top child in from the
 * bottom in portrait or from the left in landscape. The constructor fixes the order: inflate, read
 * orientation, add to the WindowManager and size the child, wire the optional back button,
 * register with UConstants, run the subclass init(), then animate in. dismiss() plays the reverse
 * slide and removes the window only once that animation ends, while remove() detaches at once.
 * Subclasses supply getLayoutId() and init() and look views up by their string resource names.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public abstract class BaseWindow {

    /**
     * Time of the last click accepted by checkClick(); rejected clicks never move it.
     */
    private long lastClickTime = 0; //上次点击的时间
    /**
     * Panel size in dp: the width is used in landscape and the height in portrait, both for sizing
     * and for the slide distance.
     */
    private final int WINDOW_WIDTH = 360;
    private final int WINDOW_HEIGHT = 500;

    protected Context mContext;
    /**
     * Read once in the constructor, so a later rotation does not change which size or slide
     * direction is used.
     */
    private boolean portrait;
    protected View rootView;
    private DismissListener dismissListener;
    protected WindowManager mWindowManager;


    /**
     * getLayoutId() and init() run inside this constructor, before a subclass's own field
     * initializers and constructor body, so they must not depend on them.
     */
    public BaseWindow(Context context) {

        mContext = context;
        initRootView();
        portrait = mContext.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
        initWindow();

        // The back button is optional in a layout; when present it closes the panel with the
        // animated dismiss().
        if (null != findViewById("iv_back")) {
            findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // A no-op listener makes the panel clickable, so taps on it are consumed instead of
        // falling through to rootView's listener that closes all windows.
        if (null != findViewById("ll_window")) {
            findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        UConstants.addWindow(this);
        init();
        showAnim();
    }

    protected abstract void init();

    /**
     * Returns true when called less than 1000 ms after the last accepted click, meaning the click
     * should be ignored. E.g. calls at 5000, 5600 and 6100 ms return false, true, false, because
     * the 5600 call leaves lastClickTime at 5000.
     */
    public boolean checkClick() {
        long currentTime = System.currentTimeMillis();
        Logger.msg("currentTime: " + currentTime + "\tlastClickTime: " + lastClickTime);
        if ((currentTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    interface DismissListener {
        void OnDismiss();
    }

    public void dismiss() {

        // Dropping the backdrop listener stops a tap during the exit animation from triggering
        // removeAllWindows.
        getRootView().setOnClickListener(null);

        TranslateAnimation ta;
        // The slide-out mirrors showAnim(): down by the panel height in portrait, left by the
        // panel width in landscape.
        if (portrait) {
            ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, DimensionUtil.dp2px(mContext, WINDOW_HEIGHT));
        } else {
            ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -DimensionUtil.dp2px(mContext, WINDOW_WIDTH),
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

        }
        ta.setDuration(300);
        ta.setFillEnabled(true);
        // Fill-after keeps the panel at its off-screen end position until the window is removed,
        // so it does not jump back.
        ta.setFillAfter(true);
        ((ViewGroup) rootView).getChildAt(0).startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleanup waits for the animation end; mWindowManager is cleared afterwards, so
                // this window cannot be dismissed or removed a second time.
                mWindowManager.removeView(getRootView());
                mWindowManager = null;
                UConstants.removeWindow();
                if (null != dismissListener) {
                    dismissListener.OnDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    protected void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // The single-argument constructor leaves width and height at MATCH_PARENT, so the window
        // covers the screen and the panel is placed inside it by gravity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams
                (WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowManager.addView(rootView, params);

        ViewGroup parent = (ViewGroup) rootView;
        // The cast holds because initRootView inflates the layout into a FrameLayout, whose child
        // therefore carries FrameLayout params.
        FrameLayout.LayoutParams child = (FrameLayout.LayoutParams) parent.getChildAt(0).getLayoutParams();
        child.gravity = Gravity.BOTTOM;
        setSize(child);
    }

    protected abstract String getLayoutId();

    /**
     * Portrait gives a full-width panel 500 dp tall at the bottom. Landscape gives a full-height
     * panel 360 dp wide at the left, since only vertical gravity is set.
     */
    protected void setSize(ViewGroup.LayoutParams params) {
        if (portrait) {
            params.height = DimensionUtil.dp2px(mContext, WINDOW_HEIGHT);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = DimensionUtil.dp2px(mContext, WINDOW_WIDTH);

        }
    }

    protected void initRootView() {
        ViewGroup parent = new FrameLayout(mContext);

        // With attachToRoot true, inflate returns the FrameLayout parent, so rootView is the
        // backdrop and getChildAt(0) is the layout's own root.
        rootView = LayoutInflater.from(mContext)
                .inflate(MResource.getLayoutId(mContext, getLayoutId()), parent, true);
        // Taps on the backdrop outside the panel close every registered window.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UConstants.removeAllWindows();
            }
        });
    }
    //设置显示动画

    public void showAnim() {
        TranslateAnimation ta;
        if (portrait) {
            ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, DimensionUtil.dp2px(mContext, WINDOW_HEIGHT),
                    Animation.ABSOLUTE, 0);
        } else {
            ta = new TranslateAnimation(Animation.ABSOLUTE, -DimensionUtil.dp2px(mContext, WINDOW_WIDTH), Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        }
        ta.setDuration(300);
        ta.setFillEnabled(true);
        ta.setFillAfter(true);
        ((ViewGroup) rootView).getChildAt(0).startAnimation(ta);
    }

    public BaseWindow setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }


    /**
     * Each id must exist in the layout, or the lookup returns null and the call throws.
     */
    protected void setOnClickListener(View.OnClickListener listener, String... ids) {
        for (String id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * 根据string id获取View
     *
     * @return the view
     */
    public <V extends View> V findViewById(String mId) {
        // The string name is resolved to a numeric id through MResource and then searched under
        // rootView. A name not in the layout yields null, and the generic return is an unchecked
        // cast that fails where the caller assigns it.
        return getRootView().findViewById(MResource.getViewId(getRootView().getContext(), mId));
    }

    /**
     * 设置TextView的值
     */
    public void setText(String mId, CharSequence s) {
        ((TextView) findViewById(mId)).setText(s);
    }

    /**
     * 获取根View
     *
     * @return the view
     */
    protected View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return mContext;
    }

    public void toast(CharSequence text) {

        // Null or empty messages are skipped, so server text can be passed straight through.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void remove() {
        // Unlike dismiss(), this detaches at once with no animation, no UConstants.removeWindow()
        // and no dismiss listener call.
        mWindowManager.removeView(getRootView());
        mWindowManager = null;
    }

}
