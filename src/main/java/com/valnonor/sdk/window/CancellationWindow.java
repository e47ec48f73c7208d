/*
 * Account cancellation panel: the user must tick the statement box and enter the password before
 * submitCancellation is sent. An accepted reply closes the panel.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;

public class CancellationWindow extends BaseWindow implements View.OnClickListener {
    EditText et;
    TextView tvCheck;

    public CancellationWindow(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_cancellation";
    }

    @Override
    protected void init() {
        ((TextView)findViewById("tv_username")).setText("请输入"+UConstants.USERNAME+"的账号密码");
        et = findViewById("et");
        tvCheck = findViewById("tv_check");
        tvCheck.setOnClickListener(this);
        findViewById("tv_statement").setOnClickListener(this);
        findViewById("btn").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first; the clicked view is then matched by looking up
        // each id again.
        hideSoftKeyboard();
        if (v == findViewById("tv_statement")) {
            new WebWindow(mContext, "免责声明", UConstants.URL_STATEMENT);
        } else if (v == findViewById("btn")) {
            submit();
        } else if (v == findViewById("tv_check")) {
            // The tick box keeps its state in the view's selected flag, which submit() reads.
            v.setSelected(!v.isSelected());
        }
    }

    private void submit() {
        String pwd = et.getText().toString();
        // Agreement is checked before the password, so an unticked box is reported even when the
        // password is also empty.
        if (!tvCheck.isSelected()) {
            toast("请先阅读并同意免责声明");
        } else if (TextUtils.isEmpty(pwd)) {
            toast("请先输入密码");
        } else {
            NetWork.getInstance().submitCancellation(pwd, new ValnonorCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    // The getB() text is toasted on every reply; only a getA() of 1 closes the
                    // panel and adds the review notice.
                    toast(result.getB());
                    if(result.getA()==1){
                        dismiss();
                        toast("已提交请等待审核");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    toast("连接异常，请稍后再试");
                    Logger.msg(e.getLocalizedMessage());
                }
            });
        }
    }
}
