/*
 * Builds the account-and-password login page. On construction it fills the fields from the last
 * stored user and, when enabled, counts down to an automatic login that a dialog lets the user
 * cancel. The submit button, the saved-accounts popup and the forgotten-password dialog are all
 * routed through one onClick. A login always ends in onLogin.onLogin with the field values, while
 * the reset-password and code requests go through NetWork callbacks that only toast, close the
 * dialog or start a countdown.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.UserAdapter;
import com.valnonor.sdk.db.LoginDao;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class LoginNormal extends BaseView implements View.OnClickListener {

	EditText etUsername, etPassword;
	ImageView ivMore;
	OnLogin onLogin;
	LinearLayout llUsername;
	/**
	 * Saved-accounts popup; a new one replaces it each time the list is opened, and the adapter
	 * callbacks dismiss whatever is stored here.
	 */
	PopupWindow window;
	/**
	 * Only set when the auto-login countdown starts, which is also the only time loginTask is
	 * posted.
	 */
	BaseDialog dialog;
	UserAdapter userAdapter;

	public LoginNormal(Activity mContext, OnLogin onLogin) {
		super(mContext);
		this.onLogin = onLogin;
		llUsername = findViewById("ll_username");
		etUsername = findViewById("et_username");
		etPassword = findViewById("et_password");
		ivMore = findViewById("iv_more");
		setOnClickListener(this, "btn", "iv_more", "tv_forget");

		autoLogin();
	}

	/**
	 * Runs 1500 ms after autoLogin posts it and reads the fields at that moment, so edits made
	 * during the wait are what get sent. Dismissing the dialog also fires its dismiss listener,
	 * which just removes this already-running task.
	 */
	Runnable loginTask = new Runnable() {
		@Override
		public void run() {
			Logger.msg("开始自动登录");
			String username = etUsername.getText().toString();
			String password = etPassword.getText().toString();
			dialog.dismiss();
			onLogin.onLogin(username, password);
		}
	};

	private void autoLogin() {
		LoginDao dao = new LoginDao(mContext);
		LoggedUser lastUser = dao.getLastUser();
		// The stored credentials are shown even when auto-login is off, so the user can still
		// submit them by hand.
		etUsername.setText(lastUser.username);
		etPassword.setText(lastUser.password);

		boolean isAutoLogin = UConstants.AUTO_LOGIN;
		boolean isNormal = UConstants.NORMAL;

		// Both config flags must be on and both stored values non-empty; otherwise no task is
		// posted and the dialog field stays unset.
		if (isAutoLogin && isNormal && !TextUtils.isEmpty(lastUser.username) && !TextUtils.isEmpty(lastUser.password)) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(loginTask, 1500);
			dialog = new BaseDialog(mContext).setContentView("valnonor_dialog_auto_login").setClickListener("btn", new BaseDialog.DialogClickListener() {
				@Override
				public void onClick(BaseDialog dialog, View v) {
					dialog.dismiss();
				}
			}).setDismissListener(new BaseDialog.DismissListener() {
				@Override
				public void onDismiss() {
					handler.removeCallbacks(loginTask);
				}
			});
			dialog.show();
		}
	}

	@Override
	protected String getLayoutId() {
		return "valnonor_login_normal";
	}

	@Override
	public void onClick(View v) {
		hideSoftKeyboard();
		// When checkClick() returns true the click is dropped, after the keyboard has already been
		// hidden.
		if (checkClick()) return;

		if (v == findViewById("btn")) {
			String username = etUsername.getText().toString();
			String password = etPassword.getText().toString();
			TextView tv;
			// Checks run in order, so with both fields empty only the username hint is toasted.
			if (TextUtils.isEmpty(username)) {
				tv = etUsername;
			} else if (TextUtils.isEmpty(password)) {
				tv = etPassword;
			} else {
				onLogin.onLogin(username, password);
				return;
			}
			toast(tv.getHint());
		} else if (v == ivMore) {
			getHistoryUsers();
		} else if (v == findViewById("tv_forget")) {
			String username = etUsername.getText().toString();
			// Without a username the reset dialog is not opened and nothing is shown.
			if (TextUtils.isEmpty(username)) {
				return;
			}
			// One listener serves all three dialog buttons and tells them apart by resource id;
			// the phone value read here is what getCode receives.
			BaseDialog.DialogClickListener listener = new BaseDialog.DialogClickListener() {
				@Override
				public void onClick(BaseDialog dialog, View v) {
					String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
					String password = ((EditText) dialog.findViewById("et_password")).getText().toString();
					String code = ((EditText) dialog.findViewById("et_code")).getText().toString();
					// 提交
					if (v.getId() == MResource.getViewId(mContext, "btn")) {
						changePassword(dialog);
					} else if (v.getId() == MResource.getViewId(mContext, "iv_back")) {
						dialog.dismiss();
					} else if (v.getId() == MResource.getViewId(mContext, "btn_code")) {
						getCode((Button) v, phone);
					}
				}
			};
			new BaseDialog(mContext).setContentView("valnonor_dialog_phone").setClickListener("btn", listener).setClickListener("iv_back", listener).setClickListener("btn_code", listener).show();

		}
	}

	private void changePassword(final BaseDialog dialog) {
		// Values are read at submit time rather than cached, so whatever the user typed last is
		// sent.
		final String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
		final String password = ((EditText) dialog.findViewById("et_password")).getText().toString();
		final String code = ((EditText) dialog.findViewById("et_code")).getText().toString();
		NetWork.getInstance().resetPassword(phone, password, code, new ValnonorCallback<BaseResult>() {
			@Override
			public void onFail(Exception e) {
				toast("连接异常，请稍后再试");
				Logger.msg(e.getLocalizedMessage());
			}

			@Override
			public void onSuccess(BaseResult baseResult) {
				toast(baseResult.getB());
				// The server message is shown either way, but the dialog only closes when getA()
				// returns 1, leaving the form open to correct and resend.
				if (baseResult.getA() == 1) {
					dialog.dismiss();
				}
			}
		});
	}

	private void getCode(final Button btnCode, String phone) {
		toast("正在获取验证码");
		NetWork.getInstance().getCode2(phone, new ValnonorCallback<BaseResult>() {
			@Override
			public void onFail(Exception e) {
				toast("连接异常，请稍后再试");
				Logger.msg(e.getLocalizedMessage());
			}

			@Override
			public void onSuccess(BaseResult baseResult) {
				toast(baseResult.getB());
				// The countdown on the code button starts only when getA() returns 1; otherwise
				// the button stays usable at once.
				if (baseResult.getA() == 1) {
					new CountDownTimerUtils(btnCode).start();
				}
			}
		});
	}

	private void getHistoryUsers() {
		LoginDao dao = new LoginDao(mContext);
		List<LoggedUser> list = dao.getHistoryUsers();
		// An empty history gives a toast and no popup.
		if (list.isEmpty()) {
			toast("暂无数据");
		} else {
			View pop = LayoutInflater.from(mContext).inflate(MResource.getLayoutId(mContext, "valnonor_pop_login"), null);
			ListView lv = pop.findViewById(MResource.getViewId(mContext, "lv"));
			userAdapter = new UserAdapter(list);
			userAdapter.setOnItemClickListener(new BaseListViewAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseListViewAdapter adapter, View v, int position) {
					// Picking an entry fills both fields and closes the popup; it does not log in.
					etUsername.setText(userAdapter.getItem(position).username);
					etPassword.setText(userAdapter.getItem(position).password);
					window.dismiss();
				}
			});
			userAdapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
				@Override
				public void onItemChildClick(BaseListViewAdapter adapter, View v, int position) {
					LoginDao dao = new LoginDao(mContext);
					// The item is read before remove(position), since after removal that index
					// points at the next entry; the stored row is deleted by username.
					dao.deleteUser(userAdapter.getItem(position).username);
					adapter.getData().remove(position);
					adapter.notifyDataSetChanged();
					// Deleting the last entry closes the popup instead of leaving an empty list.
					if (adapter.getData().isEmpty()) {
						window.dismiss();
					}
				}
			});
			lv.setAdapter(userAdapter);
			// The popup takes the username row's width so it drops down flush beneath it.
			window = new PopupWindow(pop, llUsername.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setOutsideTouchable(true);
			// A non-null background together with outside touch lets a tap outside the popup
			// dismiss it.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Keeps the arrow's selected state tied to the popup being shown; it is set
					// true only after showAsDropDown.
					ivMore.setSelected(false);
				}
			});
			window.showAsDropDown(llUsername);
			ivMore.setSelected(true);
		}
	}
}
