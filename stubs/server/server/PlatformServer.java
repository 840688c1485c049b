/*
 * Stand-in for the platform's account, real-name, pay, notice and report server (not part of this
 * project), for tests and StartApp. A JDK HttpServer bound to the host and port of server_url in
 * src/main/assets/zsmultil.properties, holding everything in memory. It answers from what it is sent:
 * register stores an account, login checks the stored (encrypted) password, a token maps to its
 * account, SMS codes are issued per (phone, scene) and used up, real-name derives adulthood from the
 * ID number's birth date, and pay orders stay unpaid until a test calls markPaid. Every request's
 * parameters are recorded per path, so a test can read what a report sent. A test may have the next
 * answer to a path come late or as it gives it (answerNext), as a slow or faulty server would.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public final class PlatformServer {

    private static class Account {
        String uid, account, password, token, phone = "";
        int isAuth, isAdult, allowTime;
        boolean resettable;
    }

    private static class Order {
        String id, uid, money;
        boolean paid;
    }

    private static HttpServer http;
    private static String serverUrl;
    private static String prefix;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private static final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
    private static String noticeTitle, noticeContent, lastOrderId;
    private static String[] verifyRefusal;
    private static final Map<String, Object[]> nextAnswers = new HashMap<String, Object[]>();
    private static int nextUid, orderCount;
    private static boolean minorHoursClosed;

    private PlatformServer() {
    }

    /** Binds the server once (later calls reuse it) and clears its state. */
    public static synchronized void start() throws IOException {
        if (http == null) {
            Properties props = new Properties();
            Reader in = new InputStreamReader(new FileInputStream("src/main/assets/zsmultil.properties"), "UTF-8");
            try {
                props.load(in);
            } finally {
                in.close();
            }
            serverUrl = props.getProperty("server_url", "");
            URL url = new URL(serverUrl);
            prefix = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
            http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 0);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            http.start();
        }
        reset();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Forgets every account, code, order, record and notice. */
    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        orders.clear();
        records.clear();
        noticeTitle = null;
        noticeContent = null;
        lastOrderId = null;
        verifyRefusal = null;
        nextAnswers.clear();
        nextUid = 100001;
        orderCount = 0;
        minorHoursClosed = false;
    }

    /** Stores an account as register would; password as the client sends it (encrypted). Returns its uid. */
    public static synchronized String addAccount(String account, String password, String phone) {
        Account a = newAccount(account, password);
        a.phone = phone == null ? "" : phone;
        return a.uid;
    }

    /** Marks an order paid; false if there is no such order. */
    public static synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
        }
        return o != null;
    }

    /** The id of the last order created, or null. */
    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The code last issued for (phone, scene) and not yet used, or null. */
    public static synchronized String smsCode(String phone, String scene) {
        return codes.get(phone + "|" + scene);
    }

    /** The parameters of every request to path (e.g. "api/stats/init"), oldest first. */
    public static synchronized List<Map<String, String>> recorded(String path) {
        List<Map<String, String>> list = records.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
    }

    /** The notice api/init/notice and api/misc/notice answer with; none until set. */
    public static synchronized void setNotice(String title, String content) {
        noticeTitle = title;
        noticeContent = content;
    }

    /** The account has passed real-name verification as an adult, as api/realname/auth would record. */
    public static synchronized void markAdult(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                a.isAuth = 1;
                a.isAdult = 1;
            }
        }
    }

    /** The account has passed real-name verification as a minor with allowTime seconds left to play. */
    public static synchronized void markMinor(String uid, int allowTime) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                a.isAuth = 1;
                a.allowTime = allowTime;
            }
        }
    }

    /** The token a login hands the account, as a client that logged in before keeps it; null if none. */
    public static synchronized String token(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a.token;
            }
        }
        return null;
    }

    /** api/init/verify refuses with this state, message and url (e.g. an update the server asks for). */
    public static synchronized void refuseVerify(String state, String message, String url) {
        verifyRefusal = new String[] {state, message, url};
    }

    /** The next request to path is answered after delayMillis, with body, or as usual when body is null. */
    public static synchronized void answerNext(String path, String body, long delayMillis) {
        nextAnswers.put(path, new Object[] {body, delayMillis});
    }

    /**
     * Minors may not play now: api/init/verify turns the play-time limit on, api/realname/auth gives a
     * minor no time left and api/realname/status answers is_outtime true for every minor.
     */
    public static synchronized void closeMinorHours() {
        minorHoursClosed = true;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String type = "application/json; charset=utf-8";
        String body;
        int status = 200;
        Object[] next = null;
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            p.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            synchronized (PlatformServer.class) {
                next = nextAnswers.remove(path);
                List<Map<String, String>> list = records.get(path);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    records.put(path, list);
                }
                list.add(p);
                if (path.equals("api/init/ip")) {
                    type = "text/plain; charset=utf-8";
                    body = exchange.getRemoteAddress().getAddress().getHostAddress();
                } else if (path.equals("pay/page")) {
                    type = "text/html; charset=utf-8";
                    body = payPage(orders.get(p.get("order_id")));
                } else {
                    body = next != null && next[0] != null ? (String) next[0] : answer(path, p);
                    status = body == null ? 404 : 200;
                }
            }
            if (next != null) {
                Thread.sleep((Long) next[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
            status = 500;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String answer(String path, Map<String, String> p) throws JSONException {
        Account a;
        if (path.startsWith("api/stats/") || path.equals("api/online") || path.equals("api/track/report")
                || path.equals("api/pay/report")) {
            return new JSONObject().put("status", true).toString();
        }
        switch (path) {
            case "api/init/verify":
                if (empty(p.get("game")) || verifyRefusal != null) {
                    String[] r = verifyRefusal != null ? verifyRefusal : new String[] {"1", "参数错误", ""};
                    return new JSONObject().put("status", false).put("info", new JSONObject()
                            .put("state", r[0]).put("message", r[1]).put("url", r[2])).toString();
                }
                return ok(new JSONObject().put("forum_url", "").put("playtime_limit", minorHoursClosed).put("playtime_limit_time", 300));
            case "api/init/notice":
                if (noticeTitle == null) {
                    return err(0, "无公告");
                }
                return ok(new JSONObject().put("title", noticeTitle).put("content", noticeContent).put("type", "1"));
            case "api/misc/notice":
                if (noticeTitle == null) {
                    return new JSONObject().put("state", false).put("message", "暂无公告").toString();
                }
                return new JSONObject().put("state", true).put("data", new JSONObject().put("content", noticeContent)).toString();
            case "api/misc/contact":
                return ok(new JSONObject().put("count", 1).put("data", new JSONArray()
                        .put(new JSONObject().put("contact_way", "QQ").put("number", "10000"))));
            case "api/account/quick":
                String name;
                do {
                    name = "g" + digits(8);
                } while (accounts.containsKey(name));
                return ok(new JSONObject().put("uid", "").put("account", name).put("password", chars(8)));
            case "api/account/register":
                String account = value(p, "account");
                if (account.length() < 6 || account.length() > 16 || empty(p.get("password"))) {
                    return err(1005, "参数错误");
                }
                if (accounts.containsKey(account)) {
                    return err(1001, "账号已存在");
                }
                return ok(info(newAccount(account, p.get("password"))));
            case "api/account/login":
                a = accounts.get(value(p, "account"));
                if (a == null || !a.password.equals(value(p, "password"))) {
                    return err(1002, "账号或密码错误");
                }
                return ok(info(a));
            case "api/account/sms":
                String phone = value(p, "phone");
                a = accounts.get(value(p, "account"));
                String scene = value(p, "scene");
                if (!phone.matches("\\d{11}") || (scene.equals("forget_password") && (a == null || !phone.equals(a.phone)))
                        || (scene.equals("update_phone") && a == null)) {
                    return err(1005, "手机号错误");
                }
                codes.put(phone + "|" + scene, digits(6));
                return ok("发送成功");
            case "api/account/phone_login":
                phone = value(p, "phone");
                if (!useCode(phone, "phone_login", p.get("code"))) {
                    return err(1003, "验证码错误");
                }
                a = byPhone(phone);
                if (a == null) {
                    a = accounts.containsKey(phone) ? accounts.get(phone) : newAccount(phone, "");
                    a.phone = phone;
                }
                return ok(info(a));
            case "api/account/token_login":
                a = session(p);
                return a == null ? err(1004, "登录已失效") : ok(info(a));
            case "api/account/wx_login":
                String code = value(p, "code");
                if (code.length() == 0) {
                    return err(1005, "授权失败");
                }
                name = "wx" + Integer.toHexString(code.hashCode());
                a = accounts.containsKey(name) ? accounts.get(name) : newAccount(name, "");
                return ok(info(a).put("ei", new JSONObject().put("openid", name)));
            case "api/account/platform_login":
                if (empty(p.get("token")) || empty(p.get("uid")) || "0".equals(p.get("uid"))) {
                    a = newAccount("k" + nextUid, "");
                } else if ((a = session(p)) == null) {
                    return err(1004, "登录已失效");
                }
                return ok(new JSONObject().put("uid", a.uid).put("puid", a.uid).put("token", a.token)
                        .put("extend", new JSONObject().put("tg_uid", a.uid)));
            case "api/account/info":
                a = session(p);
                return a == null ? err(1004, "登录已失效") : ok(new JSONObject().put("state", "1").put("phone", a.phone));
            case "api/account/bind_phone":
                if ((a = session(p)) == null) {
                    return err(1004, "登录已失效");
                }
                if (!useCode(value(p, "phone"), "update_phone", p.get("code"))) {
                    return err(1003, "验证码错误");
                }
                a.phone = p.get("phone");
                return ok("绑定成功");
            case "api/account/change_password":
                if ((a = session(p)) == null) {
                    return err(1004, "登录已失效");
                }
                if (!a.password.equals(value(p, "oldPassword")) || empty(p.get("newPassword"))) {
                    return err(1002, "原密码错误");
                }
                a.password = p.get("newPassword");
                return ok("修改成功");
            case "api/account/forget_verify":
                a = accounts.get(value(p, "account"));
                if (a == null || a.phone.length() == 0 || !useCode(a.phone, "forget_password", p.get("code"))) {
                    return err(1003, "验证码错误");
                }
                a.resettable = true;
                return ok(new JSONObject().put("account", a.account));
            case "api/account/forget_reset":
                a = accounts.get(value(p, "account"));
                if (a == null || !a.resettable || empty(p.get("password"))) {
                    return err(1004, "请先验证");
                }
                a.password = p.get("password");
                a.resettable = false;
                return ok("重置成功");
            case "api/realname/auth":
                if ((a = session(p)) == null) {
                    return err(1004, "登录已失效");
                }
                if (empty(p.get("name"))) {
                    return err(2001, "姓名不能为空");
                }
                LocalDate birth = birthDate(value(p, "idcard"));
                if (birth == null) {
                    return err(2002, "身份证号码错误");
                }
                a.isAuth = 1;
                a.isAdult = Period.between(birth, LocalDate.now()).getYears() >= 18 ? 1 : 0;
                a.allowTime = a.isAdult == 1 || minorHoursClosed ? 0 : 3600;
                return ok(new JSONObject().put("is_adult", a.isAdult).put("allow_time", a.allowTime));
            case "api/realname/status":
                a = session(p);
                return new JSONObject().put("status", true)
                        .put("is_outtime", a != null && a.isAdult == 0 && minorHoursClosed).toString();
            case "api/pay/before":
                return session(p) == null ? err(1004, "登录已失效") : ok(new JSONObject().put("type", "1"));
            case "api/pay/order":
            case "api/pay/platform":
                a = session(p);
                String money = value(p, "money");
                if (a == null || !money.matches("0*[1-9]\\d{0,8}") || empty(p.get("gameOrder"))) {
                    return err(3001, "订单参数错误");
                }
                Order o = new Order();
                o.id = "SO" + System.currentTimeMillis() + (++orderCount);
                o.uid = a.uid;
                o.money = money;
                orders.put(o.id, o);
                lastOrderId = o.id;
                if (path.equals("api/pay/platform")) {
                    return ok(new JSONObject().put("uid", a.uid).put("orderID", o.id));
                }
                return ok(new JSONObject().put("orderID", o.id).put("postURL", serverUrl + "pay/page?order_id=" + o.id)
                        .put("data", new JSONObject().put("agent_bill_id", o.id).put("money", money)));
            default:
                return null;
        }
    }

    private static String payPage(Order o) {
        String text = o == null ? "订单不存在" : "订单 " + o.id + "<br>金额 " + o.money + "<br>状态 " + (o.paid ? "paid" : "unpaid");
        return "<html><head><meta charset=\"utf-8\"></head><body><p id=\"order\">" + text + "</p>"
                + "<button id=\"done\" onclick=\"android.jsToAndroidPayResult('" + (o != null && o.paid ? "1" : "0")
                + "')\">完成</button></body></html>";
    }

    private static Account newAccount(String account, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        a.token = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        accounts.put(account, a);
        return a;
    }

    private static JSONObject info(Account a) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("account", a.account).put("token", a.token)
                .put("is_auth", a.isAuth).put("is_adult", a.isAdult).put("allow_time", a.allowTime);
    }

    /** The account the token belongs to; when a uid is sent too it must be that account's. */
    private static Account session(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (a.token.equals(p.get("token")) && (empty(p.get("uid")) || a.uid.equals(p.get("uid")))) {
                return a;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static boolean useCode(String phone, String scene, String code) {
        String key = phone + "|" + scene;
        if (empty(code) || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The birth date of an 18-character ID number, or null if the number or the date is invalid. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String ok(Object info) throws JSONException {
        return new JSONObject().put("status", true).put("flag", 0).put("url", "").put("info", info).toString();
    }

    private static String err(int flag, String message) throws JSONException {
        return new JSONObject().put("status", false).put("flag", flag).put("url", "").put("info", message).toString();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private static String chars(int n) {
        String all = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(all.charAt(random.nextInt(all.length())));
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
