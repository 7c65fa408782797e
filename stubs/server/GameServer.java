// Stand-in for the game-services REST server (not served here): accounts, orders and game data kept in memory.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Loopback game-services server. Answers the SDK's calls under /rest/v3/ in the BaseResponse shape
 * (status, messageCode, message, data); object data and the whole body each carry a "signature"
 * made with the app key. Web pages (pay center, game hub, user center, agreements) are served
 * under /page/ and /rest/v3/agreement/. Run on its own with: GameServer port appKey.
 */
public class GameServer implements HttpHandler {
    private static final String GUEST = "Guest";
    private static final String MBEAN = "MBean";

    private final String appKey;
    private final Random random = new SecureRandom();
    private HttpServer http;
    private String host;
    private int serial;

    private final Map<String, User> users = new HashMap<>();
    /** platform + "/" + account -> {uuid, password} */
    private final Map<String, String[]> logins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** dv_id -> uuid of the user last seen on that device */
    private final Map<String, String> deviceUser = new HashMap<>();
    /** dv_id -> accounts used on that device, as {username, from} */
    private final Map<String, List<Map<String, Object>>> deviceAccounts = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    /** token -> {phone, code} */
    private final Map<String, String[]> pendingCodes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, Object>> gameData = new ArrayList<>();
    private final Map<String, String> xtjTokens = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Object> config = new HashMap<>();
    private String[] notice = {"", "", "off"};

    private static class User {
        String uuid, username, type, email = "", nickname = "", phone = "", created;
    }

    public GameServer(String appKey) {
        this.appKey = appKey;
    }

    /** Listens on 127.0.0.1 (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "http://127.0.0.1:port", the value for the client's host setting. */
    public String host() {
        return host;
    }

    /** The last verification code sent to this phone number, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Parameters of the last call to an endpoint (e.g. "createOrder"), or null. */
    public synchronized Map<String, String> lastParams(String endpoint) {
        return lastParams.get(endpoint);
    }

    /** Overrides one field of the entry config (login_portal, dr_limit, sandbox_version, ...). */
    public synchronized void config(String key, Object value) {
        config.put(key, value);
    }

    /** The notice the entry answers with; non-empty content asks for an update, null content sends none. */
    public synchronized void notice(String content, String href, String force) {
        notice = new String[]{content, href, force};
    }

    /** Registers an account, as a bind would, and returns its uuid. */
    public synchronized String addAccount(String platform, String account, String password, String email) {
        User u = newUser(platform, account);
        u.email = email == null ? "" : email;
        logins.put(platform + "/" + account, new String[]{u.uuid, password});
        return u.uuid;
    }

    /** True once googleNotify accepted a purchase for this order. */
    public synchronized boolean isPaid(String orderId) {
        Map<String, Object> o = orders.get(orderId);
        return o != null && Boolean.TRUE.equals(o.get("paid"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/page/") || path.startsWith("/rest/v3/agreement")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(path.lastIndexOf('/') + 1), p));
                return;
            }
            String answer = null;
            if (path.startsWith("/rest/v3/")) {
                String name = path.substring("/rest/v3/".length());
                synchronized (this) {
                    lastParams.put(name, p);
                    answer = answer(name, p, ex);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String answer(String name, Map<String, String> p, HttpExchange ex) {
        String dv = p.get("dv_id");
        switch (name) {
            case "entry":
                return entry(p, dv, ex);
            case "mfBind":
                return bind(p, dv, ex);
            case "mfSwitch":
                return login(p, dv, ex);
            case "localAccount": {
                String platform = p.get("platform"), account = p.get("account");
                String[] login = logins.get(platform + "/" + account);
                if (login == null || !used(dv, platform, account)) {
                    return fail(1002, "account not found on this device");
                }
                return signedIn(users.get(login[0]), platform, account, dv, 0, p, ex);
            }
            case "ForgotPassword": {
                String email = p.get("email");
                for (User u : users.values()) {
                    if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                        return ok(10000, "reset mail sent", map("email", email));
                    }
                }
                return fail(1002, "email not registered");
            }
            case "createOrder": {
                User u = byToken(p.get("token"));
                if (u == null || !u.uuid.equals(p.get("uuid"))) {
                    return fail(1004, "token invalid");
                }
                if (empty(p.get("product_id"))) {
                    return fail(1001, "product_id missing");
                }
                String id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", ++serial);
                Map<String, Object> order = map("order_id", id, "product_id", p.get("product_id"), "pay_url", host + "/page/pay?sku="
                        + java.net.URLEncoder.encode(p.get("product_id"), StandardCharsets.UTF_8) + "&order_id=" + id);
                orders.put(id, map("uuid", u.uuid, "product_id", p.get("product_id"), "extInfo", p.get("extInfo"), "tag", p.get("tag"), "paid", false));
                return ok(10000, "success", order);
            }
            case "googleNotify": {
                Map<String, Object> o = orders.get(p.get("order_id"));
                if (o == null) {
                    return fail(21001, "order not found");
                }
                if (!o.get("uuid").equals(p.get("uuid"))) {
                    return fail(21002, "order of another user");
                }
                JSONObject purchase;
                try {
                    purchase = JSON.parseObject(p.get("originalJson"));
                } catch (RuntimeException e) {
                    purchase = null;
                }
                if (purchase == null) {
                    return fail(21003, "invalid purchase data");
                }
                JSONArray ids = purchase.getJSONArray("productIds");
                String product = ids != null && !ids.isEmpty() ? ids.getString(0) : purchase.getString("productId");
                if (product != null && !product.equals(o.get("product_id"))) {
                    return fail(21004, "product does not match the order");
                }
                o.put("paid", true);
                return "ok";
            }
            case "Log":
                return ok(10000, "logged", map("order_id", String.valueOf(p.get("order_id"))));
            case "CsMsgNew":
                // no messages are ever written by the support staff here
                return ok(10000, "success", new ArrayList<>());
            case "XTJ_Init": {
                String device = String.valueOf(p.get("device_id"));
                if (!xtjTokens.containsKey(device)) {
                    xtjTokens.put(device, newToken());
                }
                return ok(1200, "success", map("token", xtjTokens.get(device)));
            }
            case "XTJ_Event":
                if (!xtjTokens.containsValue(p.get("token"))) {
                    return fail(1401, "token invalid");
                }
                return ok(1200, "success", map("event", p.get("event")));
            case "localCountry": {
                Locale l = locale(ex);
                return ok(10000, "success", map("country_code", l.getCountry(), "country_name", l.getDisplayCountry(Locale.ENGLISH)));
            }
            case "extra":
                return ok(10000, "success", map("ip", ex.getRemoteAddress().getAddress().getHostAddress(), "server_time", System.currentTimeMillis()));
            case "sendCode": {
                String phone = p.get("phone");
                if (byToken(p.get("token")) == null) {
                    return fail(1004, "token invalid");
                }
                if (empty(phone)) {
                    return fail(1001, "phone missing");
                }
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                pendingCodes.put(p.get("token"), new String[]{nz(p.get("dialcode")) + phone, code});
                codes.put(phone, code);
                return ok(10000, "verification code sent", map("phone", phone));
            }
            case "associatePhone": {
                User u = byToken(p.get("token"));
                String[] pending = pendingCodes.get(p.get("token"));
                if (u == null || pending == null || !pending[1].equals(p.get("code"))) {
                    return fail(1005, "wrong verification code");
                }
                pendingCodes.remove(p.get("token"));
                u.phone = pending[0];
                return ok(10000, "phone bound", map("phone", u.phone));
            }
            case "setGameData": {
                if (empty(p.get("cache_id"))) {
                    return fail(1001, "cache_id missing");
                }
                Map<String, Object> row = map("id", gameData.size() + 1, "app_id", p.get("app_id"), "device_id", p.get("device_id"),
                        "cache_id", p.get("cache_id"), "data", p.get("data"), "updated_at", now());
                gameData.add(row);
                return ok(10000, "saved", map("id", row.get("id"), "cache_id", row.get("cache_id")));
            }
            case "getGameData":
                return gameData(p);
            case "fcmToken":
                if (empty(p.get("fcm_token"))) {
                    return fail(1001, "fcm_token missing");
                }
                return ok(10000, "success", map("username", String.valueOf(p.get("username")), "fcm_token", p.get("fcm_token")));
            case "plugin":
                // no plugins are configured for any app here
                return ok(10000, "success", new ArrayList<>());
            default:
                return null;
        }
    }

    /** Known token: its user. No token: the device's user, made on its first visit. Other tokens: no user. */
    private String entry(Map<String, String> p, String dv, HttpExchange ex) {
        String token = p.get("token");
        User u;
        int isNew = 0;
        if (token != null) {
            u = byToken(token);
        } else {
            u = users.get(deviceUser.get(dv));
            if (u == null) {
                u = newUser(GUEST, "mf" + (100000 + random.nextInt(900000)));
                logins.put(GUEST + "/" + u.username, new String[]{u.uuid, ""});
                remember(dv, GUEST, u.username);
                isNew = 1;
            }
            token = newToken();
            tokens.put(token, u.uuid);
        }
        Map<String, Object> c = map("app_id", p.get("app_id"), "theme", "", "verify_mode", "0", "verify_version", "",
                "sandbox_version", "", "gamehub_url", host + "/page/gamehub", "user_center", host + "/page/user_center",
                "dr_limit", "5,20,50,100", "cs_ctrl", "1", "customer", host + "/page/customer", "assess_ctrl", "1",
                "facebook_page", host + "/page/facebook", "with_messenger", "0", "login_portal", "google,facebook,playgame",
                "purchase_push_rate", "{\"appsflyer\":100,\"facebook\":100,\"firebase\":100}", "cache_time", 3600);
        c.putAll(config);
        Map<String, Object> data = map("config", c);
        if (notice[0] != null) {
            data.put("notice", map("show", notice[0].isEmpty() ? 0 : 1, "content", notice[0],
                    "href", notice[1].isEmpty() ? host + "/page/update" : notice[1], "force", notice[2]));
        }
        if (u != null) {
            deviceUser.put(dv, u.uuid);
            data.put("user", profile(u, token, isNew, p, ex));
        }
        data.put("device_users", deviceAccounts.getOrDefault(dv, new ArrayList<>()));
        return ok(10000, u == null ? "token expired, please log in" : "success", data);
    }

    /** Adds a login to the device's user (a new user when the device has none). */
    private String bind(Map<String, String> p, String dv, HttpExchange ex) {
        String platform = p.get("platform"), account = p.get("account");
        if (empty(platform) || empty(account) || MBEAN.equals(platform) && empty(p.get("password"))) {
            return fail(1001, "account or password missing");
        }
        if (logins.containsKey(platform + "/" + account)) {
            return fail(1006, "account already bound");
        }
        User u = users.get(deviceUser.get(dv));
        if (u == null) {
            u = newUser(platform, account);
        } else if (GUEST.equals(u.type)) {
            u.type = platform;
            u.username = account;
        }
        if (!empty(p.get("email"))) u.email = p.get("email");
        if (!empty(p.get("nickname"))) u.nickname = p.get("nickname");
        logins.put(platform + "/" + account, new String[]{u.uuid, nz(p.get("password"))});
        return signedIn(u, platform, account, dv, 0, p, ex);
    }

    /** Signs in with a login; an unknown third-party login makes a new user, an unknown or wrong MBean one fails. */
    private String login(Map<String, String> p, String dv, HttpExchange ex) {
        String platform = p.get("platform"), account = p.get("account");
        String[] login = logins.get(platform + "/" + account);
        int isNew = 0;
        if (empty(platform) || empty(account)) {
            return fail(1001, "account missing");
        } else if (login == null && MBEAN.equals(platform)) {
            return fail(1002, "account not found");
        } else if (login == null) {
            User u = newUser(platform, account);
            u.email = nz(p.get("email"));
            u.nickname = nz(p.get("nickname"));
            login = new String[]{u.uuid, ""};
            logins.put(platform + "/" + account, login);
            isNew = 1;
        } else if (MBEAN.equals(platform) && !login[1].equals(p.get("password"))) {
            return fail(1003, "wrong password");
        }
        return signedIn(users.get(login[0]), platform, account, dv, isNew, p, ex);
    }

    private String signedIn(User u, String platform, String account, String dv, int isNew, Map<String, String> p, HttpExchange ex) {
        deviceUser.put(dv, u.uuid);
        remember(dv, platform, account);
        String token = newToken();
        tokens.put(token, u.uuid);
        return ok(10000, "success", profile(u, token, isNew, p, ex));
    }

    private String gameData(Map<String, String> p) {
        String query = p.get("query");
        int page = Math.max(1, number(p.get("page"), 1)), size = Math.max(1, number(p.get("size"), 20));
        boolean desc = nz(p.get("sort")).toLowerCase(Locale.US).contains("desc");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> row : gameData) {
            if (Objects.equals(row.get("app_id"), p.get("app_id")) && Objects.equals(row.get("device_id"), p.get("device_id"))
                    && (empty(query) || query.equals(row.get("cache_id")))) {
                hits.add(desc ? 0 : hits.size(), map("cache_id", row.get("cache_id"), "data", row.get("data"), "updated_at", row.get("updated_at")));
            }
        }
        int from = Math.min(hits.size(), (page - 1) * size), to = Math.min(hits.size(), from + size);
        return ok(10000, "success", map("more", to < hits.size() ? 1 : 0, "data", new ArrayList<>(hits.subList(from, to))));
    }

    private Map<String, Object> profile(User u, String token, int isNew, Map<String, String> p, HttpExchange ex) {
        Locale l = locale(ex);
        return map("status", 1, "app_id", nz(p.get("app_id")), "dv_id", nz(p.get("dv_id")), "token", token,
                "phone_bind", u.phone.isEmpty() ? 0 : 1, "username", u.username, "email", u.email, "nickname", u.nickname,
                "uuid", u.uuid, "user_type", u.type, "country_code", l.getCountry(), "country_name", l.getDisplayCountry(Locale.ENGLISH),
                "created_at", u.created, "updated_at", now(), "ip", ex.getRemoteAddress().getAddress().getHostAddress(), "new", isNew);
    }

    private User newUser(String type, String username) {
        User u = new User();
        u.uuid = String.valueOf(10000000 + users.size() * 7919 + random.nextInt(7919));
        u.type = type;
        u.username = username;
        u.created = now();
        users.put(u.uuid, u);
        return u;
    }

    private void remember(String dv, String platform, String account) {
        if (dv != null && !used(dv, platform, account)) {
            deviceAccounts.computeIfAbsent(dv, k -> new ArrayList<>()).add(map("username", account, "from", platform));
        }
    }

    private boolean used(String dv, String platform, String account) {
        for (Map<String, Object> a : deviceAccounts.getOrDefault(dv, new ArrayList<>())) {
            if (a.get("username").equals(account) && a.get("from").equals(platform)) {
                return true;
            }
        }
        return false;
    }

    private User byToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private String ok(int code, String message, Object data) {
        return reply("success", code, message, data);
    }

    private String fail(int code, String message) {
        return reply("fail", code, message, null);
    }

    @SuppressWarnings("unchecked")
    private String reply(String status, int code, String message, Object data) {
        if (data instanceof Map) {
            ((Map<String, Object>) data).put("signature", sign((Map<String, Object>) data));
        }
        Map<String, Object> body = map("status", status, "messageCode", code, "message", message);
        if (data != null) {
            body.put("data", data);
        }
        body.put("signature", sign(body));
        return JSON.toJSONString(body);
    }

    /**
     * The client checks the map fastjson parses from the text it is handed, so the map is written
     * and read back first; then the values' String.valueOf in key order, the app key, MD5.
     */
    @SuppressWarnings("unchecked")
    private String sign(Map<String, Object> m) {
        Map<String, Object> sorted = new TreeMap<>((Map<String, Object>) JSON.parse(JSON.toJSONString(m)));
        sorted.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (Object v : sorted.values()) {
            sb.append(String.valueOf(v));
        }
        sb.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain page; the pay page calls the app's "Morefun" interface. */
    private String page(String name, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(name))
                .append("</title></head><body><h1>").append(esc(name)).append("</h1><ul>");
        new TreeMap<>(p).forEach((k, v) -> sb.append("<li>").append(esc(k)).append(": ").append(esc(v)).append("</li>"));
        sb.append("</ul>");
        if (name.equals("pay")) {
            sb.append("<button onclick=\"Morefun.onCallGooglePay(new URLSearchParams(location.search).get('extInfo')||'')\">Google Play</button>")
                    .append("<button onclick=\"Morefun.onPayError('cancel')\">Cancel</button>")
                    .append("<button onclick=\"Morefun.onClose('close')\">Close</button>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), m);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), m);
        return m;
    }

    private static void decode(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Locale locale(HttpExchange ex) {
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        Locale l = lang == null ? Locale.US : Locale.forLanguageTag(lang.split("[,;]")[0].trim());
        return l.getCountry().isEmpty() ? Locale.US : l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 1 ? args[1] : "");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("GameServer listening on " + server.host());
    }
}
