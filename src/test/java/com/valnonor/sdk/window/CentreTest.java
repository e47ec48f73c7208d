/*
 * Exercises the user-centre windows reached by clicking the floating icon after login: claiming
 * coupons and gifts, topping up platform coins, paged lists of servers, trades, messages and news,
 * account cancellation, sub-accounts, web pages, switches and logout. Small helpers read the row
 * count of the list with id lv and the text of a view inside a row, found by resource name through
 * MResource. Opened web pages are checked against the harness server's base URL plus "page/".
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cocos.game.GameCase;
import com.valnonor.sdk.db.LoginDao;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.platform.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user-centre windows opened from the main window. */
public class CentreTest extends GameCase {

    /**
     * The application context, used for resource ids, shared preferences and the login database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private String openCentre() {
        String username = loginNewAccount();
        game.click("iv_float");
        return username;
    }

    /** Opens a paged list window and lets it lay out, so the next page loads when the last row shows. */
    private void openList(String id) {
        game.click(id);
        game.waitMs(100);
    }

    private int rows() {
        return ((ListView) game.view("lv")).getCount();
    }

    private String rowText(int n, String id) {
        View row = game.row("lv", n);
        // Row views are looked up by resource name inside the row.
        return ((TextView) row.findViewById(MResource.getViewId(app, id))).getText().toString();
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private String page(String name) {
        return game.server().baseUrl() + "page/" + name;
    }

    @Test
    public void couponIsClaimedAndListedInMyCoupons() {
        openCentre();
        game.click("tv_coupon");
        // Four coupons can be claimed; claiming the first leaves three, and my coupons then holds
        // that one.
        assertEquals(4, rows());
        game.item("lv", 0);
        assertEquals("领取成功", last(game.toasts()));
        assertEquals(3, rows());
        game.click("tv_more");
        assertEquals(1, rows());
        assertEquals("新人抵扣券", rowText(0, "tv_name"));
    }

    @Test
    public void coinTopUpOrdersTheAmountAndClosingReloadsTheBalance() {
        String username = openCentre();
        game.click("tv_ptb_charge");
        // The first preset is chosen on open: 100 coins for 10 yuan, and typing 66 gives 660 coins
        // for 66 yuan.
        assertTrue(game.view("tv1").isSelected());
        assertEquals("100", text("tv_ptb"));
        assertEquals("10", text("tv_amount"));
        game.type("et", "66");
        assertEquals("660", text("tv_ptb"));
        assertEquals("66", text("tv_amount"));
        game.click("tv_wechat");
        // The order number is the text after "order=" in the last opened page.
        Order order = game.server().order(last(game.pages()).split("order=")[1]);
        assertEquals("wx", order.payType);
        assertEquals(username, order.username);
        assertEquals(66, order.price.intValue());
        order.paid = true;
        // The first back leaves the pay page and the second closes the top-up window; after that
        // the balance is reloaded and shows the 660 coins of the paid order.
        game.click("iv_back");
        game.waitMs(400);
        game.click("iv_back");
        game.waitMs(400);
        assertEquals("平台币：660", text("tv_ptb"));
    }

    @Test
    public void presetsCutTheirSuffixFocusClearsThemAndAlipayOrders() {
        openCentre();
        game.click("tv_ptb_charge");
        game.click("tv3");
        // The third preset puts its bare number 100 into the input field and selects itself in
        // place of the first.
        assertEquals("100", text("et"));
        assertEquals("1000", text("tv_ptb"));
        assertEquals("100", text("tv_amount"));
        assertTrue(game.view("tv3").isSelected());
        assertFalse(game.view("tv1").isSelected());
        game.view("et").requestFocus();
        game.settle();
        // Focusing the input field clears the preset selection but keeps the typed amount.
        assertFalse(game.view("tv3").isSelected());
        assertEquals("100", text("et"));
        game.click("tv_alipay");
        Order order = game.server().order(last(game.pages()).split("order=")[1]);
        assertEquals("zfb", order.payType);
        assertEquals(100, order.price.intValue());
    }

    @Test
    public void scheduleTabsListTheirServers() {
        openCentre();
        openList("tv_schedule");
        // The second tab is selected on open and lists seven servers; the first tab lists three.
        assertTrue(game.view("btn1").isSelected());
        assertEquals(7, rows());
        game.click("btn0");
        assertTrue(game.view("btn0").isSelected());
        assertFalse(game.view("btn1").isSelected());
        assertEquals(3, rows());
        assertEquals("S18 白露", rowText(0, "tv_name"));
    }

    @Test
    public void giftIsClaimedShowsItsCodeAndThenCopiesIt() {
        openCentre();
        game.click("tv_gift");
        assertEquals(4, rows());
        // The first gift's button claims it, then reads as copy; its code follows the label prefix
        // and is 12 characters long.
        game.click("btn");
        assertEquals("领取成功", last(game.toasts()));
        assertEquals("复制", text("btn"));
        String code = rowText(0, "tv_code").substring("礼包码：".length());
        assertEquals(12, code.length());
        game.click("btn");
        assertEquals("复制成功", last(game.toasts()));
        // The second click copies the code to the clipboard.
        assertEquals(code, clip());
    }

    @Test
    public void tradesAreListed() {
        openCentre();
        openList("tv_trade");
        // Six trades are listed, starting with the one titled as shown.
        assertEquals(6, rows());
        assertEquals("80级满装备号", rowText(0, "tv_title"));
    }

    /** Landscape: the first page of trades does not reach the list's end, so page 2 waits for a scroll. */
    @Test
    @Config(qualifiers = "w760dp-h360dp-land-xhdpi")
    public void failedPageIsAskedForAgain() {
        // Page 2 is requested when row 4, the last of the first five, is selected; with the
        // unreachable port 1 that request fails and a toast shows.
        openCentre();
        openList("tv_trade");
        ListView lv = game.view("lv");
        assertEquals(5, lv.getCount());
        String base = UConstants.BASE_URL2;
        UConstants.BASE_URL2 = "http://127.0.0.1:1/";
        lv.setSelection(4);
        game.waitMs(100);
        assertEquals("连接异常，请稍后再试", last(game.toasts()));
        UConstants.BASE_URL2 = base;
        // With the address restored, selecting the same row again asks for page 2 once more, and
        // its row is appended.
        lv.setSelection(4);
        game.waitMs(100);
        assertEquals(6, lv.getCount());
    }

    @Test
    public void serviceOpensCancellationWhichNeedsTickAndPassword() {
        openCentre();
        String password = new LoginDao(app).getLastUser().password;
        game.click("tv_service");
        assertTrue(last(game.pages()).startsWith(page("service")));
        // Cancellation is reached from the service window, and its statement link opens the
        // statement page.
        game.click("tv_cancellation");
        game.click("tv_statement");
        assertEquals(page("statement"), last(game.pages()));
        game.click("btn");
        // The submit button first requires the tick and then a password.
        assertEquals("请先阅读并同意免责声明", last(game.toasts()));
        game.click("tv_check");
        game.click("btn");
        assertEquals("请先输入密码", last(game.toasts()));
        game.type("et", password);
        game.click("btn");
        // Two toasts follow a successful request, and after 400 ms the form is gone.
        assertTrue(game.toasts().contains("注销申请已提交"));
        assertEquals("已提交请等待审核", last(game.toasts()));
        game.waitMs(400);
        assertNull(game.view("tv_check"));
    }

    @Test
    public void cancellationWithWrongPasswordKeepsTheForm() {
        openCentre();
        game.click("tv_service");
        game.click("tv_cancellation");
        game.click("tv_check");
        game.type("et", "wrong-password");
        game.click("btn");
        // With a wrong password the form stays open and the tick stays set.
        assertEquals("密码错误", last(game.toasts()));
        game.waitMs(400);
        assertTrue(game.view("tv_check").isSelected());
    }

    @Test
    public void subAccountIsMarkedAndRenamed() {
        openCentre();
        game.click("tv_accounts");
        // The first sub-account is marked as the one logged in, and renaming it keeps that mark.
        assertEquals("小号1(当前登录)", rowText(0, "tv"));
        game.item("lv", 0);
        game.type("et", "主号");
        game.click("btn");
        assertEquals("修改成功", last(game.toasts()));
        assertEquals("主号(当前登录)", rowText(0, "tv"));
    }

    /** The first request asks for page 1 (the server answers a page 0 with no messages). */
    @Test
    public void messagesAreListedFromPageOneAndOpen() {
        openCentre();
        openList("tv_message");
        // Seven messages arrive from page 1, and no end-of-list toast appears; the second row
        // opens message 2.
        assertEquals(7, rows());
        assertEquals("欢迎来到演示游戏", rowText(0, "tv_title"));
        assertFalse(game.toasts().contains("没有更多消息了"));
        game.item("lv", 1);
        assertEquals(page("message?id=2"), last(game.pages()));
    }

    @Test
    public void newsAreListedAndOpen() {
        openCentre();
        openList("tv_strategy");
        // Eight news items are listed, and the first row opens news 1.
        assertEquals(8, rows());
        game.item("lv", 0);
        assertEquals(page("news?id=1"), last(game.pages()));
    }

    @Test
    public void agreementPolicyAndUserCentreOpenTheirPages() {
        String username = openCentre();
        game.click("tv_agreement");
        // The one-second waits let each click in the main window take effect; clicks within a
        // second of the last are ignored (see MainWindowTest).
        game.waitMs(1000);
        game.click("tv_policy");
        game.waitMs(1000);
        game.click("iv_user");
        List<String> pages = game.pages();
        // The three pages open in click order, and the user centre page carries the username.
        assertEquals(List.of(page("agreement"), page("policy"), page("usercenter?username=" + username)),
                pages.subList(pages.size() - 3, pages.size()));
    }

    @Test
    public void switchesStoreAutoLoginAndKeepTheIconHidden() {
        openCentre();
        // The auto-login switch is looked up from the window's root view and clicked directly,
        // which stores "0" under "auto".
        View root = game.view("ll_window").getRootView();
        root.findViewById(MResource.getViewId(app, "switch_auto")).performClick();
        game.settle();
        assertEquals("0", Util.getSP(app, "auto"));
        game.waitMs(1000);
        // Turning the window switch off warns with a toast, and after closing the window the
        // floating icon is not shown again.
        game.click("switch_window");
        assertEquals("关闭后需要重新启动游戏才能再次显示悬浮窗", last(game.toasts()));
        game.waitMs(1000);
        game.click("iv_back");
        assertNull(game.view("iv_float"));
    }

    @Test
    public void logoutFromTheCentre() {
        String username = openCentre();
        game.click("tv_logout");
        // Logout replies with an empty JSON object and records the username in the logout_time
        // preference.
        assertEquals("{}", game.lastReply("sdk.account.logout")[1]);
        assertTrue(Util.getSP(app, "logout_time").contains(username));
    }
}
