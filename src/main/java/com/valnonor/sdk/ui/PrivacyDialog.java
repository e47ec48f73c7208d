/*
 * Shows a consent dialog whose text carries two tappable ranges; each opens a web page, one for
 * the user agreement and one for the privacy policy. Exit ends the whole process. Enter fetches
 * info, saves "first" as "1", and calls initSuccess on the listener half a second later.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class PrivacyDialog extends BaseDialog {

    public PrivacyDialog(Context context, OnInitListener initListener) {
        super(context);
        this.setContentView("valnonor_dialog_privacy")
                .setIrrevocable();
        TextView tv = findViewById("tv");
        SpannableString spannableString = new SpannableString(tv.getText());
        // Offsets 16 to 21 and 22 to 28 are character positions in the layout's text. They must be
        // updated if that text changes, or the links will cover the wrong words.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.openWeb(mContext, "用户协议", UConstants.getUrlAgreement());
            }
        }, 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.openWeb(mContext, "隐私政策", UConstants.getUrlPolicy());
            }
        }, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(MResource.getColor(mContext, "valnonorPrimary"));
        // One color span covers 16 to 28, so the character at 21 between the two links is colored
        // too but is not tappable.
        spannableString.setSpan(colorSpan, 16, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpans; without it
        // the links do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
        DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View v) {
                // The dialog is dismissed before either choice is handled, so it closes even when
                // the process then exits.
                dismiss();
                if (v == findViewById("tv_exit")) {
                    System.exit(0);
                } else {
                    NetWork.getInstance().getInfo(context);
                    // The saved "first" flag records that consent was given.
                    Util.saveSP(mContext, "first", "1");
                    if (initListener != null) {
                        // initSuccess runs 500 ms later on the main thread, after the info request
                        // is started; getInfo is not awaited.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initListener.initSuccess();
                            }
                        }, 500);
                    }
                }
            }
        };
        this.setClickListener("tv_exit", listener)
                .setClickListener("tv_enter", listener);
    }
}
