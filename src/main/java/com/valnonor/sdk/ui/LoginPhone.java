/*
 * Builds the phone login page. The code button asks the server to send a verification code to the
 * number in the username field and starts a countdown on success. The submit button passes the two
 * field values to onLogin once both are filled.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class LoginPhone extends BaseView implements View.OnClickListener {
    OnLogin onLogin;
    EditText etUsername, etPassword;
    /**
     * Kept as a field so the getCode callback can start the countdown on it.
     */
    Button btnCode;

    public LoginPhone(Activity mContext, OnLogin onLogin) {
        super(mContext);
        this.onLogin = onLogin;
        etUsername = findViewById("et_username");
        etPassword = findViewById("et_password");
        findViewById("btn").setOnClickListener(this);
        btnCode = findViewById("btn_code");
        btnCode.setOnClickListener(this);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_login_phone";
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        // The username is read before checkClick(), since both buttons need it.
        final String username = etUsername.getText().toString();
        TextView tv;
        if (checkClick()) return;

        if (v == findViewById("btn")) {
            String password = etPassword.getText().toString();
            // Username is checked first, so with both fields empty only its hint is toasted.
            if (TextUtils.isEmpty(username)) {
                tv = etUsername;
            } else if (TextUtils.isEmpty(password)) {
                tv = etPassword;
            } else {
                onLogin.onLogin(username, password);
                return;
            }
            toast(tv.getHint());
        } else if (v == btnCode) {
            // An empty number shows the username hint instead of sending a request.
            if (TextUtils.isEmpty(username)) {
                tv = etUsername;
                toast(tv.getHint());
            } else {
                getCode(username);
            }
        }
    }

    private void getCode(String phone) {
        toast("正在获取验证码");
        NetWork.getInstance().getCode(phone, new ValnonorCallback<Result>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Result result) {
                toast(result.getD());
                // Only when getZ() returns 1 is the button locked by the countdown; the message
                // from getD() is toasted in every case.
                if (result.getZ() == 1) {
                    new CountDownTimerUtils(btnCode).start();
                }
            }
        });
    }


}
