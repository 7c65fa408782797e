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
import java.net.URLEncoder;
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
        User user = newUser(platform, account);
        user.email = email == null ? "" : email;
        logins.put(platform + "/" + account, new String[]{user.uuid, password});
        return user.uuid;
    }

    /** True once googleNotify accepted a purchase for this order. */
    public synchronized boolean isPaid(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        return order != null && Boolean.TRUE.equals(order.get("paid"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.startsWith("/page/") || path.startsWith("/rest/v3/agreement")) {
                // Any name under these prefixes, known or not, gets status 200 and a page that
                // only lists the request's parameters.
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(path.lastIndexOf('/') + 1), params));
                return;
            }
            String answer = null;
            if (path.startsWith("/rest/v3/")) {
                String name = path.substring("/rest/v3/".length());
                synchronized (this) {
                    lastParams.put(name, params);
                    answer = answer(name, params, ex);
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

    private String answer(String name, Map<String, String> params, HttpExchange ex) {
        String dv = params.get("dv_id");
        switch (name) {
            case "entry":
                return entry(params, dv, ex);
            case "mfBind":
                return bind(params, dv, ex);
            case "mfSwitch":
                return login(params, dv, ex);
            case "localAccount": {
                String platform = params.get("platform"), account = params.get("account");
                String[] login = logins.get(platform + "/" + account);
                if (login == null || !used(dv, platform, account)) {
                    return fail(1002, "account not found on this device");
                }
                return signedIn(users.get(login[0]), platform, account, dv, 0, params, ex);
            }
            case "ForgotPassword": {
                String email = params.get("email");
                for (User user : users.values()) {
                    if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                        // No mail is sent whatever the message says: the call only checks,
                        // ignoring case, that some user has this email.
                        return ok(10000, "reset mail sent", map("email", email));
                    }
                }
                return fail(1002, "email not registered");
            }
            case "createOrder": {
                User user = byToken(params.get("token"));
                if (user == null || !user.uuid.equals(params.get("uuid"))) {
                    return fail(1004, "token invalid");
                }
                if (empty(params.get("product_id"))) {
                    return fail(1001, "product_id missing");
                }
                String id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", ++serial);
                Map<String, Object> order = map("order_id", id, "product_id", params.get("product_id"), "pay_url", host + "/page/pay?sku="
                        + URLEncoder.encode(params.get("product_id"), StandardCharsets.UTF_8) + "&order_id=" + id);
                orders.put(id, map("uuid", user.uuid, "product_id", params.get("product_id"), "extInfo", params.get("extInfo"), "tag", params.get("tag"), "paid", false));
                return ok(10000, "success", order);
            }
            case "googleNotify": {
                // The purchase is not checked with Google Play. Any parseable originalJson whose
                // first productIds entry, or else productId, matches the order marks it paid. A
                // repeat call for a paid order answers "ok" again.
                Map<String, Object> order = orders.get(params.get("order_id"));
                if (order == null) {
                    return fail(21001, "order not found");
                }
                if (!order.get("uuid").equals(params.get("uuid"))) {
                    return fail(21002, "order of another user");
                }
                JSONObject purchase;
                try {
                    purchase = JSON.parseObject(params.get("originalJson"));
                } catch (RuntimeException e) {
                    purchase = null;
                }
                if (purchase == null) {
                    return fail(21003, "invalid purchase data");
                }
                JSONArray ids = purchase.getJSONArray("productIds");
                String product = ids != null && !ids.isEmpty() ? ids.getString(0) : purchase.getString("productId");
                if (product != null && !product.equals(order.get("product_id"))) {
                    return fail(21004, "product does not match the order");
                }
                order.put("paid", true);
                return "ok";
            }
            case "Log":
                // Nothing is stored; the answer only echoes the order id, as the text "null" when
                // none is sent.
                return ok(10000, "logged", map("order_id", String.valueOf(params.get("order_id"))));
            case "CsMsgNew":
                // no messages are ever written by the support staff here
                return ok(10000, "success", new ArrayList<>());
            case "XTJ_Init": {
                String device = String.valueOf(params.get("device_id"));
                // Each device_id keeps one token for the server's life, so repeat calls return the
                // same token. XTJ_Event accepts any token handed out here, for any device.
                if (!xtjTokens.containsKey(device)) {
                    xtjTokens.put(device, newToken());
                }
                return ok(1200, "success", map("token", xtjTokens.get(device)));
            }
            case "XTJ_Event":
                if (!xtjTokens.containsValue(params.get("token"))) {
                    return fail(1401, "token invalid");
                }
                return ok(1200, "success", map("event", params.get("event")));
            case "localCountry": {
                Locale locale = locale(ex);
                // The country comes only from the first tag of the Accept-Language header, not
                // from the caller's address. With no header, or a tag without a region such as
                // "en", it is US.
                return ok(10000, "success", map("country_code", locale.getCountry(), "country_name", locale.getDisplayCountry(Locale.ENGLISH)));
            }
            case "extra":
                return ok(10000, "success", map("ip", ex.getRemoteAddress().getAddress().getHostAddress(), "server_time", System.currentTimeMillis()));
            case "sendCode": {
                String phone = params.get("phone");
                if (byToken(params.get("token")) == null) {
                    return fail(1004, "token invalid");
                }
                if (empty(phone)) {
                    return fail(1001, "phone missing");
                }
                // No SMS goes out. The code is kept for associatePhone under the token, with the
                // dial code in front of the number, and for lastCode under the bare phone number.
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                pendingCodes.put(params.get("token"), new String[]{nz(params.get("dialcode")) + phone, code});
                codes.put(phone, code);
                return ok(10000, "verification code sent", map("phone", phone));
            }
            case "associatePhone": {
                User user = byToken(params.get("token"));
                String[] pending = pendingCodes.get(params.get("token"));
                if (user == null || pending == null || !pending[1].equals(params.get("code"))) {
                    return fail(1005, "wrong verification code");
                }
                pendingCodes.remove(params.get("token"));
                user.phone = pending[0];
                return ok(10000, "phone bound", map("phone", user.phone));
            }
            case "setGameData": {
                if (empty(params.get("cache_id"))) {
                    return fail(1001, "cache_id missing");
                }
                Map<String, Object> row = map("id", gameData.size() + 1, "app_id", params.get("app_id"), "device_id", params.get("device_id"),
                        "cache_id", params.get("cache_id"), "data", params.get("data"), "updated_at", now());
                // Every save adds a row, so earlier saves with the same cache_id stay and
                // getGameData returns them too.
                gameData.add(row);
                return ok(10000, "saved", map("id", row.get("id"), "cache_id", row.get("cache_id")));
            }
            case "getGameData":
                return gameData(params);
            case "fcmToken":
                if (empty(params.get("fcm_token"))) {
                    return fail(1001, "fcm_token missing");
                }
                // The token is only echoed back and not stored.
                return ok(10000, "success", map("username", String.valueOf(params.get("username")), "fcm_token", params.get("fcm_token")));
            case "plugin":
                // no plugins are configured for any app here
                return ok(10000, "success", new ArrayList<>());
            default:
                return null;
        }
    }

    /** Known token: its user. No token: the device's user, made on its first visit. Other tokens: no user. */
    private String entry(Map<String, String> params, String dv, HttpExchange ex) {
        String token = params.get("token");
        User user;
        int isNew = 0;
        if (token != null) {
            user = byToken(token);
        } else {
            user = users.get(deviceUser.get(dv));
            if (user == null) {
                user = newUser(GUEST, "mf" + (100000 + random.nextInt(900000)));
                logins.put(GUEST + "/" + user.username, new String[]{user.uuid, ""});
                remember(dv, GUEST, user.username);
                isNew = 1;
            }
            token = newToken();
            tokens.put(token, user.uuid);
        }
        Map<String, Object> entryConfig = map("app_id", params.get("app_id"), "theme", "", "verify_mode", "0", "verify_version", "",
                "sandbox_version", "", "gamehub_url", host + "/page/gamehub", "user_center", host + "/page/user_center",
                "dr_limit", "5,20,50,100", "cs_ctrl", "1", "customer", host + "/page/customer", "assess_ctrl", "1",
                "facebook_page", host + "/page/facebook", "with_messenger", "0", "login_portal", "google,facebook,playgame",
                "purchase_push_rate", "{\"appsflyer\":100,\"facebook\":100,\"firebase\":100}", "cache_time", 3600);
        entryConfig.putAll(config);
        Map<String, Object> data = map("config", entryConfig);
        if (notice[0] != null) {
            data.put("notice", map("show", notice[0].isEmpty() ? 0 : 1, "content", notice[0],
                    "href", notice[1].isEmpty() ? host + "/page/update" : notice[1], "force", notice[2]));
        }
        if (user != null) {
            deviceUser.put(dv, user.uuid);
            data.put("user", profile(user, token, isNew, params, ex));
        }
        data.put("device_users", deviceAccounts.getOrDefault(dv, new ArrayList<>()));
        return ok(10000, user == null ? "token expired, please log in" : "success", data);
    }

    /** Adds a login to the device's user (a new user when the device has none). */
    private String bind(Map<String, String> params, String dv, HttpExchange ex) {
        String platform = params.get("platform"), account = params.get("account");
        if (empty(platform) || empty(account) || MBEAN.equals(platform) && empty(params.get("password"))) {
            return fail(1001, "account or password missing");
        }
        if (logins.containsKey(platform + "/" + account)) {
            return fail(1006, "account already bound");
        }
        User user = users.get(deviceUser.get(dv));
        if (user == null) {
            user = newUser(platform, account);
        } else if (GUEST.equals(user.type)) {
            user.type = platform;
            user.username = account;
        }
        if (!empty(params.get("email"))) user.email = params.get("email");
        if (!empty(params.get("nickname"))) user.nickname = params.get("nickname");
        logins.put(platform + "/" + account, new String[]{user.uuid, nz(params.get("password"))});
        return signedIn(user, platform, account, dv, 0, params, ex);
    }

    /** Signs in with a login; an unknown third-party login makes a new user, an unknown or wrong MBean one fails. */
    private String login(Map<String, String> params, String dv, HttpExchange ex) {
        String platform = params.get("platform"), account = params.get("account");
        String[] login = logins.get(platform + "/" + account);
        int isNew = 0;
        if (empty(platform) || empty(account)) {
            return fail(1001, "account missing");
        } else if (login == null && MBEAN.equals(platform)) {
            return fail(1002, "account not found");
        } else if (login == null) {
            User user = newUser(platform, account);
            user.email = nz(params.get("email"));
            user.nickname = nz(params.get("nickname"));
            login = new String[]{user.uuid, ""};
            logins.put(platform + "/" + account, login);
            isNew = 1;
        } else if (MBEAN.equals(platform) && !login[1].equals(params.get("password"))) {
            return fail(1003, "wrong password");
        }
        return signedIn(users.get(login[0]), platform, account, dv, isNew, params, ex);
    }

    private String signedIn(User user, String platform, String account, String dv, int isNew, Map<String, String> params, HttpExchange ex) {
        deviceUser.put(dv, user.uuid);
        remember(dv, platform, account);
        String token = newToken();
        tokens.put(token, user.uuid);
        return ok(10000, "success", profile(user, token, isNew, params, ex));
    }

    private String gameData(Map<String, String> params) {
        String query = params.get("query");
        int page = Math.max(1, number(params.get("page"), 1)), size = Math.max(1, number(params.get("size"), 20));
        boolean desc = nz(params.get("sort")).toLowerCase(Locale.US).contains("desc");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> row : gameData) {
            if (Objects.equals(row.get("app_id"), params.get("app_id")) && Objects.equals(row.get("device_id"), params.get("device_id"))
                    && (empty(query) || query.equals(row.get("cache_id")))) {
                hits.add(desc ? 0 : hits.size(), map("cache_id", row.get("cache_id"), "data", row.get("data"), "updated_at", row.get("updated_at")));
            }
        }
        int from = Math.min(hits.size(), (page - 1) * size), to = Math.min(hits.size(), from + size);
        return ok(10000, "success", map("more", to < hits.size() ? 1 : 0, "data", new ArrayList<>(hits.subList(from, to))));
    }

    private Map<String, Object> profile(User user, String token, int isNew, Map<String, String> params, HttpExchange ex) {
        Locale locale = locale(ex);
        return map("status", 1, "app_id", nz(params.get("app_id")), "dv_id", nz(params.get("dv_id")), "token", token,
                "phone_bind", user.phone.isEmpty() ? 0 : 1, "username", user.username, "email", user.email, "nickname", user.nickname,
                "uuid", user.uuid, "user_type", user.type, "country_code", locale.getCountry(), "country_name", locale.getDisplayCountry(Locale.ENGLISH),
                "created_at", user.created, "updated_at", now(), "ip", ex.getRemoteAddress().getAddress().getHostAddress(), "new", isNew);
    }

    private User newUser(String type, String username) {
        User user = new User();
        user.uuid = String.valueOf(10000000 + users.size() * 7919 + random.nextInt(7919));
        user.type = type;
        user.username = username;
        user.created = now();
        users.put(user.uuid, user);
        return user;
    }

    private void remember(String dv, String platform, String account) {
        if (dv != null && !used(dv, platform, account)) {
            deviceAccounts.computeIfAbsent(dv, k -> new ArrayList<>()).add(map("username", account, "from", platform));
        }
    }

    private boolean used(String dv, String platform, String account) {
        for (Map<String, Object> deviceAccount : deviceAccounts.getOrDefault(dv, new ArrayList<>())) {
            if (deviceAccount.get("username").equals(account) && deviceAccount.get("from").equals(platform)) {
                return true;
            }
        }
        return false;
    }

    private User byToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    private String newToken() {
        // Tokens never expire here. Each entry without a token and each sign-in adds one, and
        // earlier ones stay valid until the server stops.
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
    private String sign(Map<String, Object> fields) {
        Map<String, Object> sorted = new TreeMap<>((Map<String, Object>) JSON.parse(JSON.toJSONString(fields)));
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
    private String page(String name, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(name))
                .append("</title></head><body><h1>").append(esc(name)).append("</h1><ul>");
        new TreeMap<>(params).forEach((k, v) -> sb.append("<li>").append(esc(k)).append(": ").append(esc(v)).append("</li>"));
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
        Map<String, String> params = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), params);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), params);
        return params;
    }

    private static void decode(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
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
        Locale locale = lang == null ? Locale.US : Locale.forLanguageTag(lang.split("[,;]")[0].trim());
        return locale.getCountry().isEmpty() ? Locale.US : locale;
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
