// Stand-in for the SDK's account and payment platform (sign-in and billing, not rebuilt): the
// platform's in-memory state and what each endpoint does with it.
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, codes, sub-accounts, coupons, gifts and orders, kept in memory; the seed rows come from
 * seed.json beside this class. Every endpoint method takes the request's keys and values and returns
 * the reply as maps and lists for Gson. All methods lock the state.
 */
class PlatformState {

    private static final BigDecimal TEN = BigDecimal.TEN;
    private static final String DIGITS = "0123456789";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final JsonObject seed;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final String signKey;

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** phone + "|" + purpose -> the code waiting to be used. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** phone -> the last code sent to it, used or not. */
    private final Map<String, String> inbox = new HashMap<String, String>();
    /** box token -> username. */
    private final Map<String, String> boxTokens = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<UserCoupon> userCoupons = new ArrayList<UserCoupon>();
    /** gift id + "|" + username -> claimed code. */
    private final Map<String, String> giftCodes = new HashMap<String, String>();
    private final Map<Integer, Integer> giftClaims = new HashMap<Integer, Integer>();
    private final Set<String> activatedDevices = new HashSet<String>();
    private final List<String[]> logouts = new ArrayList<String[]>();
    private int nextUserCouponId = 1;

    static class Account {
        final String username;
        String password;
        String phone;
        String realName;
        String idNumber;
        final List<Sub> subs = new ArrayList<Sub>();
        String currentSub;
        String lastLoginTime;
        String lastDevice;
        int logins;
        long lastOnline;
        int onlineReports;
        long cancellationRequested;
        final Map<String, String[]> roles = new LinkedHashMap<String, String[]>();

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }

        boolean verified() {
            return idNumber != null;
        }

        Sub sub(String username) {
            for (Sub s : subs) {
                if (s.username.equals(username)) return s;
            }
            return null;
        }
    }

    static class Sub {
        final String username;
        String nickname;

        Sub(String username, String nickname) {
            this.username = username;
            this.nickname = nickname;
        }
    }

    static class UserCoupon {
        final int id;
        final int cid;
        final String username;

        UserCoupon(int id, int cid, String username) {
            this.id = id;
            this.cid = cid;
            this.username = username;
        }
    }

    PlatformState(String baseUrl) {
        this.baseUrl = baseUrl;
        this.seed = loadSeed();
        this.signKey = randomString(DIGITS + "abcdef", 32);
    }

    private static JsonObject loadSeed() {
        InputStream in = PlatformState.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("stub/platform/seed.json is not on the class path");
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- calls for tests

    synchronized Order order(String number) {
        return orders.get(number);
    }

    synchronized String lastCode(String phone) {
        return inbox.get(phone);
    }

    synchronized String boxToken(String username) {
        if (!accounts.containsKey(username)) throw new IllegalArgumentException("no account " + username);
        String token = randomString(DIGITS + "abcdef", 32);
        boxTokens.put(token, username);
        return token;
    }

    synchronized List<String> logoutTimes(String username) {
        List<String> times = new ArrayList<String>();
        for (String[] record : logouts) {
            if (record[0].equals(username)) times.add(record[1]);
        }
        return times;
    }

    // ---------------------------------------------------------------- accounts

    synchronized Map<String, Object> register(Map<String, String> p) {
        String username = p.get("z");
        String password = p.get("b");
        String error = checkUsername(username);
        if (error == null) error = checkPassword(password);
        if (error == null && accounts.containsKey(username)) error = "该账号已被注册";
        if (error != null) return map("z", 0, "b", "", "d", error);
        newAccount(username, password, null);
        return map("z", 1, "b", username, "d", "注册成功");
    }

    synchronized Map<String, Object> oneRegister(Map<String, String> p) {
        return map("z", 1, "b", freeUsername(), "d", "获取成功");
    }

    synchronized Map<String, Object> login(Map<String, String> p) {
        recordLogout(p);
        String name = p.get("z");
        String password = p.get("b");
        if (name.isEmpty()) return loginFailure("请输入账号");
        Account account = accounts.get(name);
        if (account == null) account = accountByPhone(name);
        if (account == null) return loginFailure("账号不存在");
        if (password.isEmpty()) return loginFailure("请输入密码");
        if (!account.password.equals(password)) return loginFailure("密码错误");
        return loginSuccess(account, p);
    }

    /** Code login (z = phone, b = code) or box token login (z = username, b = token). */
    synchronized Map<String, Object> loginByCode(Map<String, String> p) {
        recordLogout(p);
        String name = p.get("z");
        String secret = p.get("b").isEmpty() ? p.get("i") : p.get("b");
        if (name.isEmpty()) return loginFailure("请输入手机号");
        if (secret.isEmpty()) return loginFailure("请输入验证码");
        if (name.equals(boxTokens.get(secret))) {
            boxTokens.remove(secret);
            Account account = accounts.get(name);
            if (account == null) return loginFailure("账号不存在");
            return loginSuccess(account, p);
        }
        if (!isPhone(name)) return loginFailure("登录凭证无效，请重新登录");
        if (!useCode(name, "login", secret)) return loginFailure("验证码错误");
        Account account = accountByPhone(name);
        if (account == null) account = newAccount(freeUsername(), randomString(DIGITS, 8), name);
        return loginSuccess(account, p);
    }

    private Map<String, Object> loginSuccess(Account account, Map<String, String> p) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        account.lastLoginTime = time;
        account.lastDevice = p.get("h");
        account.logins++;
        return map("z", 1, "b", account.username, "c", account.password, "e", time,
                "d", md5(account.username + "|" + time + "|" + signKey),
                "rz", account.verified() ? "1" : "0", "x", "登录成功");
    }

    private static Map<String, Object> loginFailure(String message) {
        return map("z", 0, "x", message);
    }

    private void recordLogout(Map<String, String> p) {
        if (!p.get("t").isEmpty()) logouts.add(new String[]{p.get("t"), p.get("u")});
    }

    /** login/yzm: c = 6 login, c = 4 bind. The message goes in both b and d. */
    synchronized Map<String, Object> loginCode(Map<String, String> p) {
        String phone = p.get("b");
        String c = p.get("c");
        String message;
        int status = 0;
        if (!isPhone(phone)) {
            message = "请输入正确的手机号";
        } else if ("6".equals(c)) {
            sendCode(phone, "login");
            status = 1;
            message = "验证码已发送";
        } else if ("4".equals(c)) {
            if (accountByPhone(phone) != null) {
                message = "该手机号已被绑定";
            } else {
                sendCode(phone, "bind");
                status = 1;
                message = "验证码已发送";
            }
        } else {
            message = "参数错误";
        }
        return map("z", status, "b", message, "d", message);
    }

    /** Sdkhome/yzm: a code to reset the password of the account bound to phone sj. */
    synchronized Map<String, Object> resetCode(Map<String, String> p) {
        String phone = p.get("sj");
        if (!isPhone(phone)) return base(0, "请输入正确的手机号");
        if (accountByPhone(phone) == null) return base(0, "该手机号未绑定账号");
        sendCode(phone, "reset");
        return base(1, "验证码已发送");
    }

    synchronized Map<String, Object> resetPassword(Map<String, String> p) {
        String phone = p.get("phone");
        String code = p.get("yzm");
        String password = p.get("password");
        if (!isPhone(phone)) return base(0, "请输入正确的手机号");
        Account account = accountByPhone(phone);
        if (account == null) return base(0, "该手机号未绑定账号");
        if (code.isEmpty()) return base(0, "请输入验证码");
        String error = checkPassword(password);
        if (error != null) return base(0, error);
        if (!useCode(phone, "reset", code)) return base(0, "验证码错误");
        account.password = password;
        return base(1, "密码修改成功");
    }

    synchronized Map<String, Object> bindPhone(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        String phone = p.get("phone");
        String code = p.get("yzm");
        if (account == null) return base(0, "用户不存在");
        if (account.phone != null) return base(0, "已绑定手机");
        if (!isPhone(phone)) return base(0, "请输入正确的手机号");
        if (accountByPhone(phone) != null) return base(0, "该手机号已被绑定");
        if (code.isEmpty()) return base(0, "请输入验证码");
        if (!useCode(phone, "bind", code)) return base(0, "验证码错误");
        account.phone = phone;
        return base(1, "绑定成功");
    }

    /** Login/idcheck: i = username, r = real name, id = id number. */
    synchronized Map<String, Object> realName(Map<String, String> p) {
        Account account = accounts.get(p.get("i"));
        String name = p.get("r").trim();
        String id = p.get("id").trim().toUpperCase();
        String message = null;
        if (account == null) message = "用户不存在";
        else if (name.isEmpty()) message = "请输入真实姓名";
        else if (name.length() < 2 || name.length() > 30 || name.matches(".*[0-9].*")) message = "姓名格式不正确";
        else if (id.isEmpty()) message = "请输入身份证号码";
        else if (!validIdNumber(id)) message = "身份证号码格式不正确";
        if (message != null) return map("z", 0, "b", message);
        account.realName = name;
        account.idNumber = id;
        return map("z", 1, "b", "实名认证成功");
    }

    synchronized Map<String, Object> cancelAccount(Map<String, String> p) {
        Account account = accounts.get(p.get("z"));
        if (account == null) return base(0, "用户不存在");
        if (p.get("b").isEmpty()) return base(0, "请输入密码");
        if (!account.password.equals(p.get("b"))) return base(0, "密码错误");
        if (account.cancellationRequested != 0) return base(0, "已提交过注销申请，请等待审核");
        account.cancellationRequested = System.currentTimeMillis();
        return base(1, "注销申请已提交");
    }

    // ---------------------------------------------------------------- sub-accounts

    synchronized Map<String, Object> subList(Map<String, String> p) {
        Account account = accounts.get(p.get("z"));
        if (account == null) return map("a", 0, "b", "用户不存在", "data", new ArrayList<Object>());
        return map("a", 1, "b", "获取成功", "data", subRows(account));
    }

    synchronized Map<String, Object> addSub(Map<String, String> p) {
        Account account = accounts.get(p.get("z"));
        if (account == null) return map("a", 0, "b", "用户不存在", "data", new ArrayList<Object>());
        if (account.subs.size() >= 10) return map("a", 0, "b", "小号数量已达上限", "data", subRows(account));
        addSub(account, p.get("x").trim());
        return map("a", 1, "b", "添加成功", "data", subRows(account));
    }

    synchronized Map<String, Object> editSub(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return base(0, "用户不存在");
        Sub sub = account.sub(p.get("xiaohao"));
        if (sub == null) return base(0, "小号不存在");
        String nickname = p.get("nickname").trim();
        if (nickname.isEmpty()) return base(0, "请输入小号名称");
        if (nickname.length() > 16) return base(0, "小号名称不能超过16个字");
        sub.nickname = nickname;
        return base(1, "修改成功");
    }

    /** index/adddllog: the sub-account chosen at login. */
    synchronized Map<String, Object> chooseSub(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return base(0, "用户不存在");
        if (account.sub(p.get("xh")) == null) return base(0, "小号不存在");
        account.currentSub = p.get("xh");
        return base(1, "登录成功");
    }

    private List<Object> subRows(Account account) {
        List<Object> rows = new ArrayList<Object>();
        for (Sub s : account.subs) rows.add(map("username", s.username, "nickname", s.nickname));
        return rows;
    }

    private void addSub(Account account, String nickname) {
        int n = account.subs.size() + 1;
        if (nickname.isEmpty()) nickname = seedString(seed.getAsJsonObject("account"), "sub_nickname") + n;
        account.subs.add(new Sub(account.username + "_" + n, nickname));
    }

    // ---------------------------------------------------------------- settings and reports

    synchronized Map<String, Object> settings(Map<String, String> p) {
        JsonObject s = seed.getAsJsonObject("settings");
        List<Object> reportless = new ArrayList<Object>();
        for (JsonElement e : s.getAsJsonArray("up_money_array")) reportless.add(e.getAsDouble());
        Map<String, Object> data = map("autologin", seedString(s, "autologin"), "f", seedString(s, "f"),
                "g", baseUrl + "img/logo.png", "l", seedString(s, "l"), "s", seedString(s, "s"),
                "up_level", s.get("up_level").getAsDouble(), "up_money", s.get("up_money").getAsDouble(),
                "up_money_array", reportless);
        return map("a", 1, "data", data);
    }

    synchronized Map<String, Object> activate(Map<String, String> p) {
        String device = p.get("e");
        if (device.isEmpty()) return map("code", 0, "msg", "缺少设备标识");
        boolean first = activatedDevices.add(p.get("z") + "|" + device);
        return map("code", 1, "msg", first ? "激活成功" : "设备已激活");
    }

    synchronized Map<String, Object> reportRole(Map<String, String> p) {
        Account account = accounts.get(p.get("z"));
        if (account == null) return base(0, "用户不存在");
        String sub = p.get("xh");
        if (!sub.isEmpty() && account.sub(sub) == null) return base(0, "小号不存在");
        if (p.get("c").isEmpty()) return base(0, "缺少角色id");
        account.roles.put(sub + "|" + p.get("c"), new String[]{sub, p.get("c"), p.get("d"), p.get("e"),
                p.get("f"), p.get("x"), p.get("h")});
        return base(1, "上报成功");
    }

    synchronized Map<String, Object> reportOnline(Map<String, String> p) {
        Account account = accounts.get(p.get("n"));
        if (account == null) return map("z", 0, "b", "用户不存在");
        account.lastOnline = System.currentTimeMillis();
        account.onlineReports++;
        return map("z", 1, "b", "上报成功", "c", String.valueOf(account.onlineReports));
    }

    synchronized Map<String, Object> announcement(Map<String, String> p) {
        String text = seedString(seed, "announcement");
        if (text.isEmpty()) return map("a", 0, "b", "暂无公告");
        return map("a", 1, "b", text);
    }

    // ---------------------------------------------------------------- user centre

    synchronized Map<String, Object> userCentre(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return map("a", "0", "b", "用户不存在");
        Map<String, Object> uinfo = map("money", plain(coins(account)), "id_card", account.verified() ? "1" : "0",
                "mobile", account.phone != null ? "1" : "0",
                "avatar", baseUrl + "img/avatar/" + account.username + ".png", "nicename", account.username);
        JsonObject g = seed.getAsJsonObject("ginfo");
        Map<String, Object> ginfo = map("gamename", seedString(g, "gamename"), "gid", g.get("gid").getAsInt(),
                "fanli", seedString(g, "fanli"), "content_copy", seedString(g, "content_copy") + baseUrl + "page/invite",
                "qun", seedString(g, "qun"), "p", g.get("p").getAsInt(), "u", g.get("u").getAsInt());
        List<Object> posts = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject row = e.getAsJsonObject();
            posts.add(map("t_title", seedString(row, "t_title"), "t_desc", seedString(row, "t_desc"),
                    "url", baseUrl + "page/notice?id=" + row.get("id").getAsInt()));
        }
        return map("a", "1", "b", "获取成功", "c", map("uinfo", uinfo, "ginfo", ginfo, "posts", posts));
    }

    // ---------------------------------------------------------------- coupons

    synchronized Map<String, Object> claimableCoupons(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return map("a", 0, "b", "用户不存在");
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (claimed(account.username, c.get("cid").getAsInt()) == null) rows.add(couponRow(c, 0, 1));
        }
        return map("a", 1, "b", "获取成功", "c", map("data", rows));
    }

    synchronized Map<String, Object> claimCoupon(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return base(0, "用户不存在");
        int cid = toInt(p.get("cid"), -1);
        if (coupon(cid) == null) return base(0, "抵扣券不存在");
        if (claimed(account.username, cid) != null) return base(0, "已领取过该抵扣券");
        userCoupons.add(new UserCoupon(nextUserCouponId++, cid, account.username));
        return base(1, "领取成功");
    }

    /** pay/getcoupons: the user's unspent coupons, usable (av 1) when the price reaches pay_money. */
    synchronized Map<String, Object> payCoupons(Map<String, String> p) {
        Account account = accounts.get(p.get("z"));
        if (account == null) return map("code", 0, "msg", "用户不存在");
        BigDecimal price = money(p.get("mm"));
        if (price == null) return map("code", 0, "msg", "金额错误");
        List<Object> rows = new ArrayList<Object>();
        for (UserCoupon uc : userCoupons) {
            if (!uc.username.equals(account.username) || spent(uc)) continue;
            JsonObject c = coupon(uc.cid);
            boolean usable = price.compareTo(new BigDecimal(seedString(c, "pay_money"))) >= 0;
            rows.add(couponRow(c, uc.id, usable ? 1 : 0));
        }
        return map("code", 1, "msg", "获取成功", "data", rows);
    }

    /** Sdkhome/mycoupon: status 1 = unspent, 2 = spent, anything else = all. */
    synchronized Map<String, Object> myCoupons(Map<String, String> p) {
        String username = p.get("username");
        String status = p.get("status");
        List<Object> rows = new ArrayList<Object>();
        for (UserCoupon uc : userCoupons) {
            if (!uc.username.equals(username)) continue;
            boolean spent = spent(uc);
            if ("1".equals(status) && spent || "2".equals(status) && !spent) continue;
            rows.add(couponRow(coupon(uc.cid), uc.id, spent ? 0 : 1));
        }
        return page(rows, pageNumber(p), pageSize("mycoupon"));
    }

    private Map<String, Object> couponRow(JsonObject c, int id, int av) {
        Map<String, Object> row = map("cid", c.get("cid").getAsInt(), "name", seedString(c, "name"),
                "gamename", seedString(seed.getAsJsonObject("ginfo"), "gamename"),
                "coupon_money", seedString(c, "coupon_money"), "pay_money", seedString(c, "pay_money"),
                "time", seedString(c, "time"), "av", av);
        if (id != 0) row.put("id", id);
        return row;
    }

    private JsonObject coupon(int cid) {
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("cid").getAsInt() == cid) return e.getAsJsonObject();
        }
        return null;
    }

    private UserCoupon claimed(String username, int cid) {
        for (UserCoupon uc : userCoupons) {
            if (uc.username.equals(username) && uc.cid == cid) return uc;
        }
        return null;
    }

    private UserCoupon userCoupon(String username, int id) {
        for (UserCoupon uc : userCoupons) {
            if (uc.username.equals(username) && uc.id == id) return uc;
        }
        return null;
    }

    /** A coupon is spent once an order that used it has been paid. */
    private boolean spent(UserCoupon uc) {
        for (Order o : orders.values()) {
            if (o.couponId == uc.id && o.paid) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- pay ways and orders

    synchronized Map<String, Object> payWays(Map<String, String> p) {
        Account account = accounts.get(p.get("zz"));
        BigDecimal price = money(p.get("money"));
        if (price == null) return map("a", 0, "msg", "金额错误", "data", new ArrayList<Object>());
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("pay_ways")) {
            JsonObject way = e.getAsJsonObject();
            String type = seedString(way, "paytype");
            BigDecimal rate = new BigDecimal(seedString(way, "rate"));
            BigDecimal amount = amount(price, BigDecimal.ZERO, rate);
            Map<String, Object> row = map("paytype", type, "name", seedString(way, "name"),
                    "icon", baseUrl + "img/pay/" + type + ".png", "amount", amount.toPlainString(),
                    "amount_str", amountText(type, amount), "money_str", "￥" + yuan(price).toPlainString(),
                    "discount", rate.compareTo(BigDecimal.ONE) < 0 ? plain(rate.multiply(TEN)) + "折" : "无折扣");
            if ("ptb".equals(type) && account != null) row.put("yue", plain(coins(account)));
            rows.add(row);
        }
        return map("a", 1, "msg", "订单金额：" + yuan(price).toPlainString() + "元", "data", rows);
    }

    /** pay/pre_pay: z = pay type, p = price, c = username, cid = the user's coupon id. */
    synchronized Map<String, Object> prePay(Map<String, String> p) {
        String type = p.get("z");
        BigDecimal price = money(p.get("p"));
        if (price == null) return map("code", 0, "msg", "金额错误", "data", map("amount", "0", "amount_str", ""));
        JsonObject way = payWay(type);
        BigDecimal rate = way == null ? BigDecimal.ONE : new BigDecimal(seedString(way, "rate"));
        int code = 1;
        String message = "计算成功";
        BigDecimal off = BigDecimal.ZERO;
        if (way == null) {
            code = 0;
            message = "支付方式不存在";
        } else {
            String error = couponError(p.get("c"), toInt(p.get("cid"), 0), price);
            if (error != null) {
                code = 0;
                message = error;
            } else {
                off = couponMoney(p.get("c"), toInt(p.get("cid"), 0));
            }
        }
        BigDecimal amount = amount(price, off, rate);
        return map("code", code, "msg", message,
                "data", map("amount", amount.toPlainString(), "amount_str", amountText(type, amount)));
    }

    /** Unipay/pay: z = pay type, b = amount, f = username, xx = order number, p = price, cid = coupon. */
    synchronized Map<String, Object> gameOrder(Map<String, String> p) {
        Account account = accounts.get(p.get("f"));
        String number = p.get("xx");
        String type = p.get("z");
        BigDecimal price = money(p.get("p"));
        int couponId = toInt(p.get("cid"), 0);
        JsonObject way = payWay(type);
        String error = null;
        if (account == null) error = "用户不存在";
        else if (number.isEmpty()) error = "订单号不能为空";
        else if (orders.containsKey(number)) error = "订单号重复";
        else if (price == null) error = "金额错误";
        else if (way == null) error = "支付方式不存在";
        else error = couponError(account.username, couponId, price);
        if (error != null) return map("code", 0, "msg", error, "data", "");
        BigDecimal amount = amount(price, couponMoney(account.username, couponId),
                new BigDecimal(seedString(way, "rate")));
        if ("ptb".equals(type) && coins(account).compareTo(amount.multiply(TEN)) < 0) {
            return map("code", 0, "msg", "平台币余额不足", "data", "");
        }
        Order order = new Order(number, Order.KIND_GAME, account.username, p.get("tr"), type, price, amount,
                p.get("b"), couponId, p.get("k"), p.get("l"), p.get("x"), p.get("h"), p.get("y"));
        orders.put(number, order);
        return map("code", 1, "msg", "下单成功", "data", payPage(number));
    }

    /** Alipay/alipay and Wxpay/wxpay: a platform coin top-up; z = pay type, b = yuan, x = order number. */
    synchronized Map<String, Object> coinOrder(Map<String, String> p) {
        Account account = accounts.get(p.get("c"));
        String number = p.get("x");
        BigDecimal price = money(p.get("b"));
        String error = null;
        if (account == null) error = "用户不存在";
        else if (price == null) error = "请输入正确的金额";
        else if (number.isEmpty()) error = "订单号不能为空";
        else if (orders.containsKey(number)) error = "订单号重复";
        if (error != null) return map("z", 0, "b", error);
        Order order = new Order(number, Order.KIND_COINS, account.username, account.currentSub, p.get("z"), price,
                yuan(price), p.get("b"), 0, p.get("l"), p.get("l"), "", p.get("e"), "");
        orders.put(number, order);
        return map("z", 1, "b", "下单成功", "c", payPage(number));
    }

    synchronized Map<String, Object> orderState(Map<String, String> p) {
        Order order = orders.get(p.get("z"));
        if (order == null) return map("z", 0, "b", p.get("z"), "c", "订单不存在");
        if (!order.paid) return map("z", 0, "b", order.number, "c", "订单未支付");
        return map("z", 1, "b", order.number, "c", "支付成功");
    }

    synchronized Map<String, Object> orderReport(Map<String, String> p) {
        Order order = orders.get(p.get("z"));
        if (order == null) return base(0, "订单不存在");
        if (!order.paid) return base(0, "订单未支付");
        order.reported();
        return base(1, "上报成功");
    }

    private String payPage(String number) {
        return baseUrl + "page/pay?order=" + number;
    }

    private JsonObject payWay(String type) {
        for (JsonElement e : seed.getAsJsonArray("pay_ways")) {
            if (seedString(e.getAsJsonObject(), "paytype").equals(type)) return e.getAsJsonObject();
        }
        return null;
    }

    private String couponError(String username, int couponId, BigDecimal price) {
        if (couponId == 0) return null;
        UserCoupon uc = userCoupon(username, couponId);
        if (uc == null || spent(uc)) return "抵扣券不可用";
        if (price.compareTo(new BigDecimal(seedString(coupon(uc.cid), "pay_money"))) < 0) return "未达到抵扣券使用金额";
        return null;
    }

    private BigDecimal couponMoney(String username, int couponId) {
        UserCoupon uc = couponId == 0 ? null : userCoupon(username, couponId);
        return uc == null ? BigDecimal.ZERO : new BigDecimal(seedString(coupon(uc.cid), "coupon_money"));
    }

    /** (price - coupon) x rate, never below 0.01 yuan. */
    private static BigDecimal amount(BigDecimal price, BigDecimal off, BigDecimal rate) {
        BigDecimal amount = yuan(price.subtract(off).multiply(rate));
        return amount.compareTo(new BigDecimal("0.01")) < 0 ? new BigDecimal("0.01") : amount;
    }

    private static String amountText(String type, BigDecimal amount) {
        return "ptb".equals(type) ? plain(amount.multiply(TEN)) + "平台币" : "￥" + amount.toPlainString();
    }

    /** Platform coins (10 per yuan): the seed's start balance, plus paid top-ups, less paid coin orders. */
    private BigDecimal coins(Account account) {
        BigDecimal coins = new BigDecimal(seedString(seed.getAsJsonObject("account"), "coins"));
        for (Order o : orders.values()) {
            if (!o.paid || !o.username.equals(account.username)) continue;
            if (Order.KIND_COINS.equals(o.kind)) coins = coins.add(o.amount.multiply(TEN));
            else if ("ptb".equals(o.payType)) coins = coins.subtract(o.amount.multiply(TEN));
        }
        return coins;
    }

    // ---------------------------------------------------------------- gifts

    synchronized Map<String, Object> gifts(Map<String, String> p) {
        String username = p.get("username");
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            int id = g.get("id").getAsInt();
            int total = g.get("total").getAsInt();
            int taken = taken(g);
            String code = giftCodes.get(id + "|" + username);
            Map<String, Object> row = map("id", id, "name", seedString(g, "name"), "excerpt", seedString(g, "excerpt"),
                    "getstatus", code != null ? 1 : 0, "part_num", String.valueOf(taken),
                    "percentage", String.valueOf(Math.max(0, (total - taken) * 100 / total)));
            if (code != null) row.put("code", code);
            rows.add(row);
        }
        return page(rows, pageNumber(p), pageSize("gifts"));
    }

    synchronized Map<String, Object> claimGift(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null) return map("a", 0, "b", "用户不存在");
        JsonObject gift = null;
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(p.get("cardid"))) gift = e.getAsJsonObject();
        }
        if (gift == null) return map("a", 0, "b", "礼包不存在");
        int id = gift.get("id").getAsInt();
        String code = giftCodes.get(id + "|" + account.username);
        if (code != null) return map("a", 0, "b", "已领取过该礼包", "c", code);
        if (taken(gift) >= gift.get("total").getAsInt()) return map("a", 0, "b", "礼包已领完");
        code = randomString(CODE_CHARS, 12);
        giftCodes.put(id + "|" + account.username, code);
        Integer claims = giftClaims.get(id);
        giftClaims.put(id, claims == null ? 1 : claims + 1);
        return map("a", 1, "b", "领取成功", "c", code);
    }

    private int taken(JsonObject gift) {
        Integer claims = giftClaims.get(gift.get("id").getAsInt());
        return gift.get("part_num").getAsInt() + (claims == null ? 0 : claims);
    }

    // ---------------------------------------------------------------- paged lists

    synchronized Map<String, Object> schedule(Map<String, String> p) {
        int display = toInt(p.get("is_display"), 1);
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("schedule")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("is_display").getAsInt() != display) continue;
            rows.add(map("servername", seedString(s, "servername"), "day", seedString(s, "day"),
                    "hour", seedString(s, "hour")));
        }
        return page(rows, pageNumber(p), pageSize("schedule"));
    }

    synchronized Map<String, Object> trades(Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        JsonArray trades = seed.getAsJsonArray("trades");
        for (int i = 0; i < trades.size(); i++) {
            JsonObject t = trades.get(i).getAsJsonObject();
            rows.add(map("title", seedString(t, "title"), "prices", seedString(t, "prices"),
                    "server", seedString(t, "server"), "time", seedString(t, "time"),
                    "gamename", seedString(seed.getAsJsonObject("ginfo"), "gamename"),
                    "devicetype", t.get("devicetype").getAsInt(), "pic1", baseUrl + "img/trade/" + (i + 1) + ".png"));
        }
        return page(rows, pageNumber(p), pageSize("trades"));
    }

    /** News/lists: num = page size. */
    synchronized Map<String, Object> news(Map<String, String> p) {
        int size = toInt(p.get("num"), pageSize("news"));
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            int id = n.get("id").getAsInt();
            rows.add(map("id", id, "tag", seedString(n, "tag"), "post_title", seedString(n, "post_title"),
                    "pic", n.get("pic").getAsBoolean() ? baseUrl + "img/news/" + id + ".png" : "",
                    "url", baseUrl + "page/news?id=" + id));
        }
        return page(rows, pageNumber(p), size < 1 ? pageSize("news") : size);
    }

    synchronized Map<String, Object> messages(Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            rows.add(map("title", seedString(m, "title"), "content", seedString(m, "content"),
                    "addtime", seedString(m, "addtime"), "url", baseUrl + "page/message?id=" + m.get("id").getAsInt()));
        }
        Map<String, Object> page = page(rows, pageNumber(p), pageSize("messages"));
        List<?> lists = (List<?>) page.get("lists");
        if (lists.isEmpty()) return map("a", 0, "b", "没有更多消息了");
        return map("a", 1, "b", "获取成功", "c", lists, "now_page", page.get("now_page"),
                "total_page", page.get("total_page"));
    }

    private static Map<String, Object> page(List<Object> rows, int page, int size) {
        int total = (rows.size() + size - 1) / size;
        int from = page < 1 ? rows.size() : Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return map("lists", new ArrayList<Object>(rows.subList(from, to)), "now_page", page, "total_page", total);
    }

    private static int pageNumber(Map<String, String> p) {
        return toInt(p.get("pagecode"), 1);
    }

    private int pageSize(String list) {
        return seed.getAsJsonObject("page_sizes").get(list).getAsInt();
    }

    // ---------------------------------------------------------------- web pages

    /** The HTML of page/NAME, or null when there is no such page. */
    synchronized String webPage(String name, Map<String, String> query) {
        if (name.equals("pay")) {
            Order order = orders.get(query.get("order"));
            if (order == null) return null;
            // The page only shows the order and whether it is paid. It offers no way to pay, so
            // the state shown changes only when test code sets Order.paid.
            return html("支付中心", "<p>订单号：" + esc(order.number) + "</p><p>商品：" + esc(order.productName)
                    + "</p><p>应付金额：" + esc(order.amount.toPlainString()) + "元</p><p>支付方式：" + esc(order.payType)
                    + "</p><p id=\"state\">" + (order.paid ? "已支付" : "等待支付") + "</p>");
        }
        if (name.equals("news") || name.equals("message") || name.equals("notice")) {
            String list = name.equals("notice") ? "posts" : name.equals("news") ? "news" : "messages";
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject row = e.getAsJsonObject();
                if (!String.valueOf(row.get("id").getAsInt()).equals(query.get("id"))) continue;
                String title = seedString(row, name.equals("notice") ? "t_title" : name.equals("news") ? "post_title" : "title");
                String body = seedString(row, name.equals("notice") ? "t_desc" : "content");
                return html(title, "<p>" + esc(body) + "</p>");
            }
            return null;
        }
        JsonObject pages = seed.getAsJsonObject("pages");
        if (!pages.has(name)) return null;
        JsonObject page = pages.getAsJsonObject(name);
        String body = "<p>" + esc(seedString(page, "body")) + "</p>";
        Account account = accounts.get(query.get("username"));
        if (name.equals("usercenter") && account != null) {
            body += "<p>账号：" + esc(account.username) + "</p><p>平台币：" + plain(coins(account)) + "</p><p>实名认证："
                    + (account.verified() ? "已认证" : "未认证") + "</p><p>绑定手机：" + (account.phone != null ? "已绑定" : "未绑定") + "</p>";
        }
        return html(seedString(page, "title"), body);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String username, String password, String phone) {
        Account account = new Account(username, password);
        account.phone = phone;
        addSub(account, "");
        accounts.put(username, account);
        return account;
    }

    private Account accountByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private String freeUsername() {
        String name;
        do {
            name = "vn" + randomString(DIGITS, 7);
        } while (accounts.containsKey(name));
        return name;
    }

    /** Issues a 6-digit code for one phone and purpose and "sends" it: one line on System.out. */
    private void sendCode(String phone, String purpose) {
        String code = randomString(DIGITS, 6);
        codes.put(phone + "|" + purpose, code);
        inbox.put(phone, code);
        System.out.println("[sms] " + phone + " <- " + code + " (" + purpose + ")");
    }

    /** True when code is the one issued for this phone and purpose; a used code is gone. */
    private boolean useCode(String phone, String purpose, String code) {
        String key = phone + "|" + purpose;
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private static String checkUsername(String username) {
        if (username.isEmpty()) return "请输入账号";
        if (!username.matches("[A-Za-z][A-Za-z0-9_]{5,15}")) return "账号需为6-16位字母、数字或下划线，且以字母开头";
        return null;
    }

    private static String checkPassword(String password) {
        if (password.isEmpty()) return "请输入密码";
        if (password.length() < 6 || password.length() > 20 || password.contains(" ")) return "密码需为6-20位字符，不含空格";
        return null;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9][0-9]{9}");
    }

    /** 18-character resident id: 17 digits, a valid birth date, and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdNumber(String id) {
        if (!id.matches("[1-9][0-9]{16}[0-9X]")) return false;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) return false;
        } catch (DateTimeParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** A positive amount in yuan with at most 2 decimals, or null. */
    private static BigDecimal money(String s) {
        try {
            BigDecimal value = new BigDecimal(s.trim());
            if (value.signum() <= 0 || value.stripTrailingZeros().scale() > 2) return null;
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal yuan(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String seedString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> base(int a, String b) {
        return map("a", a, "b", b);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
