/*
 * Plays the login screen end to end. Each test sends sdk.account.login through the bridge, then
 * types and clicks on views looked up by their id names. Choosing a sub-account row in lv makes
 * the app reply with ints [1] and the login strs. Accounts, phone codes and box tokens come from
 * game.server(), and the login history is read straight from LoginDao. Where a saved user would
 * otherwise log in by itself when the screen opens again, a test first stores "auto" as "0".
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.game.GameCase;
import com.cocos.game.R;
import com.valnonor.sdk.db.LoginDao;
import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The login screen's ways in, its history, and logout. */
public class LoginTest extends GameCase {
    private static final String USER = "player01";
    private static final String PWD = "secret01";
    private static final String PHONE = "13800138000";

    /** Init, and an account on the platform made as quick registration makes it. */
    private void account() {
        // Registering through NetWork puts the account on the server without using the login
        // screen. The empty callbacks ignore the outcome, and game.settle() runs before any step
        // that needs the account.
        init();
        NetWork.getInstance().register(USER, PWD, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        game.settle();
    }

    /**
     * Fails unless the reply's first int is 1. The strs then hold the sub-account name, a 10-digit
     * number, "0", a 32-hex string and "1001", as the first test checks.
     */
    private JSONArray loginStrs() throws Exception {
        JSONObject reply = new JSONObject(game.lastReply("sdk.account.login")[1]);
        assertEquals(1, reply.getJSONArray("ints").getInt(0));
        return reply.getJSONArray("strs");
    }

    private List<LoggedUser> history() {
        return new LoginDao(RuntimeEnvironment.getApplication()).getHistoryUsers();
    }

    @Test
    public void accountLoginRepliesWithSubAccountAndIsStored() throws Exception {
        account();
        game.send("sdk.account.login", EMPTY);
        game.type("et_username", USER);
        game.type("et_password", PWD);
        game.click("btn");
        game.item("lv", 0);
        JSONArray strs = loginStrs();
        assertEquals(USER + "_1", strs.getString(0));
        assertTrue(strs.getString(1).matches("\\d{10}"));
        assertEquals("0", strs.getString(2));
        assertTrue(strs.getString(3).matches("[0-9a-f]{32}"));
        assertEquals("1001", strs.getString(4));
        // The history keeps the password as typed, so a later visit can fill it in.
        assertEquals(USER, history().get(0).username);
        assertEquals(PWD, history().get(0).password);
        // After login, the floating icon is shown and LoginActivity is no longer on top.
        assertNotNull(game.view("iv_float"));
        assertFalse(game.top() instanceof LoginActivity);
    }

    @Test
    public void emptyFieldsHintsWrongPasswordAndTheClickGuard() {
        account();
        game.send("sdk.account.login", EMPTY);
        // A second click on btn within a short time is ignored, so each new attempt follows a 2000
        // ms wait. An empty username and then an empty password each give a hint and make no
        // dologin call.
        game.click("btn");
        game.waitMs(2000);
        game.type("et_username", USER);
        game.click("btn");
        assertEquals("", served("login/dologin"));
        game.waitMs(2000);
        game.type("et_password", "wrong01");
        // Two quick clicks with the wrong password give one error toast and one dologin call.
        game.click("btn");
        game.click("btn");
        // The phone tab: an empty phone shows its hint; the platform would say 请输入正确的手机号.
        game.click("tab_phone");
        game.click("btn_code");
        assertEquals(Arrays.asList("请输入账号", "请输入密码", "密码错误", "请输入手机号"), game.toasts());
        assertTrue(served("login/dologin").contains("b=wrong01"));
    }

    @Test
    public void phoneLoginSendsCodeCountsDownAndLogsIn() throws Exception {
        init();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_phone");
        game.type("et_username", PHONE);
        game.click("btn_code");
        // Index 1 is the toast from the code request.
        assertEquals("验证码已发送", game.toasts().get(1));
        // 2000 ms later, the code button is still disabled and shows a countdown ending in "s".
        game.waitMs(2000);
        Button code = game.view("btn_code");
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().matches("\\d+s"));
        // lastCode gives the code the server issued for PHONE.
        game.type("et_password", game.server().lastCode(PHONE));
        game.click("btn");
        game.item("lv", 0);
        // Phone login makes an account whose name goes into the history; the reply names that
        // account plus "_1".
        assertEquals(history().get(0).username + "_1", loginStrs().getString(0));
    }

    @Test
    public void quickRegistrationRegistersAndLogsIn() throws Exception {
        init();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_quick");
        // The quick tab fills in a new username and a 7-digit password, and both are stored once
        // btn registers them.
        String username = text("et_username");
        String password = text("et_password");
        assertTrue(password.matches("\\d{7}"));
        game.click("btn");
        game.item("lv", 0);
        assertEquals(username + "_1", loginStrs().getString(0));
        assertEquals(password, history().get(0).password);
    }

    @Test
    public void boxLoginOpensInviteOrTheBoxAndLogsInByToken() throws Exception {
        account();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_box");
        // Without the box app installed, btn opens the invite URL in a view intent.
        game.click("btn");
        Intent invite = game.intents().get(game.intents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        assertEquals(UConstants.URL_INVITE, invite.getDataString());
        PackageInfo box = new PackageInfo();
        box.packageName = UConstants.BOX_PACKAGE_NAME;
        // Installing a package under the box's name makes the next click, past the 2000 ms guard,
        // start its QuickLoginActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        game.waitMs(2000);
        game.click("btn");
        Intent quick = game.intents().get(game.intents().size() - 1);
        assertEquals(box.packageName + ".ui.QuickLoginActivity", quick.getComponent().getClassName());
        // Returning RESULT_OK with the username and a token from the server makes the app log in
        // with them.
        game.result(Activity.RESULT_OK, new Intent().putExtra("username", USER)
                .putExtra("token", game.server().boxToken(USER)));
        game.item("lv", 0);
        assertEquals(USER + "_1", loginStrs().getString(0));
    }

    @Test
    public void autoLoginRunsAfterItsDelayAndItsButtonCancels() {
        account();
        new LoginDao(RuntimeEnvironment.getApplication()).saveUser(USER, PWD);
        game.send("sdk.account.login", EMPTY);
        // With a saved user, auto-login has not shown lv by 1300 ms but has by 1600 ms, and it
        // sends exactly one reply.
        game.waitMs(1300);
        assertNull(game.view("lv"));
        game.waitMs(300);
        game.item("lv", 0);
        assertEquals(1, game.replies().size());
        game.send("sdk.account.login", EMPTY);
        // Clicking btn at once on the next login cancels the auto-login: 1600 ms later there is
        // still no lv, the username is prefilled and no new reply came.
        game.click("btn");
        game.waitMs(1600);
        assertNull(game.view("lv"));
        assertEquals(USER, text("et_username"));
        assertEquals(1, game.replies().size());
    }

    @Test
    public void historyDropDownFillsAndDeletes() throws Exception {
        init();
        game.send("sdk.account.login", EMPTY);
        // With an empty history, iv_more only shows a toast.
        game.click("iv_more");
        assertEquals(Arrays.asList("暂无数据"), game.toasts());
        LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
        dao.saveUser("alpha01", "pass01");
        Thread.sleep(5);
        dao.saveUser("beta01", "pass02");
        game.waitMs(2000);
        // The 2000 ms wait passes the click guard. beta01, saved last, is row 0, and its iv
        // deletes it and leaves only alpha01.
        game.click("iv_more");
        game.row("lv", 0).findViewById(R.id.iv).performClick();
        assertEquals("alpha01", history().get(0).username);
        assertEquals(1, history().size());
        // Choosing the remaining row fills both fields and closes the list.
        game.item("lv", 0);
        assertEquals("alpha01", text("et_username"));
        assertEquals("pass01", text("et_password"));
        assertNull(game.view("lv"));
    }

    @Test
    public void forgotPasswordResetsByPhoneCodeAndTheNewPasswordLogsIn() throws Exception {
        Util.saveSP(RuntimeEnvironment.getApplication(), "auto", "0");
        init();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_phone");
        game.type("et_username", PHONE);
        game.click("btn_code");
        game.waitMs(2000);
        game.type("et_password", game.server().lastCode(PHONE));
        game.click("btn");
        game.item("lv", 0);
        String user = history().get(0).username;
        game.send("sdk.account.login", EMPTY);
        // The reset screen rejects the wrong code 000000 with an error toast, accepts the server's
        // code, changes the password and closes back to the login screen.
        game.click("tv_forget");
        game.type("et_phone", PHONE);
        game.type("et_password", "newpass1");
        game.click("btn_code");
        game.type("et_code", "000000");
        game.click("btn");
        game.type("et_code", game.server().lastCode(PHONE));
        game.click("btn");
        assertEquals(Arrays.asList("验证码错误", "密码修改成功"),
                game.toasts().subList(game.toasts().size() - 2, game.toasts().size()));
        assertNull(game.view("et_code"));
        game.type("et_password", "newpass1");
        // The wait passes the click guard, since btn was just clicked on the reset screen; the new
        // password then logs in, two login replies in all.
        game.waitMs(2000);
        game.click("btn");
        game.item("lv", 0);
        assertEquals(user + "_1", loginStrs().getString(0));
        assertEquals(2, game.replies().size());
    }

    @Test
    public void logoutAndSwitchRemoveIconAndTheNextLoginReportsItOnce() {
        Util.saveSP(RuntimeEnvironment.getApplication(), "auto", "0");
        String user = loginNewAccount();
        // Logout and switch both reply under the sdk.account.logout key and remove the floating
        // icon; each login after them clicks btn with the saved user prefilled.
        for (String key : new String[]{"sdk.account.logout", "sdk.account.switch"}) {
            assertNotNull(game.view("iv_float"));
            game.send(key, EMPTY);
            assertEquals("sdk.account.logout", game.replies().get(game.replies().size() - 1)[0]);
            assertNull(game.view("iv_float"));
            game.send("sdk.account.login", EMPTY);
            game.click("btn");
            game.item("lv", 0);
        }
        game.send("sdk.account.login", EMPTY);
        game.click("btn");
        game.item("lv", 0);
        // Two logouts happened, and the extra login at the end checks that each one reaches the
        // server once: two entries, not three.
        assertEquals(2, game.server().logoutTimes(user).size());
    }

    @Test
    public void subAccountsWindowMarksOnlyTheCurrentOne() throws Exception {
        init();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_quick");
        // Registering, then adding a sub-account named "second" and choosing row 1, makes the
        // reply name the _2 sub-account.
        game.click("btn");
        game.click("btn");
        game.type("et", "second");
        game.click("btn");
        game.item("lv", 1);
        assertTrue(loginStrs().getString(0).endsWith("_2"));
        game.click("iv_float");
        // In the account list opened from the floating menu, row 0 shows the first sub-account's
        // default name, and only row 1, the one in use, carries the marker after its name.
        game.click("tv_accounts");
        assertEquals("小号1", ((TextView) game.row("lv", 0).findViewById(R.id.tv)).getText().toString());
        assertEquals("second(当前登录)", ((TextView) game.row("lv", 1).findViewById(R.id.tv)).getText().toString());
    }
}
