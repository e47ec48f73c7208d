// Stand-in for the SDK's account and payment platform (sign-in and billing, not rebuilt): a plain
// JDK HTTP server on the loopback interface speaking the SDK's wire protocol (NetUtil).
package stub.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The platform server. API calls are POSTs to the paths NetWork names after the base URL:
 * <ul>
 * <li>plain ({@code NetUtil.request}): body {@code k=v&k=v&}, values URL-encoded as UTF-8; reply JSON text;</li>
 * <li>encrypted ({@code NetUtil.requestEncrypt}): body gzip(Base64(JSON)); reply gzip(Base64(JSON)).</li>
 * </ul>
 * GET serves the web pages the SDK opens ({@code page/NAME}) and a placeholder PNG for every
 * {@code img/...} URL. Anything else is 404.
 */
public class PlatformServer {

    /** Paths called through NetUtil.request. */
    private static final Set<String> PLAIN = new HashSet<String>(Arrays.asList(
            "home/index", "Sdkdetail/couponlists", "Server/lists", "Transaction/lists", "Card/lists",
            "index/adddllog", "News/lists", "Mynews/listnews", "Sdkhome/yzm", "Sdkhome/mycoupon"));

    /** Paths called through NetUtil.requestEncrypt. */
    private static final Set<String> ENCRYPTED = new HashSet<String>(Arrays.asList(
            "service/activity", "service/getkefu", "Sdkmsg/getmsg", "login/xiaohao", "login/addxiaohao",
            "sdkhome/editxiaohao", "login/dologin", "login/dologin_yzm", "login/register", "login/oneRegister",
            "login/yzm", "Login/idcheck", "user/setRole", "login/setTime", "Pay/getPayWay", "pay/pre_pay",
            "Sdkdetail/getcoupon", "Card/receive", "pay/getcoupons", "Unipay/pay", "Alipay/alipay", "Wxpay/wxpay",
            "pay/getSuccess", "user/phoneBinding", "pay/orderReport", "Sdkhome/forgetpassword", "User/userdisable"));

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final PlatformState state;
    private final String baseUrl;
    private final byte[] placeholder;
    private final AtomicInteger inFlight = new AtomicInteger();

    /** Starts a server on the loopback interface; port 0 takes any free port. */
    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("platform server could not start", e);
        }
    }

    private PlatformServer(int port) throws IOException {
        // The server listens on the loopback address only, so only this machine can connect, while
        // the platform it imitates is reached over the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        state = new PlatformState(baseUrl);
        placeholder = readAll(PlatformServer.class.getResourceAsStream("placeholder.png"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "platform-server-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                inFlight.incrementAndGet();
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                    inFlight.decrementAndGet();
                }
            }
        });
        server.start();
    }

    /** {@code http://localhost:PORT/}, ending in '/'. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The order with this number, or null. Test code may set its {@code paid} field. */
    public Order order(String number) {
        return state.order(number);
    }

    /** The last code sent to this phone, as its SMS inbox would show it, or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** A one-use login token for an existing account, as the platform issues to its box app. */
    public String boxToken(String username) {
        return state.boxToken(username);
    }

    /** The logout times ({@code u}) that login requests reported for this username ({@code t}), oldest first. */
    public List<String> logoutTimes(String username) {
        return state.logoutTimes(username);
    }

    /** Requests being handled right now. */
    public int inFlight() {
        return inFlight.get();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        boolean encrypted = ENCRYPTED.contains(path);
        if (encrypted || PLAIN.contains(path)) {
            if (!"POST".equals(method)) {
                reply(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Params params;
            try {
                byte[] body = readAll(exchange.getRequestBody());
                params = encrypted ? jsonParams(new String(Base64.getDecoder().decode(
                        new String(gunzip(body), StandardCharsets.US_ASCII).trim()), StandardCharsets.UTF_8))
                        : formParams(new String(body, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                reply(exchange, 400, "text/plain; charset=utf-8", ("bad request body: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = GSON.toJson(api(path, params));
            if (encrypted) {
                byte[] encoded = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
                // No Content-Encoding header: the client unzips the body itself.
                reply(exchange, 200, "application/octet-stream", gzip(encoded));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            if (path.startsWith("img/") && path.length() > 4) {
                // Every image path gets the same bundled PNG, whatever picture the URL names, so
                // logos, avatars, pay icons and news pictures all look alike.
                reply(exchange, 200, "image/png", placeholder);
                return;
            }
            if (path.startsWith("page/")) {
                String name = path.substring(5);
                if (name.startsWith("service/")) name = "service";
                String html = state.webPage(name, queryParams(exchange.getRequestURI().getRawQuery()));
                if (html != null) {
                    reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        reply(exchange, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> api(String path, Params p) {
        switch (path) {
            // accounts
            case "login/register": return state.register(p);
            case "login/oneRegister": return state.oneRegister(p);
            case "login/dologin": return state.login(p);
            case "login/dologin_yzm": return state.loginByCode(p);
            case "login/yzm": return state.loginCode(p);
            case "Sdkhome/yzm": return state.resetCode(p);
            case "Sdkhome/forgetpassword": return state.resetPassword(p);
            case "user/phoneBinding": return state.bindPhone(p);
            case "Login/idcheck": return state.realName(p);
            case "User/userdisable": return state.cancelAccount(p);
            // sub-accounts
            case "login/xiaohao": return state.subList(p);
            case "login/addxiaohao": return state.addSub(p);
            case "sdkhome/editxiaohao": return state.editSub(p);
            case "index/adddllog": return state.chooseSub(p);
            // settings and reports
            case "service/getkefu": return state.settings(p);
            case "service/activity": return state.activate(p);
            case "user/setRole": return state.reportRole(p);
            case "login/setTime": return state.reportOnline(p);
            case "Sdkmsg/getmsg": return state.announcement(p);
            case "home/index": return state.userCentre(p);
            // coupons, pay ways and orders
            case "Sdkdetail/couponlists": return state.claimableCoupons(p);
            case "Sdkdetail/getcoupon": return state.claimCoupon(p);
            case "pay/getcoupons": return state.payCoupons(p);
            case "Sdkhome/mycoupon": return state.myCoupons(p);
            case "Pay/getPayWay": return state.payWays(p);
            case "pay/pre_pay": return state.prePay(p);
            case "Unipay/pay": return state.gameOrder(p);
            case "Alipay/alipay":
            case "Wxpay/wxpay": return state.coinOrder(p);
            case "pay/getSuccess": return state.orderState(p);
            case "pay/orderReport": return state.orderReport(p);
            // gifts and lists
            case "Card/lists": return state.gifts(p);
            case "Card/receive": return state.claimGift(p);
            case "Server/lists": return state.schedule(p);
            case "Transaction/lists": return state.trades(p);
            case "News/lists": return state.news(p);
            case "Mynews/listnews": return state.messages(p);
            default: throw new IllegalStateException("unrouted path " + path);
        }
    }

    // ---------------------------------------------------------------- protocol

    /** Request keys and values; a missing key reads as "". */
    static class Params extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String get(Object key) {
            String value = super.get(key);
            return value == null ? "" : value;
        }
    }

    /** {@code k=v&k=v&}: split on '&', then on the first '='; each value is URL-decoded as UTF-8. */
    private static Params formParams(String body) throws IOException {
        Params params = new Params();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(pair, "");
            else params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static Params jsonParams(String json) {
        Params params = new Params();
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return params;
    }

    private static Params queryParams(String rawQuery) {
        Params params = new Params();
        if (rawQuery == null) return params;
        try {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a malformed query reads as no parameters
            params.clear();
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) throw new IOException("missing resource");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
