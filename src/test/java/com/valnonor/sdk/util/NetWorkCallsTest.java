/*
 * Calls each NetWork method after a login and checks that each answer is read as its result type.
 * Every callback is a Got that stores the result, or the exception, in the shared got map under
 * its own key, and r() later asserts the type and casts. The calls run in batches separated by
 * game.settle, because later calls need what earlier ones produced: the order made by pay, gift
 * and coupon ids from the lists, and the codes the server sent. Calls that take no callback are
 * checked through server state or UConstants instead.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.cocos.game.GameCase;
import com.valnonor.sdk.db.LoginDao;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.AnnouncementResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CalculateResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.domain.WxPayResult;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every public NetWork call, after a login, against the platform stand-in server. */
public class NetWorkCallsTest extends GameCase {
    /**
     * Maps each call's key to its result or, on failure, the Exception.
     */
    private final Map<String, Object> got = new HashMap<>();

    /**
     * Abstract, so each call creates an anonymous subclass with an empty body, as in new
     * Got<T>("key") {}.
     */
    private abstract class Got<T> extends ValnonorCallback<T> {
        private final String key;

        Got(String key) {
            this.key = key;
        }

        @Override
        public void onSuccess(T t) {
            got.put(key, t);
        }

        @Override
        public void onFail(Exception e) {
            got.put(key, e);
        }
    }

    private <T> T r(String key, Class<T> type) {
        // The message holds the key and the stored value, so when onFail stored an Exception the
        // failure shows it.
        assertTrue(key + ": " + got.get(key), type.isInstance(got.get(key)));
        return type.cast(got.get(key));
    }

    @Test
    public void everyCallReachesItsEndpointAndIsReadAsItsResult() {
        String user = loginNewAccount();
        Context ctx = game.top();
        // The saved password is reused for login and for the cancellation request.
        String pwd = new LoginDao(ctx).getLastUser().password;
        String phone = "13800138000";
        String phone2 = "13900139000";
        OrderInfo order = new OrderInfo();
        order.setProductName("60元宝");
        order.setProductDesc("元宝");
        order.setPrice("6");
        order.setServerId("s1");
        order.setRoleId("r1");
        order.setAttach("x");
        NetWork net = NetWork.getInstance();
        // Cleared first, so the check at the end proves that getInfo set the logo address.
        UConstants.URL_WINDOW_LOGO = "";
        // These three calls take no callback; their effects are checked later through the logo
        // address and the server's served requests.
        net.getInfo(ctx);
        net.activite();
        net.reportRole(new RoleInfo("r1", "Hero", "30", "s1", "S1", new JSONObject()));
        net.getAnnouncement(new Got<AnnouncementResult>("msg") {});
        net.getWindowData(new Got<WindowResult>("home") {});
        net.getCouponList(new Got<CouponListResult>("coupons") {});
        net.getScheduleList(1, 1, new Got<ScheduleResult>("schedule") {});
        net.getTradeList(1, new Got<TradeResult>("trades") {});
        net.getGiftList(1, new Got<GiftResult>("gifts") {});
        net.getSupList(new Got<SupListResult>("subs") {});
        net.addSupUsername("二号", new Got<SupListResult>("addSub") {});
        // user + "_1" is the username of the first sub-account, as the subs check below confirms.
        net.editSupUsername("主号", user + "_1", new Got<BaseResult>("editSub") {});
        net.reportSupUsername(new Got<BaseResult>("chooseSub") {});
        net.getStrategy(1, 3, new Got<StrategyResult>("news") {});
        net.getMessages(1, new Got<MessageResult>("messages") {});
        net.login(ctx, false, user, pwd, new Got<LoginResult>("login") {});
        net.register("tester01", "secret1", new Got<Result>("register") {});
        net.getAutoName(new Got<Result>("autoName") {});
        net.getCode(phone, new Got<Result>("code") {});
        // The bind code goes to the second phone, whose latest code is used by bindPhone in the
        // next batch.
        net.getBindCode(phone2, new Got<Result>("bindCode") {});
        net.auth(user, "张三", "11010519491231002X", new Got<Result>("auth") {});
        net.reportOnline(new Got<Result>("online") {});
        net.getPayWay("6", new Got<PayWayResult>("payWays") {});
        net.calculateCouponMoney("zfb", "6", 0, new Got<CalculateResult>("prePay") {});
        net.getPayCoupon("100", new Got<String>("payCoupons") {});
        // Creates order "n1" for the 6 yuan order; checkOrder and report in the next batch depend
        // on it.
        net.pay("zfb", order, "6", "n1", 0, new Got<WxPayResult>("pay") {});
        net.payForPtb("wx", "10", new Got<Result>("ptb") {});
        net.submitCancellation(pwd, new Got<BaseResult>("cancel") {});
        // The first batch must finish here, since the next one reads the gift and coupon lists and
        // order n1.
        game.settle();

        // Marked paid so checkOrder succeeds; report("n1") should raise the server's report count
        // to 1.
        game.server().order("n1").paid = true;
        net.checkOrder("n1", new Got<Result>("check") {});
        net.report("n1");
        net.bindPhone(phone2, game.server().lastCode(phone2), new Got<BaseResult>("bind") {});
        // Claims the first gift and the first claimable coupon, using ids from the lists loaded in
        // the first batch.
        net.receiveGift(r("gifts", GiftResult.class).getLists().get(0).getId(), new Got<AbcResult>("gift") {});
        net.receiveCoupon(r("coupons", CouponListResult.class).getC().getData().get(0).getCid(), new Got<BaseResult>("claim") {});
        game.settle();
        // Runs after bindPhone has settled; the reset code becomes the second phone's latest code,
        // which resetPassword uses after the next settle.
        net.getCode2(phone2, new Got<BaseResult>("resetCode") {});
        // The one coupon claimed above should be the only entry in my coupons.
        net.getMyCouponList(1, new Got<MyCouponResult>("myCoupons") {});
        game.settle();
        net.resetPassword(phone2, "newpass1", game.server().lastCode(phone2), new Got<BaseResult>("reset") {});
        game.settle();

        assertEquals(game.server().baseUrl() + "img/logo.png", UConstants.URL_WINDOW_LOGO);
        assertTrue(served("service/activity").contains("\"code\":1"));
        assertTrue(served("user/setRole").contains("\"a\":1"));
        assertEquals(1, game.server().order("n1").reportCount());
        assertEquals(1, r("msg", AnnouncementResult.class).getA());
        assertEquals("1", r("home", WindowResult.class).getA());
        assertEquals(user, r("home", WindowResult.class).getC().getUinfo().getNicename());
        assertFalse(r("schedule", ScheduleResult.class).getLists().isEmpty());
        assertFalse(r("trades", TradeResult.class).getLists().isEmpty());
        assertEquals(user + "_1", r("subs", SupListResult.class).getData().get(0).getUsername());
        // The added sub-account follows the first one, at index 1.
        assertEquals("二号", r("addSub", SupListResult.class).getData().get(1).getNickname());
        assertEquals(1, r("editSub", BaseResult.class).getA());
        assertEquals(1, r("chooseSub", BaseResult.class).getA());
        assertFalse(r("news", StrategyResult.class).getLists().isEmpty());
        assertEquals(1, r("messages", MessageResult.class).getA());
        assertEquals(1, r("login", LoginResult.class).getCode());
        assertEquals(1, r("register", Result.class).getZ());
        assertEquals(1, r("autoName", Result.class).getZ());
        assertEquals(1, r("code", Result.class).getZ());
        assertEquals(1, r("bindCode", Result.class).getZ());
        assertEquals(1, r("auth", Result.class).getZ());
        assertEquals(1, r("online", Result.class).getZ());
        assertEquals(3, r("payWays", PayWayResult.class).getData().size());
        // With coupon id 0 the amount stays at the full price, formatted with two decimals.
        assertEquals("6.00", r("prePay", CalculateResult.class).getData().getAmount());
        // getPayCoupon returns the raw reply text rather than a parsed object.
        assertTrue(r("payCoupons", String.class).contains("\"code\":1"));
        assertEquals(1, r("pay", WxPayResult.class).getCode());
        assertEquals(1, r("ptb", Result.class).getZ());
        assertEquals(1, r("cancel", BaseResult.class).getA());
        assertEquals(1, r("check", Result.class).getZ());
        assertEquals(1, r("bind", BaseResult.class).getA());
        assertEquals(1, r("gift", AbcResult.class).getA());
        assertEquals(1, r("claim", BaseResult.class).getA());
        assertEquals(1, r("resetCode", BaseResult.class).getA());
        assertEquals(1, r("myCoupons", MyCouponResult.class).getLists().size());
        assertEquals(1, r("reset", BaseResult.class).getA());
    }
}
