/*
 * Stand-in for the SDK's server, which can't be had here. It keeps apps, accounts, coupons,
 * notices, orders and pay methods in memory and answers the SDK's form posts with JSON
 * {code, message, data} computed from that data and the request (code 1 success, 0 refused,
 * 100 session over). The pay page it links to is the billing stand-in: plain HTML naming the
 * order and its due amount; nothing here ever marks an order paid.
 *
 * Run from the project root, with the SDK's Gson on the class path (see the README):
 * java -cp <gson jar> stubs/SdkServer.java [port]   (default 8080)
 * and set ApiUrls.baseUrl to the base URL it prints. Tests start it in-process on port 0.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    /** The sign salt and AES key that the SDK's RequestUtils and PayApi use. */
    static final String SALT = "YOUR_SIGN_SALT";
    static final String AES_KEY = "YOUR_16_BYTE_KEY";
    static final int PAGE_SIZE = 10;

    public static class App {
        public String appid, signKey, zhekou = "", zhekou_note = "";
    }

    public static class Account {
        public String uid, token, user_name, coin, bind_coin;
    }

    public static class Coupon {
        public String id, uid, name, jian, money, end_time;
    }

    public static class Notice {
        public String id, title, content;
    }

    public static class PayMethod {
        public String type, name, icon;
        public int status;
    }

    public static class Order {
        public String oid, token, uid, appid, cporderid, serverid, charid, extinfo, amount, type, due;
        public volatile boolean paid;
    }

    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Notice> notices = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, PayMethod> payMethods = new LinkedHashMap<>();

    private final HttpServer server;
    public final String baseUrl;
    private int nextOid = 1000;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        addPayMethod("alipay", "支付宝", 1);
        addPayMethod("wxpay", "微信支付", 1);
        addPayMethod("unionpay", "银联", 0);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.addApp("demo-app", "demo-sign-key", "8", "新用户8折");
        s.addAccount("10001", "demo-token", "demo", "20", "5");
        s.addCoupon("1", "10001", "满50减5", "5", "50", "2027-12-31");
        s.addCoupon("2", "10001", "满100减10", "10", "100", "2027-12-31");
        for (int i = 1; i <= 12; i++) {
            s.addNotice(String.valueOf(i), "公告" + i, "这是第" + i + "条公告的内容");
        }
        System.out.println("SDK server stand-in at " + s.baseUrl + " (set ApiUrls.baseUrl to it)");
    }

    public synchronized void addApp(String appid, String signKey, String zhekou, String zhekouNote) {
        App a = new App();
        a.appid = appid;
        a.signKey = signKey;
        a.zhekou = zhekou;
        a.zhekou_note = zhekouNote;
        apps.put(appid, a);
    }

    public synchronized void addAccount(String uid, String token, String userName, String coin, String bindCoin) {
        Account a = new Account();
        a.uid = uid;
        a.token = token;
        a.user_name = userName;
        a.coin = coin;
        a.bind_coin = bindCoin;
        accounts.put(uid, a);
    }

    public synchronized void addCoupon(String id, String uid, String name, String jian, String money, String endTime) {
        Coupon c = new Coupon();
        c.id = id;
        c.uid = uid;
        c.name = name;
        c.jian = jian;
        c.money = money;
        c.end_time = endTime;
        coupons.put(id, c);
    }

    public synchronized void addNotice(String id, String title, String content) {
        Notice n = new Notice();
        n.id = id;
        n.title = title;
        n.content = content;
        notices.put(id, n);
    }

    private synchronized void addPayMethod(String type, String name, int status) {
        PayMethod m = new PayMethod();
        m.type = type;
        m.name = name;
        m.status = status;
        m.icon = baseUrl + "icon/" + type + ".png";
        payMethods.put(type, m);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("icon/")) {
                byte[] png = Files.readAllBytes(Paths.get("stubs", "icon_" + path.substring(5)));
                send(ex, "image/png", png);
                return;
            }
            Map<String, String> q = form(path.equals("pay/page") ? ex.getRequestURI().getRawQuery()
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("pay/page")) {
                Order o = orders.get(q.get("oid"));
                String html = o == null ? "<html><body>订单不存在</body></html>"
                        : "<html><body><h3>订单 " + o.oid + "</h3><p>应付 ￥" + o.due + "</p></body></html>";
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, "application/json; charset=utf-8", new Gson().toJson(answer(path, q)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "pay/create":
                return createOrder(q);
            case "pay/coupons": {
                Order o = orders.get(q.get("oid"));
                if (o == null || !md5(o.token + o.oid + q.get("time") + SALT).equals(q.get("sign"))) {
                    return reply(0, "签名错误", null);
                }
                List<Object> list = new ArrayList<>();
                for (Coupon c : coupons.values()) {
                    if (c.uid.equals(o.uid) && new BigDecimal(c.money).compareTo(new BigDecimal(o.amount)) <= 0) {
                        list.add(obj("id", c.id, "name", c.name, "jian", c.jian, "money", c.money, "end_time", c.end_time));
                    }
                }
                return reply(1, "ok", list);
            }
            case "pay/use_coupon":
                return useCoupon(q);
            case "pay/status": {
                Account a = byToken(q.get("token"));
                Order o = orders.get(q.get("oid"));
                if (a == null || o == null || !md5(a.token + o.oid + q.get("time") + SALT).equals(q.get("sign"))) {
                    return reply(0, "签名错误", null);
                }
                return o.paid ? reply(1, "已支付", o.oid) : reply(0, "订单未支付", null);
            }
            default:
                break;
        }
        Account a = byToken(q.get("token"));
        if (a == null) {
            return reply(100, "登录已失效", null);
        }
        if (path.startsWith("notice/") && !apps.containsKey(q.get("appid"))) {
            return reply(0, "应用不存在", null);
        }
        switch (path) {
            case "notice/list": {
                List<Object> page = new ArrayList<>();
                for (Notice n : page(new ArrayList<>(notices.values()), q.get("p"))) {
                    page.add(obj("id", n.id, "title", n.title));
                }
                return reply(1, "ok", page);
            }
            case "notice/info": {
                Notice n = notices.get(q.get("id"));
                return n == null ? reply(0, "公告不存在", null)
                        : reply(1, "ok", obj("id", n.id, "title", n.title, "content", n.content));
            }
            case "pay/records": {
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.uid.equals(a.uid)) {
                        mine.add(o);
                    }
                }
                List<Object> page = new ArrayList<>();
                for (Order o : page(mine, q.get("p"))) {
                    page.add(obj("oid", o.oid, "money", o.amount, "status", o.paid ? "1" : "0"));
                }
                return reply(1, "ok", page);
            }
            case "pay/config":
                return reply(1, "ok", obj("pay_menu", payMenu()));
            case "pay/user_info":
                return reply(1, "ok", obj("user_name", a.user_name, "coin", a.coin, "bind_coin", a.bind_coin));
            case "pay/recharge": {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                Map<?, ?> value = new Gson().fromJson(new String(cipher.doFinal(Base64.getDecoder().decode(q.get("value"))), StandardCharsets.UTF_8), Map.class);
                String money = (String) value.get("money");
                PayMethod m = payMethods.get((String) value.get("type"));
                if (!positive(money)) {
                    return reply(0, "充值金额错误", null);
                }
                if (m == null || m.status != 1) {
                    return reply(0, "充值方式不可用", null);
                }
                Order o = addOrder(a.uid, money);
                o.type = m.type;
                o.due = money;
                return reply(1, "ok", baseUrl + "pay/page?oid=" + o.oid);
            }
            default:
                return reply(0, "未知接口 " + path, null);
        }
    }

    private Map<String, Object> createOrder(Map<String, String> q) throws Exception {
        App app = apps.get(q.get("appid"));
        Account a = accounts.get(q.get("uid"));
        if (app == null) {
            return reply(0, "应用不存在", null);
        }
        String sign = md5(q.get("uid") + q.get("cporderid") + q.get("appid") + q.get("amount") + app.signKey);
        if (!sign.equals(q.get("sign"))) {
            return reply(0, "签名错误", null);
        }
        if (a == null) {
            return reply(0, "用户不存在", null);
        }
        if (!positive(q.get("amount"))) {
            return reply(0, "金额错误", null);
        }
        Order o = addOrder(a.uid, q.get("amount"));
        o.appid = app.appid;
        o.cporderid = q.get("cporderid");
        o.serverid = q.get("serverid");
        o.charid = q.get("charid");
        o.extinfo = q.get("extinfo");
        boolean hasCoupon = false;
        for (Coupon c : coupons.values()) {
            hasCoupon |= c.uid.equals(a.uid);
        }
        return reply(1, "ok", obj("oid", o.oid, "token", o.token, "money", o.amount,
                "user_name", a.user_name, "coin", a.coin, "bind_coin", a.bind_coin,
                "is_coin", flag(a.coin), "is_bind", flag(a.bind_coin), "is_coupon", hasCoupon ? "1" : "0",
                "zhekou", app.zhekou, "zhekou_note", app.zhekou_note, "pay_menu", payMenu()));
    }

    private Map<String, Object> useCoupon(Map<String, String> q) throws Exception {
        Account a = byToken(q.get("token"));
        Order o = orders.get(q.get("oid"));
        String coupon = q.getOrDefault("coupon", "");
        if (a == null || o == null || !md5(a.token + o.oid + q.get("time") + coupon + q.get("type") + SALT).equals(q.get("sign"))) {
            return reply(0, "签名错误", null);
        }
        if (o.paid) {
            return reply(100, "订单已支付", null);
        }
        Coupon c = coupons.get(coupon);
        if (!coupon.isEmpty() && (c == null || !c.uid.equals(a.uid))) {
            return reply(0, "优惠券不可用", null);
        }
        PayMethod m = payMethods.get(q.get("type"));
        if (m == null || m.status != 1) {
            return reply(0, "支付方式不可用", null);
        }
        App app = apps.get(o.appid);
        String zhekou = app == null || app.zhekou.isEmpty() ? "10" : app.zhekou;
        BigDecimal due = new BigDecimal(o.amount).subtract(c == null ? BigDecimal.ZERO : new BigDecimal(c.jian))
                .multiply(new BigDecimal(zhekou)).divide(BigDecimal.TEN);
        if ("1".equals(q.get("coin_dikou"))) {
            due = due.subtract(new BigDecimal(a.coin));
        } else if ("2".equals(q.get("coin_dikou"))) {
            due = due.subtract(new BigDecimal(a.bind_coin));
        }
        o.type = m.type;
        o.due = due.max(BigDecimal.ZERO).toPlainString();
        return reply(1, "ok", baseUrl + "pay/page?oid=" + o.oid);
    }

    public synchronized Order addOrder(String uid, String amount) {
        Order o = new Order();
        o.oid = String.valueOf(nextOid++);
        o.token = UUID.randomUUID().toString().replace("-", "");
        o.uid = uid;
        o.amount = amount;
        orders.put(o.oid, o);
        return o;
    }

    private List<Object> payMenu() {
        List<Object> menu = new ArrayList<>();
        for (PayMethod m : payMethods.values()) {
            menu.add(obj("type", m.type, "name", m.name, "status", m.status, "icon", m.icon));
        }
        return menu;
    }

    private Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, String p) {
        int from = Math.max(0, (Integer.parseInt(p) - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static boolean positive(String number) {
        try {
            return new BigDecimal(number).signum() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String flag(String balance) {
        return new BigDecimal(balance).signum() > 0 ? "1" : "0";
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    /** An ordered JSON object of key and value pairs. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
