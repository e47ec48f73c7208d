/*
 * Process-wide floating button: one instance inflates a small layout into its own WindowManager
 * window, starts hidden, and is shown or hidden by callers. Dragging moves the button with the
 * finger. Releasing docks it half off the nearer left or right edge, clamped vertically. A tap
 * opens MainWindow and hides the button. removeFloatView() detaches the window and clears the
 * instance, so the next getInstance() builds a new one.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class FloatWindowManager {
    private final Context mContext;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private View floatLayout;
    private static FloatWindowManager INSTANCE;
    /**
     * Screen size is captured once in init() and used for edge docking and clamping.
     */
    private int width;//屏幕宽度
    private int height;//屏幕高度

    private FloatWindowManager(Context context) {
        mContext = context;
        init();

    }

    /**
     * 根据string id获取View
     *
     * @return the view
     */
    private <V extends View> V findViewById(String mId) {
        return floatLayout.findViewById(MResource.getIdByName(mContext, "id", mId));
    }


    /**
     * Lazily creates the single instance. The context from the first call is kept, and later ones
     * are ignored until removeFloatView() clears it.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FloatWindowManager.class) {
                INSTANCE = new FloatWindowManager(context);
            }
        }
        return INSTANCE;
    }

    private void init() {
        Logger.msg("初始化悬浮窗");
        width = DimensionUtil.getWidth(mContext);
        height = DimensionUtil.getHeight(mContext);
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the button never takes keyboard focus from the app. No layout limits,
        // so it may sit partly off screen when docked.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                .LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Top-start gravity makes x and y plain offsets from the screen's top-left corner.
        wmParams.gravity = Gravity.START | Gravity.TOP;
        // Starts 23 dp in from the right edge, halfway down the screen.
        wmParams.x = width - DimensionUtil.dp2px(mContext, 23);
        wmParams.y = height / 2;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        floatLayout = inflater.inflate(MResource.getIdByName(mContext, "layout", "valnonor_view_float"), null);
        // The window is added hidden; showFloatView() decides when it appears.
        floatLayout.setVisibility(View.GONE);
        mWindowManager.addView(floatLayout, wmParams);
        initFloatView();
    }


    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The side is judged from the finger's raw x against half the screen width.
            boolean leftFlag = event.getRawX() < (width / 2);  //判断在屏幕左右
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    v.setAlpha(1.0f);

                    // While moving, the button is centred under the finger at full opacity.
                    wmParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - (v.getMeasuredHeight() / 2);

                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(0.5f);
                    UConstants.LEFT_WINDOW = leftFlag;
                    // Release docks half the button off the nearer edge. E.g. with a width of 1080
                    // and a 100 px button, releasing at x 300 gives x = -50, and releasing at x
                    // 800 gives x = 1030.
                    wmParams.x = leftFlag ? -(v.getWidth() / 2) :
                            width - (v.getWidth() / 2);
                    // y is clamped to the range 0 to height minus the button height, so the button
                    // stays fully on screen vertically.
                    if (wmParams.y < 0) {
                        wmParams.y = 0;
                    } else {
                        wmParams.y = Math.min(height - v.getMeasuredHeight(),
                                wmParams.y);
                    }
                    break;
                // Other actions, such as ACTION_DOWN, change nothing and skip the layout update.
                default:
                    return false;
            }
            mWindowManager.updateViewLayout(floatLayout, wmParams);
            // Returning false leaves the event to the view's own handling, so the click and
            // long-click listeners still fire.
            return false;
        }
    };

    private void initFloatView() {
        ImageView ivFloat = findViewById("iv_float");

        // The layout starts GONE and is not laid out, so it is measured here without limits to
        // give the touch listener real measured sizes.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int y = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatLayout.measure(w, y);
        Util.loadImage(UConstants.URL_WINDOW_LOGO, ivFloat, 0);
        ivFloat.setOnTouchListener(listener);
        ivFloat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        ivFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainWindow(mContext);
                hideFloatView();
            }
        });


    }

    public void showFloatView() {
        // The button appears only while UConstants.SHOW_WINDOW allows it; a removed view is
        // ignored.
        if (floatLayout != null && UConstants.SHOW_WINDOW) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatView() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    public void removeFloatView() {
        // Must run only while the view is attached; afterwards floatLayout is null and
        // getInstance() starts over.
        mWindowManager.removeView(floatLayout);
        floatLayout = null;
        INSTANCE = null;
    }

}
