/*
 * Lets the user pick a preset amount or type one, previews it, and starts a payment request for
 * it. init wires the three preset labels and the two payment buttons to onClick, and ties the
 * input field to the preview through a text watcher and a focus listener. selectPrice writes a
 * preset into the field, which fires the watcher and so setAmount. pay sends the field's text with
 * a type code and, on success, opens the returned page in a WebWindow. Whatever put the amount
 * into the field, pay reads it from there.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.ValnonorCallback;

public class PtbWindow extends BaseWindow implements View.OnClickListener {

    private EditText et;

    /**
     * The three preset labels in tv1, tv2, tv3 order, so index n in selectPrice maps to label
     * tv(n+1).
     */
    private TextView[] tvPrice;

    public PtbWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setOnClickListener(this, "tv1", "tv2", "tv3", "tv_alipay", "tv_wechat");
        tvPrice = new TextView[3];
        tvPrice[0] = findViewById("tv1");
        tvPrice[1] = findViewById("tv2");
        tvPrice[2] = findViewById("tv3");
        et = findViewById("et");
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while setAmount runs, so no text change made in
                // between can re-enter this callback.
                et.removeTextChangedListener(this);
                setAmount(s.toString());
                et.addTextChangedListener(this);
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field to type clears every preset highlight by passing the
                // out-of-range index 100, without changing the text.
                if (hasFocus) {
                    selectPrice(100);
                }
            }
        });
        // Starts with the first preset chosen, which also fills the field and the preview.
        selectPrice(0);
    }

    private void pay(final String type) {
        // Sends the field's text, whether typed or set by selectPrice, together with the type code
        // chosen in onClick.
        NetWork.getInstance().payForPtb(type, et.getText().toString(), new ValnonorCallback<Result>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Result response) {
                // Only a z of 1 proceeds, using c as the page address. Any other value shows the
                // text in b as a toast.
                if (response.getZ() == 1) {
                    // both payment types are completed through the web payment page
                    if (type.equals("zfb")) {
                        wechatPay(response);
                    } else {
                        wechatPay(response);
                    }
                } else {
                    toast(response.getB());
                }
            }
        });
    }

    private void alipay(final Result response) {
        // Runs on a pool thread because PayTask.pay blocks until the payment screen returns; the
        // result toast is then posted back to the main looper. mContext must be an Activity for
        // the cast to hold.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                String result = alipay.pay(response.getC(), true);
                final AlipayResult payResult = new AlipayResult(result);
                Handler handler = new Handler(mContext.getMainLooper());
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Only a result status of "9000" is shown as success; any other status is
                        // shown as failure.
                        if ("9000".equals(payResult.getResultStatus())) {
                            toast("支付成功");
                        } else {
                            toast("支付失败");
                        }
                    }
                };
                handler.post(runnable);
            }
        });
    }

    private void wechatPay(Result result) {
        new WebWindow(mContext, "支付中心", result.getC());
    }

    private void setAmount(String amountStr) {
        // The coin preview is the amount string with a "0" appended, so "10" shows 100 and an
        // empty field shows 0. tv_amount shows the text unchanged.
        setText("tv_ptb", amountStr + "0");
        setText("tv_amount", amountStr);
    }

    private void selectPrice(int n) {
        for (TextView t : tvPrice) {
            t.setSelected(false);
        }
        // An index of 3 or more only clears the highlights, which is how the focus listener
        // deselects without touching the field.
        if (n < tvPrice.length) {
            String amountStr = tvPrice[n].getText().toString();
            // Drops the label's last four characters and puts the rest in the field; a
            // seven-character label, for example, leaves its first three. Labels must be at least
            // four characters long. Setting the text fires the watcher, which updates the preview.
            et.setText(amountStr.substring(0, amountStr.length() - 4));
            tvPrice[n].setSelected(true);
            // Removing focus lets the next tap into the field fire the focus listener again, so
            // typing after choosing a preset clears that preset's highlight.
            et.clearFocus();
        }
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_ptb";
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard on every tap before the tap is handled.
        hideSoftKeyboard();
        if (v == findViewById("tv1")) {
            selectPrice(0);
        } else if (v == findViewById("tv2")) {
            selectPrice(1);
        } else if (v == findViewById("tv3")) {
            selectPrice(2);
        } else if (v == findViewById("tv_alipay")) {
            // When checkClick() returns true, the tap is ignored and no payment request is sent.
            if (checkClick()) {
                return;
            }
            pay("zfb");
        } else if (v == findViewById("tv_wechat")) {
            if (checkClick()) {
                return;
            }
            pay("wx");
        }
    }
}
