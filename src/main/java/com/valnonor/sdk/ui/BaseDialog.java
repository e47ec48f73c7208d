/*
 * Base for the SDK's dialogs: the constructor sets up a title-less, transparent, lightly dimmed
 * window and records the screen orientation, and subclasses then chain fluent calls that each
 * return the same dialog. Views and layouts are addressed by resource name, resolved at run time
 * through MResource instead of generated ids. A content layout must be set with
 * setContentView(String) or contentView(...) before the name-based view lookups can find anything.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

public class BaseDialog extends Dialog {

    boolean canceledOnTouchOutside = true;

    private int mGravity = Gravity.CENTER;

    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private View mContentView;

    protected boolean portrait = true;

    protected final Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Read once at construction, so it isn't updated if the orientation changes while the
        // dialog lives; subclasses use it to pick their size.
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Android only accepts window features before content is added, so this has to come before
        // any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 默认背景透明
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(background);
        // A light 0.2 dim behind the dialog; callers can change it by calling dimAmount again.
        dimAmount(0.2f);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public BaseDialog canceledOnTouchOutside(boolean flag) {
        canceledOnTouchOutside = flag;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public BaseDialog contentView(View contentView) {
        getWindow().setContentView(contentView);
        return this;
    }

    public BaseDialog contentView(View contentView, ViewGroup.LayoutParams params) {
        getWindow().setContentView(contentView, params);
        return this;
    }

    public BaseDialog dimAmount(float amount) {
        getWindow().getAttributes().dimAmount = amount;
        return this;
    }

    public <V extends View> V findViewById(String name) {
        // The caller's target type must match the real view class, or a
        // ClassCastException is thrown at the assignment.
        return findViewById(MResource.getIdByName(getContext(), "id", name));
    }

    public BaseDialog gravity(int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    public BaseDialog layoutParams(ViewGroup.LayoutParams params) {
        // Only width and height are taken from params; any other fields of the object are ignored.
        getWindow().setLayout(params.width, params.height);
        return this;
    }

    public BaseDialog offset(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        return this;
    }

    public BaseDialog setClickListener(String id, final DialogClickListener listener) {
        // Throws NullPointerException if the window holds no view with the resolved id, since
        // findViewById then returns null.
        findViewById(id).setOnClickListener(new ViewClickWrapper(this, listener));
        return this;
    }

    public BaseDialog setContentView(String layout) {
        // Inflating into a fresh FrameLayout with attachToRoot true keeps the layout's own layout_
        // attributes; mContentView ends up as that FrameLayout, not the layout's root view.
        mContentView = LayoutInflater.from(mContext).inflate(MResource.getLayoutId(mContext, layout),
                new FrameLayout(mContext),
                true);
        getWindow().setContentView(mContentView);
        return this;
    }

    public BaseDialog setDismissListener(final DismissListener listener) {
        // Replaces any dismiss listener set earlier; the wrapper drops the DialogInterface
        // argument.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        return this;
    }

    public BaseDialog setIrrevocable() {
        // The back key and outside touches no longer cancel the dialog.
        setCancelable(false);
        return this;
    }

    public BaseDialog setText(String id, CharSequence text) {
        // The named view must be a TextView, or a ClassCastException is thrown here.
        TextView v = findViewById(id);
        v.setText(text);
        return this;
    }

    public BaseDialog setVisible(String id, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void toast(CharSequence text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public interface DialogClickListener {
        void onClick(BaseDialog dialog, View v);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Passes the owning dialog to the listener so handlers can dismiss it or look up sibling views
     * without capturing it.
     */
    private class ViewClickWrapper implements View.OnClickListener {

        private final BaseDialog mDialog;
        private final DialogClickListener mListener;

        private ViewClickWrapper(BaseDialog dialog, DialogClickListener listener) {
            mDialog = dialog;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(mDialog, v);
        }
    }
}
