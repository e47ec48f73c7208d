/*
 * Each tab builds its login view on first selection and hands credentials back through one of two
 * OnLogin callbacks, both ending in login() with a password or code flag. A success saves the
 * account to LoginDao, stores it in UConstants.USERNAME and opens the sub-account dialog. Tapping
 * a row there reports the sub-account, gives a LoginCallback to the SDK manager's login listener,
 * shows the float view and closes the screen. A box login can also come back through
 * onActivityResult into the code path.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.SubUsernameAdapter;
import com.valnonor.sdk.db.LoginDao;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;

/**
 * Login screen: one tab each for account, phone, quick registration and box login, shown in the
 * body frame. A good login is followed by the sub-account choice, which completes it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A tab's index here is also its slot in views and the case select() builds for it.
     */
    private static final String[] TABS = {"tab_normal", "tab_phone", "tab_quick", "tab_box"};
    private final BaseView[] views = new BaseView[TABS.length];
    private FrameLayout body;

    /** Account and quick logins send a password. */
    private final OnLogin passwordLogin = new OnLogin() {
        @Override
        public void onLogin(String username, String password) {
            login(false, username, password);
        }
    };

    /** Phone login sends a code, box login a token. */
    private final OnLogin codeLogin = new OnLogin() {
        @Override
        public void onLogin(String username, String code) {
            login(true, username, code);
        }
    };

    @Override
    protected String getLayoutId() {
        return "valnonor_activity_login";
    }

    @Override
    protected void init() {
        body = findViewById("body");
        for (String tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // With no box package configured, the box tab is hidden, but it stays in TABS and keeps
        // its click listener.
        if (TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)) {
            findViewById("tab_box").setVisibility(View.GONE);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab view is looked up by name and compared by identity with the clicked view; the
        // matching tab selects its index.
        for (int i = 0; i < TABS.length; i++) {
            if (v == findViewById(TABS[i])) {
                select(i);
            }
        }
    }

    /** Each tab's view is made when it is first shown, and kept. */
    private void select(int index) {
        // Later selections re-add the same view object, so a tab keeps its state when the player
        // switches away and back; only box login gets no OnLogin.
        if (views[index] == null) {
            switch (index) {
                case 0:
                    views[index] = new LoginNormal(this, passwordLogin);
                    break;
                case 1:
                    views[index] = new LoginPhone(this, codeLogin);
                    break;
                case 2:
                    views[index] = new LoginQuick(this, passwordLogin);
                    break;
                default:
                    views[index] = new LoginBox(this);
                    break;
            }
        }
        // Marks only the chosen tab; for example, select(2) selects tab_quick and clears the other
        // three.
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
        // The frame holds one tab root at a time. Removing first lets a kept root be re-added,
        // since a View that still has a parent cannot be added elsewhere.
        body.removeAllViews();
        body.addView(views[index].getRootView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The box app's quick login answers with its account and a login token.
        if (requestCode == 9629 && resultCode == Activity.RESULT_OK && data != null) {
            // The username and token go through codeLogin, so they are sent as a code-style login,
            // like a phone login.
            codeLogin.onLogin(data.getStringExtra("username"), data.getStringExtra("token"));
        }
    }

    private void login(boolean isCode, String username, String password) {
        // isCode tells NetWork whether the second value is a password or a code or token.
        NetWork.getInstance().login(this, isCode, username, password, new ValnonorCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Code 1 means success; any other code shows the reply's message and leaves the
                // screen as it was.
                if (result.getCode() == 1) {
                    // The account saved to history comes from the reply, not from what was typed.
                    new LoginDao(LoginActivity.this).saveUser(result.getUsername(), result.getPassword());
                    // This is set before the sub-account step; the getSupList, addSupUsername and
                    // reportSupUsername calls below take no main account argument.
                    UConstants.USERNAME = result.getUsername();
                    chooseSubUsername(result);
                } else {
                    Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(LoginActivity.this, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * The player picks the sub-account to play, or adds one; picking it completes the login.
     */
    private void chooseSubUsername(final LoginResult result) {
        // The main login result is kept so its login time, real-name state and sign reach the game
        // after a sub-account is picked.
        final BaseDialog dialog = new BaseDialog(this).setContentView("valnonor_dialog_sub_username").setIrrevocable();
        final SubUsernameAdapter adapter = new SubUsernameAdapter();
        ListView lv = dialog.findViewById("lv");
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UConstants.SUB_USERNAME = adapter.getItem(position).getUsername();
                // The report is not awaited. Its reply is only logged, and the login completes
                // whether it succeeds or fails.
                NetWork.getInstance().reportSupUsername(new ValnonorCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        Logger.msg("上报小号：" + baseResult.getB());
                    }

                    @Override
                    public void onFail(Exception e) {
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
                // The dialog is dismissed before finish(), so it does not outlive its activity.
                // The game hears of the login before the float view appears.
                dialog.dismiss();
                ValnonorSDKManager.getInstance().getLoginListener().loginSuccess(new LoginCallback(UConstants.SUB_USERNAME,
                        result.getLoginTime(), result.getRz(), result.getSign()));
                ValnonorSDKManager.getInstance().showFloatView();
                finish();
            }
        });
        // Adding a sub-account passes the same adapter, so the new list replaces these rows.
        dialog.setClickListener("btn", new BaseDialog.DialogClickListener() {
            @Override
            public void onClick(BaseDialog d, View v) {
                addSubUsername(adapter);
            }
        });
        // The dialog is shown before the list arrives, so it starts empty. If getSupList fails, it
        // stays empty, and only adding a sub-account fills it.
        dialog.show();
        NetWork.getInstance().getSupList(new ValnonorCallback<SupListResult>() {
            @Override
            public void onSuccess(SupListResult list) {
                adapter.setNewInstance(list.getData());
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(LoginActivity.this, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    private void addSubUsername(final SubUsernameAdapter adapter) {
        new BaseDialog(this).setContentView("valnonor_dialog_input").setText("tv_title", "添加小号")
                .setClickListener("btn", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(final BaseDialog d, View v) {
                        String name = ((EditText) d.findViewById("et")).getText().toString();
                        NetWork.getInstance().addSupUsername(name, new ValnonorCallback<SupListResult>() {
                            @Override
                            public void onSuccess(SupListResult list) {
                                // The reply carries the whole list, which replaces the rows. The
                                // input dialog closes only on success, so a failure leaves it open
                                // to try again.
                                adapter.setNewInstance(list.getData());
                                d.dismiss();
                            }

                            @Override
                            public void onFail(Exception e) {
                                Toast.makeText(LoginActivity.this, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                Logger.msg(e.getLocalizedMessage());
                            }
                        });
                    }
                }).show();
    }
}
