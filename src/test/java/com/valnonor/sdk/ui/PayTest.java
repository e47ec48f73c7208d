/*
 * Drives the pay screen from a game pay request through to the pay_result reply: choosing a pay
 * way, applying and dropping coupons, bad prices and bad replies, order checks after confirming,
 * and which orders get reported. Each test logs in a new account, opens the pay screen with
 * openPay, and then either places the order on the harness server through order() or pushes a
 * result into the pay view. The server's Order objects are shared with the screen, so setting paid
 * on one changes what the next order check sees. Results are read from the replies and toasts the
 * harness records.
 */
package com.valnonor.sdk.ui;

import android.widget.ListView;

import com.cocos.game.GameCase;

import com.valnonor.sdk.util.Encrypt;
import com.valnonor.sdk.util.NetUtil;
import com.valnonor.sdk.util.UConstants;

import org.junit.Test;

import java.io.IOException;

import stub.platform.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends GameCase {

    /**
     * The reply payload sent with sdk.account.pay_result; only its int differs, 1 for paid and 0
     * for not paid.
     */
    private static final String PAID = "{\"ints\":[1]}";
    private static final String UNPAID = "{\"ints\":[0]}";

    /**
     * The role log's third field is the role level; level 30 is high enough for the paid order to
     * be reported at the end.
     */
    @Test
    public void payScreenTakesCouponAndReportsPaidOrder() {
        loginNewAccount();
        game.send("sdk.account.log", json(new int[0], "r1", "Hero", "30", "1", "S1"));
        game.click("iv_float");
        game.click("tv_coupon");
        game.item("lv", 3); // 小额抵扣券: 1 off from 6
        openPay("6");
        // The pay screen lists three pay ways.
        assertEquals(3, ((ListView) game.view("lv")).getCount());
        // The third pay way shows the price in platform coins, and choosing the first one switches
        // back to yuan.
        game.item("lv", 2);
        assertEquals("54平台币", text("tv_amount"));
        game.item("lv", 0);
        assertEquals("￥6.00", text("tv_amount"));
        game.click("tv_coupon");
        game.item("lv", 0);
        assertEquals("-1元", text("tv_coupon"));
        // The coupon claimed above takes 1 off the price: 6.00 - 1 = 5.00.
        assertEquals("￥5.00", text("tv_amount"));
        // The waits space the clicks apart in time before the coupon list is reopened.
        game.waitMs(2000);
        game.click("tv_coupon");
        game.click("tv_back");
        // Leaving the coupon list with back removes the coupon and restores the full price.
        assertEquals("￥6.00", text("tv_amount"));
        game.waitMs(2000);
        game.click("tv_coupon");
        game.item("lv", 0);
        game.item("lv", 0); // picking a pay way drops the coupon with its discount
        assertEquals("", text("tv_coupon"));
        game.waitMs(2000);
        // The order is placed after the coupon was dropped, so the server records coupon id 0.
        Order order = order(true);
        assertEquals(0, order.couponId);
        game.click("tv_confirm");
        assertEquals(PAID, game.lastReply("sdk.account.pay_result")[1]);
        assertEquals(1, order.reportCount());
        // Confirming opens the web pay page for this order number and reports the order once.
        assertTrue(game.pages().contains(game.server().baseUrl() + "page/pay?order=" + order.number));
    }

    @Test
    public void rejectedPriceAndBadCouponReplyCrashNothing() throws IOException {
        // A non-numeric price gives an amount error and no pay ways, and backing out still replies
        // not paid.
        loginNewAccount();
        openPay("abc");
        assertEquals("金额错误", text("tv_msg"));
        assertEquals(0, ((ListView) game.view("lv")).getCount());
        game.click("iv_back");
        assertEquals(UNPAID, game.lastReply("sdk.account.pay_result")[1]);
        openPay("6");
        // Points requests at a server that answers with a well-formed encoded gzip body that holds
        // only a msg field; the coupon click must end in the connection error toast rather than a
        // crash.
        UConstants.BASE_URL2 = replying(NetUtil.compress(Encrypt.encode("{\"msg\":\"x\"}").getBytes()));
        game.click("tv_coupon");
        assertEquals("连接异常，请稍后再试", lastToast());
    }

    @Test
    public void unpaidOrderFailsAfterFourthCheckAndPaidOneSucceeds() {
        // Backing out of the pay screen replies not paid with the cancel toast, and this is the
        // first pay_result reply.
        loginNewAccount();
        openPay("6");
        game.click("iv_back");
        assertEquals(UNPAID, game.lastReply("sdk.account.pay_result")[1]);
        assertEquals("取消支付", lastToast());
        openPay("6");
        order(false);
        // Cancelling after placing an unpaid order sends the second pay_result reply.
        game.click("tv_cancel");
        assertEquals("未完成支付", lastToast());
        assertEquals(2, results());
        openPay("6");
        order(false);
        game.click("tv_confirm");
        // After confirming an unpaid order the screen keeps checking: no result at 5900 ms, the
        // failure reply by 6100 ms.
        game.waitMs(5900);
        assertEquals(2, results());
        game.waitMs(200);
        assertEquals(3, results());
        assertEquals(UNPAID, game.lastReply("sdk.account.pay_result")[1]);
        assertEquals("订单未支付", lastToast());
        openPay("6");
        Order order = order(false);
        game.click("tv_confirm");
        // The order is unpaid at confirm and paid right after, so a later check within 2 s finds
        // it paid.
        order.paid = true;
        game.waitMs(2000);
        assertEquals(PAID, game.lastReply("sdk.account.pay_result")[1]);
    }

    @Test
    public void onlyCodes1And11CountAsPaid() {
        loginNewAccount();
        // Only 1 and 11 are positive, so only they should give the paid reply; the code labels
        // each failing assert.
        int[] codes = {1, 11, 0, -1, -11, -111};
        for (int code : codes) {
            openPay("6");
            ((PayActivity) game.top()).payView.notifyPayResult(code, "");
            assertEquals(code + "", code > 0 ? PAID : UNPAID, game.lastReply("sdk.account.pay_result")[1]);
        }
    }

    @Test
    public void orderIsReportedFromMinimumAmountAndRoleLevelUnlessListed() {
        // Adds 8 to up_money_array, an amount that is then never reported.
        seed().getAsJsonObject("settings").getAsJsonArray("up_money_array").add(8);
        loginNewAccount();
        // A new account with no role logged is not reported; level 9 is not either, level 10 is.
        assertEquals(0, paid("6"));
        game.send("sdk.account.log", json(new int[0], "r1", "Hero", "9", "1", "S1"));
        assertEquals(0, paid("6"));
        game.send("sdk.account.log", json(new int[0], "r1", "Hero", "10", "1", "S1"));
        assertEquals(1, paid("6"));
        // At level 10, 5.99 is below the lowest reported price, 8 is listed and skipped, and 9 is
        // reported.
        assertEquals(0, paid("5.99"));
        assertEquals(0, paid("8"));
        assertEquals(1, paid("9"));
    }

    /** Pays price on a new pay screen, the order paid, and returns how often it was reported. */
    private int paid(String price) {
        // Returns the server's report count for this order, read after the paid reply is checked.
        openPay(price);
        Order order = order(true);
        game.click("tv_confirm");
        assertEquals(PAID, game.lastReply("sdk.account.pay_result")[1]);
        return order.reportCount();
    }

    private void openPay(String price) {
        // The price is passed as text, so a non-numeric one such as "abc" reaches the pay screen
        // unchanged.
        game.send("sdk.account.pay", json(new int[0], "60元宝", "元宝", price, "1", "r1", "x"));
    }

    /** Places the order on the pay screen, pays it or not, and leaves the web pay page. */
    private Order order(boolean paid) {
        game.click("btn");
        // The web page intent's url carries the order number after "order=", and the + 6 skips
        // those six characters: "...?order=n1" gives "n1".
        String url = game.intents().get(game.intents().size() - 1).getStringExtra("url");
        Order order = game.server().order(url.substring(url.indexOf("order=") + 6));
        // The paid flag is set before the web page is left, so the first order check already sees
        // it.
        order.paid = paid;
        game.click("iv_back");
        return order;
    }

    /**
     * Counts every pay_result reply recorded so far, not just the last.
     */
    private int results() {
        int n = 0;
        for (String[] r : game.replies()) {
            n += r[0].equals("sdk.account.pay_result") ? 1 : 0;
        }
        return n;
    }
}
