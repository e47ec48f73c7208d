/*
 * Builds the quick-registration page. On construction it fetches a generated account name and
 * pairs it with a random seven-digit password, and the user may edit both. The button registers
 * them through NetWork, then logs in with the same values.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import java.security.SecureRandom;

import s1.a_2;

public class LoginQuick extends BaseView implements View.OnClickListener {
	OnLogin onLogin;
	EditText etUsername, etPassword;

	public LoginQuick(Activity mContext, OnLogin onLogin) {
		super(mContext);
		this.onLogin = onLogin;
		etUsername = findViewById("et_username");
		etPassword = findViewById("et_password");
		findViewById("btn").setOnClickListener(this);
		auto();
	}

	@Override
	protected String getLayoutId() {
		return "valnonor_login_quick";
	}

	@Override
	public void onClick(View v) {
		hideSoftKeyboard();
		final String username = etUsername.getText().toString();
		TextView tv;
		if (checkClick()) return;

		if (v == findViewById("btn")) {
			final String password = etPassword.getText().toString();
			if (TextUtils.isEmpty(username)) {
				tv = etUsername;
			} else if (TextUtils.isEmpty(password)) {
				tv = etPassword;
			} else {
				register(username, password);
				return;
			}
			toast(tv.getHint());
		}
	}

	private void register(final String username, final String password) {
		NetWork.getInstance().register(username, password, new ValnonorCallback<Result>() {
			@Override
			public void onFail(Exception e) {
				toast("连接异常，请稍后再试");
				Logger.msg(e.getLocalizedMessage());
			}

			@Override
			public void onSuccess(Result result) {
				// Only when getZ() returns 1 are the credentials passed to onLogin; any other
				// result shows the server message and leaves the page open.
				if (result.getZ() == 1) {
					a_2.b("quickregister", true);
					onLogin.onLogin(username, password);
				} else {
					toast(result.getD());
				}
			}
		});
	}

	public void auto() {
		// A failed name request is only logged, leaving both fields empty for the user to fill.
		NetWork.getInstance().getAutoName(new ValnonorCallback<Result>() {
			@Override
			public void onFail(Exception e) {
				Logger.msg(e.getLocalizedMessage());
			}

			@Override
			public void onSuccess(Result result) {
				etUsername.setText(result.getB());
				// The password is generated locally, not taken from the response.
				etPassword.setText(randomDigits(7));
			}
		});
	}

	/**
	 * Each of the length characters is an independent digit 0 to 9, so leading zeros are kept, as
	 * in 0471920 for length 7; a length of 0 yields an empty string.
	 */
	private static String randomDigits(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
