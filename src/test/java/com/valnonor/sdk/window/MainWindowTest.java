/*
 * Covers the floating icon and the main window it opens: dragging and edge snapping, the user,
 * coin, welfare and news sections, the web view's copy links, real-name and phone forms, and the
 * one-second guard against repeated clicks. Settings are changed through seed() before
 * loginNewAccount, so the window is built from them. touch() sends raw motion events to the icon,
 * and params() reads the window position that those events move.
 */
package com.valnonor.sdk.window;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cocos.game.GameCase;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainWindowTest extends GameCase {

    private static final String PHONE = "13800138000";

    /**
     * During a move the icon is centred on the finger: x = 200 - half, y = 400 - half.
     */
    @Test
    public void floatingIconDragsSnapsAndOpensMainWindow() {
        loginNewAccount();
        View icon = game.view("iv_float");
        int half = icon.getMeasuredWidth() / 2;
        touch(icon, MotionEvent.ACTION_DOWN, 700, 760);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 400);
        assertEquals(200 - half, params(icon).x);
        assertEquals(400 - half, params(icon).y);
        // A release at x 200 snaps to the left edge with half the icon hidden, so x = -half.
        touch(icon, MotionEvent.ACTION_UP, 200, 400);
        assertEquals(-half, params(icon).x);
        touch(icon, MotionEvent.ACTION_DOWN, 0, 400);
        touch(icon, MotionEvent.ACTION_MOVE, 500, 2000);
        touch(icon, MotionEvent.ACTION_UP, 500, 2000);
        // A release at x 500 snaps to the right at 720 - half, and y 2000 is held to 1520 - 2 *
        // half.
        assertEquals(720 - half, params(icon).x);
        assertEquals(1520 - 2 * half, params(icon).y);
        // Dragging does not open the window; clicking the icon does, and it hides the icon until
        // back is pressed.
        assertNull(game.view("tv_username"));
        game.click("iv_float");
        assertNull(game.view("iv_float"));
        game.click("iv_back");
        assertNotNull(game.view("iv_float"));
        game.click("iv_float");
        // After the window switch is turned off, closing the window leaves no floating icon.
        game.click("switch_window");
        game.waitMs(1000);
        game.click("iv_back");
        assertNull(game.view("iv_float"));
    }

    @Test
    public void mainWindowShowsUserCentreAndNews() {
        // The seeded 25 coins appear in the coin label, and the welfare text is the seeded fanli
        // value.
        seed().getAsJsonObject("account").addProperty("coins", "25");
        String username = loginNewAccount();
        game.click("iv_float");
        assertEquals(username, text("tv_username"));
        assertEquals("v1.1", text("tv_version"));
        assertEquals("未实名认证", text("tv_auth"));
        assertEquals("平台币：25", text("tv_ptb"));
        assertNotNull(game.view("tv_ptb_charge"));
        assertTrue(((ImageView) game.view("iv_user")).getDrawable() instanceof BitmapDrawable);
        assertEquals(seed().getAsJsonObject("ginfo").get("fanli").getAsString(), text("tv_welfare"));
        // The post list and the news list hold three items each, and the second news item opens
        // news 2.
        assertEquals(3, ((ListView) game.view("lv_post")).getCount());
        assertEquals(3, ((ListView) game.view("lv")).getCount());
        game.item("lv", 1);
        assertEquals(game.server().baseUrl() + "page/news?id=2", game.pages().get(game.pages().size() - 1));
        WebView wv = (WebView) game.view("wv");
        assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(wv, "wancopy://?50%off"));
        assertEquals("50%off", clip());
        game.click("tv_copy");
        assertEquals(username, clip());
        // Share copies an invite text that ends with the server's invite page.
        game.click("tv_share");
        assertEquals("我在玩《演示游戏》，一起来吧！下载地址：" + game.server().baseUrl() + "page/invite", clip());
    }

    @Test
    public void zeroFlagsHideCoinsAndWelfare() {
        JsonObject ginfo = seed().getAsJsonObject("ginfo");
        // With p and u both 0 the coin label, the top-up entry and the welfare row are absent.
        ginfo.addProperty("p", 0);
        ginfo.addProperty("u", 0);
        loginNewAccount();
        game.click("iv_float");
        assertNotNull(game.view("tv_username"));
        assertNull(game.view("tv_ptb"));
        assertNull(game.view("tv_ptb_charge"));
        assertNull(game.view("ll_welfare"));
    }

    @Test
    public void realNameNeedsNameAndIdThenVerifies() {
        loginNewAccount();
        game.click("iv_float");
        game.click("tv_auth");
        // The name is checked before the ID number, each with its own toast.
        game.click("btn");
        assertEquals("请输入真实姓名", lastToast());
        game.type("et_name", "张三");
        game.click("btn");
        assertEquals("请输入身份证号码", lastToast());
        game.type("et_id", "11010519491231002X");
        game.click("btn");
        assertEquals("实名认证成功", lastToast());
        // After success the form closes, the label reads as verified, and clicking it again opens
        // no form.
        assertNull(game.view("et_name"));
        assertEquals("已实名认证", text("tv_auth"));
        game.waitMs(1000);
        game.click("tv_auth");
        assertNull(game.view("et_name"));
    }

    @Test
    public void boundPhoneUnlocksPasswordChange() {
        loginNewAccount();
        game.click("iv_float");
        // Changing the password is refused until a phone is bound, and the bind form has no
        // password field.
        game.click("tv_password");
        assertEquals("请先绑定手机号", lastToast());
        game.waitMs(1000);
        game.click("tv_phone");
        assertNull(game.view("et_password"));
        game.type("et_phone", PHONE);
        game.click("btn_code");
        // The code is read from the server after btn_code asked it to send one to this phone.
        game.type("et_code", game.server().lastCode(PHONE));
        game.click("btn");
        assertEquals("绑定成功", lastToast());
        game.waitMs(1000);
        game.click("tv_password");
        game.type("et_phone", PHONE);
        game.click("btn_code");
        game.type("et_password", "secret99");
        game.type("et_code", game.server().lastCode(PHONE));
        game.click("btn");
        assertEquals("密码修改成功", lastToast());
        game.waitMs(1000);
        // Once bound, the phone entry only shows a toast instead of a form.
        game.click("tv_phone");
        assertEquals("已绑定手机", lastToast());
    }

    @Test
    public void windowIgnoresSecondClickWithinOneSecond() {
        loginNewAccount();
        game.click("iv_float");
        int toasts = game.toasts().size();
        game.click("tv_copy");
        game.click("tv_copy");
        // The second quick click shows no toast; after a one-second wait the next click shows one.
        assertEquals(toasts + 1, game.toasts().size());
        game.waitMs(1000);
        game.click("tv_copy");
        assertEquals(toasts + 2, game.toasts().size());
    }

    private void touch(View icon, int action, float x, float y) {
        // Down and event times and meta state are 0; settle lets the window update before the
        // position is read.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        game.settle();
    }

    private static WindowManager.LayoutParams params(View icon) {
        // The icon's root view holds WindowManager layout params, whose x and y give the icon's
        // window position.
        return (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
    }
}
