/*
 * Builds the parameter map for each SDK server call and hands it to the NetUtil singleton, which
 * runs the request and answers through a ValnonorCallback. Most methods fill the map from static
 * UConstants fields (app, agent, game, user, sub-account, OAID, device info), so the values sent
 * are whatever those fields hold when the method runs. getInfo writes several of those fields back
 * from the server's reply and then calls UConstants.initOAID. Each method picks either request or
 * requestEncrypt with a fixed endpoint path and short keys. activite, getInfo, reportRole and
 * report supply their own callbacks; every other method passes the caller's callback through
 * unchanged.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.AnnouncementResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CalculateResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.InfoResult;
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

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state of its own: every method builds a fresh LinkedHashMap, so the only
 * shared data is the singleton field and the UConstants statics that the methods read and getInfo
 * writes.
 */
public class NetWork {

    /**
     * Public and non-final, so any code can read or replace the instance that getInstance returns.
     */
    public static NetWork instance = null;

    /**
     * Creates the instance lazily on the first call, while holding the NetWork class lock. Later
     * calls return the stored object without locking.
     */
    public static NetWork getInstance() {
        if (instance == null) {
            synchronized (NetWork.class) {
                instance = new NetWork();
            }
        }
        return instance;
    }

    /**
     * 激活
     */
    public void activite() {
        // LinkedHashMap keeps keys in the order they were put, so NetUtil sees z, f, e, d in that
        // order rather than in hash order.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.APP_ID);
        paramsMap.put("f", UConstants.AGENT_ID);
        paramsMap.put("e", UConstants.OAID);
        paramsMap.put("d", UConstants.GAME_ID);
        // The reply is typed as WxPayResult here, but only its code and message are used, and only
        // for logging, so a failed activation has no effect beyond the log line.
        NetUtil.getInstance().requestEncrypt("service/activity", paramsMap, new ValnonorCallback<WxPayResult>() {
            @Override
            public void onFail(Exception err) {
                Logger.msg("激活失败");
            }

            @Override
            public void onSuccess(WxPayResult result) {
                Logger.msg(result.getCode() + result.getMsg());
            }
        });
    }

    /**
     * 获取SDK设置项
     */
    public void getInfo(final Context mContext) {
        // Only the app and agent ids are sent; the reply then configures reporting thresholds, the
        // floating window and auto-login for the rest of the SDK.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.APP_ID);
        paramsMap.put("f", UConstants.AGENT_ID);
        NetUtil.getInstance().requestEncrypt("service/getkefu", paramsMap, new ValnonorCallback<InfoResult>() {
            @Override
            public void onFail(Exception err) {
                Logger.msg("获取sdk信息失败");
            }

            @Override
            public void onSuccess(InfoResult result) {
                // Every field below is read from result.getData() without a null check, so onSuccess
                // expects the response to carry a data object.
                UConstants.REPORT_MONEYS = result.getData().getUp_money_array();
                UConstants.REPORT_MONEY = result.getData().getUp_money();
                UConstants.REPORT_LEVEL = result.getData().getUp_level();
                // These assignments overwrite the UConstants values globally, so any later reader,
                // such as the floating window code, sees the server's values from this call
                // onward.
                UConstants.URL_WINDOW_LOGO = result.getData().getG();
                // The window is shown for any value of getL() except "0", for example "1" or "2".
                // Because equals is called on the returned value, a null there throws inside
                // onSuccess.
                UConstants.SHOW_WINDOW = !result.getData().getL().equals("0");
                UConstants.CERT = result.getData().getS();
                // The literal is on the left, so a null autologin value gives false instead of
                // throwing. Only the exact string "1" turns NORMAL on.
                UConstants.NORMAL = "1".equals(result.getData().getAutologin());
                // initOAID runs last and only in onSuccess. If the settings request fails, this
                // method never initialises the OAID, and activite and login read UConstants.OAID
                // as it stands at that moment.
                UConstants.initOAID(mContext);
            }
        });
    }

    /**
     * 获取公告
     */
    public void getAnnouncement(ValnonorCallback<AnnouncementResult> callback) {
        // The same UConstants values go under different short keys from one endpoint to the next
        // (here the game id is "c" and the agent id is "b"). Keys must match the endpoint, not the
        // other methods.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("c", UConstants.GAME_ID);
        paramsMap.put("b", UConstants.AGENT_ID);
        paramsMap.put("z", UConstants.USERNAME);
        paramsMap.put("sid", UConstants.SERVER_ID);
        NetUtil.getInstance().requestEncrypt("Sdkmsg/getmsg", paramsMap, callback);
    }

    /**
     * SDK悬浮窗数据
     */
    public void getWindowData(final ValnonorCallback<WindowResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        // login_device is the fixed string "2" here and in reportSupUsername; no method in this
        // class sends any other value.
        paramsMap.put("login_device", "2");
        NetUtil.getInstance().request("home/index", paramsMap, callback);
    }

    /**
     * 优惠券列表
     */
    public void getCouponList(ValnonorCallback<CouponListResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        // The coupon and my-coupon lists send type "an", while the schedule, trade and gift lists
        // send "android". Each literal belongs to its own endpoint.
        paramsMap.put("type", "an");
        paramsMap.put("appid", UConstants.APP_ID);
        NetUtil.getInstance().request("Sdkdetail/couponlists", paramsMap, callback);
    }

    /**
     * 开服列表
     */
    public void getScheduleList(int page, int is_display, ValnonorCallback<ScheduleResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("type", "android");
        paramsMap.put("appid", UConstants.APP_ID);
        // Both ints are boxed into the Object map, and page goes under "pagecode", as in the other
        // paged lists.
        paramsMap.put("is_display", is_display);
        paramsMap.put("pagecode", page);
        NetUtil.getInstance().request("Server/lists", paramsMap, callback);
    }

    /**
     * 交易列表
     */
    public void getTradeList(int page, ValnonorCallback<TradeResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("type", "android");
        paramsMap.put("appid", UConstants.APP_ID);
        paramsMap.put("pagecode", page);
        NetUtil.getInstance().request("Transaction/lists", paramsMap, callback);
    }

    /**
     * 礼包列表
     *
     * @param callback
     */
    public void getGiftList(int page, ValnonorCallback<GiftResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("type", "android");
        paramsMap.put("appid", UConstants.APP_ID);
        paramsMap.put("pagecode", page);
        NetUtil.getInstance().request("Card/lists", paramsMap, callback);
    }

    /**
     * 小号列表
     *
     * @param callback
     */
    public void getSupList(ValnonorCallback<SupListResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        // getSupList and addSupUsername send the same four keys; addSupUsername adds "x" with the
        // new sub-account name, and both replies are read as SupListResult.
        paramsMap.put("z", UConstants.USERNAME);
        paramsMap.put("c", UConstants.GAME_ID);
        paramsMap.put("e", UConstants.AGENT_ID);
        paramsMap.put("f", UConstants.APP_ID);
        NetUtil.getInstance().requestEncrypt("login/xiaohao", paramsMap, callback);
    }

    /**
     * 添加小号
     *
     * @param callback
     */
    public void addSupUsername(String xiaohao, ValnonorCallback<SupListResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.USERNAME);
        paramsMap.put("c", UConstants.GAME_ID);
        paramsMap.put("e", UConstants.AGENT_ID);
        paramsMap.put("f", UConstants.APP_ID);
        paramsMap.put("x", xiaohao);
        NetUtil.getInstance().requestEncrypt("login/addxiaohao", paramsMap, callback);
    }

    /**
     * 编辑小号
     *
     * @param callback
     */
    public void editSupUsername(String nickName, String xiaohao, ValnonorCallback<BaseResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        // Unlike the other requestEncrypt calls in the sub-account group, this one uses long key
        // names and the "sdkhome" path. The keys belong to that endpoint.
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("appid", UConstants.APP_ID);
        paramsMap.put("xiaohao", xiaohao);
        paramsMap.put("nickname", nickName);
        NetUtil.getInstance().requestEncrypt("sdkhome/editxiaohao", paramsMap, callback);
    }

    /**
     * 上报小号
     *
     * @param callback
     */
    public void reportSupUsername(ValnonorCallback<BaseResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("xh", UConstants.SUB_USERNAME);//选中的小号
        paramsMap.put("login_device", "2");
        // Sent through plain request. The sub-account must already be stored in
        // UConstants.SUB_USERNAME, since it is read here rather than passed in.
        NetUtil.getInstance().request("index/adddllog", paramsMap, callback);
    }

    /**
     * 获取攻略列表
     */
    public void getStrategy(int page, int gname, ValnonorCallback<StrategyResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("pagecode", page);
        // The int parameter gname is sent under the key "num", as it stands.
        paramsMap.put("num", gname);
        NetUtil.getInstance().request("News/lists", paramsMap, callback);
    }

    /**
     * 我的消息
     */
    public void getMessages(int page, ValnonorCallback<MessageResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        // This endpoint takes the agent id under "channel" instead of "cpsId".
        paramsMap.put("channel", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("pagecode", page);
        NetUtil.getInstance().request("Mynews/listnews", paramsMap, callback);
    }

    /**
     * 用户名登陆
     *
     * @param username
     * @param pwd_pht
     * @param callback
     */
    public void login(Context context, boolean isAto, String username, String pwd_pht, ValnonorCallback<LoginResult> callback) {
        // Sends the credentials together with a device snapshot from UConstants.DEVICE_INFO.
        // DEVICE_INFO must be filled before this call, because its fields are read directly.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", username);//手机号或用户名
        paramsMap.put("b", pwd_pht);//密码或验证码
        // Stays 2 for both branches; only the endpoint path and the "i" value change with isAto.
        paramsMap.put("c", 2);//1=验证码登录,2=密码登录
        paramsMap.put("d", UConstants.GAME_ID);//游戏id
        paramsMap.put("e", UConstants.OAID);//安卓手机oaid或mac
        paramsMap.put("f", UConstants.AGENT_ID);//渠道id（cps推广渠道）
        paramsMap.put("x", UConstants.APP_ID);//游戏id
        paramsMap.put("h", UConstants.DEVICE_INFO.deviceinfo);//设备id
        // With isAto false, "i" is an empty string and the request goes to login/dologin. With
        // isAto true, pwd_pht is sent both as "b" and as "i", and the request goes to
        // login/dologin_yzm.
        paramsMap.put("i", !isAto ? "" : pwd_pht);//自动登录token
        paramsMap.put("vs", Util.getAppVersionCode(context));//vs=版本号
        paramsMap.put("sid", UConstants.SERVER_ID);//sid=区服id
        paramsMap.put("o", UConstants.DEVICE_INFO.dpi);//o=屏幕分辨率
        paramsMap.put("p", UConstants.DEVICE_INFO.devicename);
        paramsMap.put("q", UConstants.DEVICE_INFO.net_type);
        paramsMap.put("r", UConstants.DEVICE_INFO.ProvidersName);
        // "s" repeats the deviceinfo value already sent as "h".
        paramsMap.put("s", UConstants.DEVICE_INFO.deviceinfo);
        // Sent as the string "1" when IsPhoneTool reports an emulator, otherwise "0".
        paramsMap.put("si", IsPhoneTool.isEmulator() ? "1" : "0");
        try {
            // Reads a JSON string kept in SharedPreferences under "logout_time". For a stored
            // value with username "abc" and time 99, the request gains t=abc and u=99.
            String logout_time = Util.getSP(context, "logout_time");
            if (!TextUtils.isEmpty(logout_time)) {
                JSONObject object = new JSONObject(logout_time);
                paramsMap.put("t", object.get("username"));
                paramsMap.put("u", object.get("time"));
            }
            // Removal follows a successful parse or an empty value, so the saved logout record
            // goes with only one login. If parsing throws JSONException, the catch skips both the
            // extra keys and the removal, and the request is still sent.
            Util.removeSP(context, "logout_time");
        } catch (JSONException e) {

        }
        // The path is chosen by the same isAto flag that fills "i", so both change together.
        NetUtil.getInstance().requestEncrypt(isAto ? "login/dologin_yzm" : "login/dologin", paramsMap, callback);
    }

    /**
     * 注册
     *
     * @param username
     * @param pwd_pht
     * @param callback
     */
    public void register(String username, String pwd_pht, ValnonorCallback<Result> callback) {
        // Shares the key layout of login for z, b, c, d, e, f, x and h, but sends no device
        // details beyond deviceinfo and no logout record.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", username);//账号
        paramsMap.put("b", pwd_pht);//密码
        paramsMap.put("c", 2);//注册类型1=验证码注册，2=密码注册
        paramsMap.put("d", UConstants.GAME_ID);//游戏id
        paramsMap.put("e", UConstants.OAID);//安卓手机oaid或mac
        paramsMap.put("f", UConstants.AGENT_ID);//渠道id（cps推广渠道）
        paramsMap.put("x", UConstants.APP_ID);//游戏id
        paramsMap.put("h", UConstants.DEVICE_INFO.deviceinfo);//设备id
        NetUtil.getInstance().requestEncrypt("login/register", paramsMap, callback);
    }

    /**
     * 获取自动生成用户名
     *
     * @param callback
     */
    public void getAutoName(ValnonorCallback<Result> callback) {
        // Sends only the app id; the generated name comes back in the caller's Result.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.APP_ID);//游戏id
        NetUtil.getInstance().requestEncrypt("login/oneRegister", paramsMap, callback);
    }

    /**
     * 获取手机验证码
     *
     * @param phone
     * @param callback
     */
    public void getCode(String phone, ValnonorCallback<Result> callback) {
        // getCode and getBindCode post to the same login/yzm path; only "c" differs (6 here, 4 for
        // binding), so that value selects the code's purpose.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("b", phone);//手机号
        paramsMap.put("z", UConstants.APP_ID);//游戏id
        paramsMap.put("c", 6);//6:登录
        NetUtil.getInstance().requestEncrypt("login/yzm", paramsMap, callback);
    }

    /**
     * 获取手机验证码
     *
     * @param callback
     */
    public void getCode2(String phone, ValnonorCallback<BaseResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        // Unlike getCode, this goes through plain request to Sdkhome/yzm, with the phone under
        // "sj" and a fixed type of 5.
        paramsMap.put("type", 5);
        paramsMap.put("sj", phone);
        paramsMap.put("c", 6);
        NetUtil.getInstance().request("Sdkhome/yzm", paramsMap, callback);
    }

    /**
     * 提交实名认证
     *
     * @param truename
     * @param papers
     * @param papersNum
     * @param callback
     */
    public void auth(String truename, String papers, String papersNum, ValnonorCallback<Result> callback) {
        // Sent through requestEncrypt, with the game id under "g" and no user name key; the third
        // argument travels as "id".
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("i", truename);//真实姓名
        paramsMap.put("r", papers);//身份证
        paramsMap.put("id", papersNum);//用户id
        paramsMap.put("g", UConstants.GAME_ID);//游戏id
        NetUtil.getInstance().requestEncrypt("Login/idcheck", paramsMap, callback);
    }

    /**
     * 上报角色信息
     *
     * @param roleInfo
     */
    public void reportRole(RoleInfo roleInfo) {
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("z", UConstants.USERNAME);//用户名
        paramsMap.put("b", UConstants.GAME_ID);//游戏id
        paramsMap.put("i", UConstants.APP_ID);//游戏id
        paramsMap.put("xh", UConstants.SUB_USERNAME);//小号
        paramsMap.put("c", roleInfo.getId());//角色id
        paramsMap.put("d", roleInfo.getName());//角色名称
        paramsMap.put("e", roleInfo.getLevel());//角色等级
        paramsMap.put("f", roleInfo.getServerId());//服id
        paramsMap.put("x", roleInfo.getServerName());//服名
        // A null ext becomes an empty string instead of "null"; otherwise its toString() is sent.
        paramsMap.put("h", roleInfo.getExt() == null ? "" : roleInfo.getExt().toString());//扩展信息
        // The reply is taken as a raw String and only logged. Callers of reportRole get no result,
        // and a failure shows up only as the exception's localized message in the log.
        NetUtil.getInstance().requestEncrypt("user/setRole", paramsMap, new ValnonorCallback<String>() {
            @Override
            public void onFail(Exception err) {
                Logger.msg(err.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String result) {
                Logger.msg(result);
            }
        });
    }

    /**
     * 上报游戏在线情况
     *
     * @param callback
     */
    public void reportOnline(ValnonorCallback<Result> callback) {
        // Sends only the current user name and game id. What counts as online is left to the
        // caller, which decides when to call this.
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("n", UConstants.USERNAME);//当前用户名
        paramsMap.put("g", UConstants.GAME_ID);//游戏id
        NetUtil.getInstance().requestEncrypt("login/setTime", paramsMap, callback);
    }

    /**
     * 获取支付方式
     *
     * @param money
     * @param callback
     */
    public void getPayWay(String money, ValnonorCallback<PayWayResult> callback) {
        // The amount is passed as a String and sent unchanged, so any formatting, such as "6" or
        // "6.00", reaches the server as given.
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("z", UConstants.APP_ID);
        paramsMap.put("zz", UConstants.USERNAME);//用户名
        paramsMap.put("b", UConstants.GAME_ID);//游戏id
        paramsMap.put("bb", UConstants.AGENT_ID);//代理id
        paramsMap.put("money", money);//金额
        NetUtil.getInstance().requestEncrypt("Pay/getPayWay", paramsMap, callback);
    }

    /**
     * 没有优惠券 则 计算 充子币金额
     *
     * @param money
     * @param type
     * @param callback
     */
    public void calculateCouponMoney(String money, String type, int coupon_id, ValnonorCallback<CalculateResult> callback) {
        // The coupon id goes under "cid", as in pay and receiveCoupon, and the payment type under
        // "p".
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("z", money);
        paramsMap.put("c", UConstants.USERNAME);
        paramsMap.put("f", UConstants.GAME_ID);
        paramsMap.put("os", "an");
        paramsMap.put("j", UConstants.APP_ID);
        paramsMap.put("p", type);
        paramsMap.put("cid", coupon_id);
        NetUtil.getInstance().requestEncrypt("pay/pre_pay", paramsMap, callback);
    }

    /**
     * 领取优惠券
     *
     * @param coupon_id
     * @param callback
     */
    public void receiveCoupon(int coupon_id, ValnonorCallback<BaseResult> callback) {
        // Only the user name and coupon id are sent; the game and agent ids are not part of this
        // request.
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cid", coupon_id);
        NetUtil.getInstance().requestEncrypt("Sdkdetail/getcoupon", paramsMap, callback);
    }

    /**
     * 领取礼包
     *
     * @param giftId
     * @param callback
     */
    public void receiveGift(int giftId, ValnonorCallback<AbcResult> callback) {
        // The gift id is sent under "cardid" to the Card/receive path, and the reply is read as
        // AbcResult.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cardid", giftId);
        NetUtil.getInstance().requestEncrypt("Card/receive", paramsMap, callback);
    }

    /**
     * 获取支付优惠券
     *
     * @param mm
     * @param callback
     */
    public void getPayCoupon(String mm, ValnonorCallback<String> callback) {
        // The reply is handed back as a raw String, so the caller parses the coupon data itself.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.USERNAME);//用户名
        paramsMap.put("e", UConstants.GAME_ID);//游戏id
        paramsMap.put("b", UConstants.APP_ID);
        paramsMap.put("f", UConstants.AGENT_ID);//代理id
        paramsMap.put("mm", mm);
        NetUtil.getInstance().requestEncrypt("pay/getcoupons", paramsMap, callback);
    }

    /**
     * 我的优惠劵列表
     *
     * @param page
     * @param callback
     */
    public void getMyCouponList(int page, ValnonorCallback<MyCouponResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("username", UConstants.USERNAME);
        paramsMap.put("cpsId", UConstants.AGENT_ID);
        paramsMap.put("gid", UConstants.GAME_ID);
        paramsMap.put("type", "an");
        paramsMap.put("appid", UConstants.APP_ID);
        // status is fixed at 1, so this call asks for a single status of coupon; changing the list
        // means changing this literal.
        paramsMap.put("status", 1);
        paramsMap.put("pagecode", page);
        NetUtil.getInstance().request("Sdkhome/mycoupon", paramsMap, callback);
    }

    /**
     * 支付
     *
     * @param order_no
     * @param out_code
     * @param callback
     */
    public void pay(String order_no, OrderInfo mOrderInfo, String out_code, String notify_url, int coupon_id, ValnonorCallback<WxPayResult> callback) {
        // Role, server, product and price fields come from mOrderInfo, so a null OrderInfo throws
        // before any request is built. Order number, pay channel and notify address are passed in
        // separately.
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("z", order_no);
        paramsMap.put("b", out_code);//支付渠道
        paramsMap.put("f", UConstants.USERNAME);//登录用户名
        paramsMap.put("x", mOrderInfo.getRoleId());//角色ID
        paramsMap.put("h", mOrderInfo.getServerId());//服务器ID
        paramsMap.put("j", UConstants.GAME_ID);//游戏id
        paramsMap.put("os", "an");
        // The sub-account is read from UConstants at call time, so it must be set (as in
        // reportSupUsername) before paying if the order should be tied to it.
        paramsMap.put("tr", UConstants.SUB_USERNAME);//小号用户名
        paramsMap.put("xx", notify_url);//回调地址(通知地址)
        paramsMap.put("c", UConstants.OAID);
        paramsMap.put("d", UConstants.APP_ID);
        paramsMap.put("e", UConstants.AGENT_ID);
        paramsMap.put("k", mOrderInfo.getProductName());//产品名称
        paramsMap.put("l", mOrderInfo.getProductDesc());//产品描述
        paramsMap.put("y", mOrderInfo.getAttach());////商户指定透传参数（回调扩展参数）
        // Sent as whatever getPrice() returns; the inline comment gives the unit as yuan.
        paramsMap.put("p", mOrderInfo.getPrice());//产品金额 单位元
        paramsMap.put("cid", coupon_id);//优惠券id
        NetUtil.getInstance().requestEncrypt("Unipay/pay", paramsMap, callback);
    }

    /**
     * 冲平台币
     *
     * @param payType
     * @param money
     * @param callback
     */
    public void payForPtb(String payType, String money, ValnonorCallback<Result> callback) {
        // Builds a platform-currency top-up order on the client side and posts it to a
        // pay-channel-specific path.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", payType);//支付渠道
        paramsMap.put("b", money);//金额
        paramsMap.put("c", UConstants.USERNAME);//用户名
        paramsMap.put("os", "an");//系统类型
        // The order number is "ptb" followed by the current epoch milliseconds; at 1234 ms it
        // would be "ptb1234". Two calls in the same millisecond give the same number.
        paramsMap.put("x", "ptb" + System.currentTimeMillis());//订单号
        paramsMap.put("h", UConstants.OAID);
        paramsMap.put("j", UConstants.APP_ID);//游戏id
        paramsMap.put("k", UConstants.AGENT_ID);
        paramsMap.put("e", UConstants.SERVER_ID);
        // The product name appends "0平台币" to the amount as text, so a money value of "10" gives
        // "100平台币", a tenfold figure formed by string concatenation, not arithmetic.
        paramsMap.put("l", money + "0平台币");//产品名称
        paramsMap.put("g", UConstants.GAME_ID);
        String s = "";
        // Only the exact string "zfb" selects the Alipay path; any other value, including an
        // unknown one, goes to Wxpay/wxpay. A null payType throws here, after the map is built.
        if (payType.equals("zfb")) {
            s = "Alipay/alipay";
        } else {
            s = "Wxpay/wxpay";
        }
        NetUtil.getInstance().requestEncrypt(s, paramsMap, callback);
    }

    /**
     * 查询支付
     *
     * @param order_no
     * @param callback
     */
    public void checkOrder(String order_no, ValnonorCallback<Result> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        // Sends only the order number; the pay result is reported through the caller's Result.
        paramsMap.put("z", order_no);
        NetUtil.getInstance().requestEncrypt("pay/getSuccess", paramsMap, callback);
    }

    /**
     * 绑定手机
     */
    public void bindPhone(String phone, String bind_code, ValnonorCallback<BaseResult> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        // The verification code is sent as "yzm" together with the phone and the current user
        // name; the code comes from getBindCode.
        paramsMap.put("yzm", bind_code);
        paramsMap.put("phone", phone);
        paramsMap.put("username", UConstants.USERNAME);
        NetUtil.getInstance().requestEncrypt("user/phoneBinding", paramsMap, callback);
    }

    /**
     * 获取绑定手机验证码
     *
     * @param phone
     * @param callback
     */
    public void getBindCode(String phone, ValnonorCallback<Result> callback) {
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("b", phone);//手机号
        paramsMap.put("z", UConstants.APP_ID);//游戏id
        // The same path as getCode; the value 4 instead of 6 is what marks this code as one for
        // phone binding.
        paramsMap.put("c", 4);//4:绑定手机
        NetUtil.getInstance().requestEncrypt("login/yzm", paramsMap, callback);
    }

    /**
     * 上报订单
     *
     * @param order_no 订单号
     */
    public void report(final String order_no) {
        Map<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("z", order_no); //订单号
        // Fire-and-forget: the reply is a raw String that is never parsed, and both outcomes only
        // log.
        NetUtil.getInstance().requestEncrypt("pay/orderReport", paramsMap, new ValnonorCallback<String>() {
            @Override
            public void onFail(Exception err) {
                Logger.msg("上报失败" + err.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String jsonData) {
                // order_no is final so the anonymous callback can capture it and log which order
                // the report was for.
                Logger.msg("上报" + order_no);
            }
        });
    }

    /**
     * 重置密码
     *
     * @param sj
     * @param pwd
     * @param yzm
     */
    public void resetPassword(String sj, String pwd, String yzm, ValnonorCallback<BaseResult> callback) {
        // No user name is sent; the account is identified by the phone and checked against the
        // verification code.
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("yzm", yzm);
        paramsMap.put("phone", sj);
        paramsMap.put("password", pwd);
        NetUtil.getInstance().requestEncrypt("Sdkhome/forgetpassword", paramsMap, callback);
    }

    /**
     * 申请注销
     *
     * @param pwd
     * @param callback
     */
    public void submitCancellation(String pwd, ValnonorCallback<BaseResult> callback) {
        // Sends the current user name with the given password, and the OAID under the key "imei".
        Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("z", UConstants.USERNAME);
        paramsMap.put("b", pwd);
        paramsMap.put("i", UConstants.APP_ID);
        paramsMap.put("imei", UConstants.OAID);
        NetUtil.getInstance().requestEncrypt("User/userdisable", paramsMap, callback);
    }

}
