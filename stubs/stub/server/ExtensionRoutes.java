package stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Paths of the extension tree (cn.mividor.extension: GyyxSdkBaseAdapter and its helpers), new API (camelCase
 * fields) and old API (snake_case fields). State lives in Store.area under "ext.*":
 * ext.sessions (issued unifyToken/token -> client, user, platform token), ext.orders (clientId/gameOrderNo ->
 * order), ext.unifyUsers, ext.fingerprints, ext.logs (start/enter/level/update/exception/function-call/pay-token
 * records). The update check compares the version with Store.config(clientId, "latestVersion", "") and
 * "forceUpdate"; a test's own call sets them.
 */
final class ExtensionRoutes {
    /** Host named in the update reply's package URL; the client redirects it like any request. */
    private static final String HOST = "https://api.mobileunify.example";
    private static final String PACKAGE = "/api/v1/sdk/game/package";

    private ExtensionRoutes() {
    }

    static void register(Map<String, Route> routes) {
        Store.UNSIGNED.add("/api/Device/glfp/");
        Store.UNSIGNED.add(PACKAGE);

        Route session = ExtensionRoutes::session;
        routes.put("/api/v1/sdk/sessions", session);
        routes.put("/gateway/user/prelogin/", session);
        Route order = ExtensionRoutes::order;
        routes.put("/api/v1/sdk/orders", order);
        routes.put("/api/GatewayOrder/", order);
        Route chargeUser = ExtensionRoutes::chargeUser;
        routes.put("/api/ClientChargeUser/", chargeUser);
        routes.put("/api/ChargeUser/", chargeUser);
        routes.put("/api/v1/game/sessions", chargeUser);
        routes.put("/GatewayUnifyUser/", ExtensionRoutes::unifyUser);
        routes.put("/api/Device/glfp/", ExtensionRoutes::fingerprint);
        routes.put("/api/v1/sdk/game/upgradeinfo", ExtensionRoutes::updateCheck);
        routes.put(PACKAGE, ExtensionRoutes::updatePackage);

        routes.put("/api/v1/sdk/statics/games/launch/log", log("start", "is_first"));
        routes.put("/gateway/stats/game/start/", log("start", "is_first"));
        // the gyyxsdk tree logs to the same two new paths: requests without a client id go to its route
        shared(routes, "/api/v1/sdk/statics/games/entrance", log("enter", "role_id", "user_id"));
        shared(routes, "/api/v2/sdk/statics/games/role/levelup", log("level", "role_id", "user_id", "is_create_role"));
        routes.put("/gateway/stats/game/enter/", log("enter", "role_id", "user_id")); // old: enter and level
        for (String p : new String[]{"/api/v1/sdk/statics/games/updating", "/gateway/stats/game/updating/"}) {
            routes.put(p, log("updating", "game_version", "new_version"));
        }
        for (String p : new String[]{"/api/v1/sdk/statics/games/updated", "/gateway/stats/game/updated/"}) {
            routes.put(p, log("updated", "game_version", "new_version"));
        }
        routes.put("/api/v1/sdk/statics/exception", log("exception", "exception_information"));
        routes.put("/gateway/stats/game/exception/", log("exception", "exception_information"));
        routes.put("/api/v2/pack/savefunctionInfo", log("function", "functionName"));
        // pay-order-token callbacks (GyyxSdkBaseAdapter.uploadPayOrderToken from a platform adapter)
        routes.put("/api/v2/sdk/client/huawei/20210/callback", log("payToken"));
        routes.put("/api/v2/sdk/client/vivo/20194/callback", log("payToken"));
        routes.put("/api/v1/sdk/yybpayback", log("payToken"));
    }

    /** Login token upload: issues the unifyToken (old API: token) the adapter hands to the game. */
    private static Reply session(Request req, Store st) throws Exception {
        boolean old = req.path.startsWith("/gateway/");
        String userId = v(req, "user_id");
        String token = req.p("token");
        if (userId.isEmpty() || token.isEmpty()) {
            return Reply.fail(400, "Paramter Error", "user_id and token are required");
        }
        String code = Store.md5(clientId(req) + "/" + userId + "/" + token + "/" + System.nanoTime());
        Map<String, String> s = new ConcurrentHashMap<>();
        s.put("clientId", clientId(req));
        s.put("userId", userId);
        s.put("token", token);
        map(st, "ext.sessions").put(code, s);
        JSONObject o = new JSONObject().put("status", "success").put("isSuccess", true)
                .put(old ? "token" : "unifyToken", code).put(old ? "user_id" : "userId", userId);
        if (!v(req, "other_params").isEmpty()) {
            o.put(old ? "other_params" : "otherParams", v(req, "other_params"));
        }
        return Reply.json(200, o);
    }

    /** Pay order: checks the amounts (rmb = price * item_count, at most 100000) and issues an order number. */
    private static Reply order(Request req, Store st) throws Exception {
        boolean old = req.path.startsWith("/api/GatewayOrder");
        String gameOrderNo = v(req, "game_order_no");
        double price;
        double rmb;
        int count;
        try {
            price = Double.parseDouble(v(req, "price"));
            rmb = Double.parseDouble(v(req, "rmb"));
            count = Integer.parseInt(v(req, "item_count"));
        } catch (NumberFormatException e) {
            return orderError(400, "mobilestage.sdk_order_param_error", "金额参数有误");
        }
        if (gameOrderNo.isEmpty() || v(req, "user_id").isEmpty() || price <= 0 || count <= 0
                || Math.abs(price * count - rmb) > 0.005 || rmb > 100000) {
            return orderError(400, "mobilestage.sdk_order_param_error", "订单参数有误");
        }
        Map<String, Object> orders = map(st, "ext.orders");
        String key = clientId(req) + "/" + gameOrderNo;
        String orderNo;
        synchronized (orders) {
            if (orders.containsKey(key)) {
                return orderError(400, "mobilestage.sdk_order_is_processing", "订单正在处理中，请稍后");
            }
            orderNo = clientId(req) + String.format("%08d", orders.size() + 1);
            Map<String, String> o = new ConcurrentHashMap<>(req.params);
            o.put("orderNo", orderNo);
            o.put("state", "unpaid");
            orders.put(key, o);
        }
        return Reply.json(200, new JSONObject().put("status", "success").put("isSuccess", true)
                .put(old ? "order_id" : "orderId", orderNo).put("rmb", v(req, "rmb")));
    }

    private static Reply orderError(int status, String subCode, String msg) throws Exception {
        return Reply.json(status, new JSONObject().put("status", "failed").put("isSuccess", false)
                .put("subCode", subCode).put("subMsg", msg).put("message", msg));
    }

    /** Deprecated user-id lookup: the issued unifyToken/token sent as "token" -> the platform user id. */
    private static Reply chargeUser(Request req, Store st) throws Exception {
        Object s = map(st, "ext.sessions").get(req.p("token"));
        if (s == null) {
            return Reply.fail(400, "Paramter Error", "token invalid");
        }
        @SuppressWarnings("unchecked")
        String userId = ((Map<String, String>) s).get("userId");
        return Reply.json(200, new JSONObject().put("status", "success")
                .put(req.path.startsWith("/api/v1/") ? "userId" : "user_id", userId));
    }

    /** Deprecated exchange: platform userId -> a stable unify user id, answered as a JSON string. */
    private static Reply unifyUser(Request req, Store st) {
        if (req.p("userId").isEmpty()) {
            return Reply.fail(400, "Paramter Error", "userId is required");
        }
        Map<String, Object> users = map(st, "ext.unifyUsers");
        Object id;
        synchronized (users) {
            id = users.computeIfAbsent(clientId(req) + "/" + req.p("userId"), k -> String.valueOf(900000 + users.size() + 1));
        }
        return Reply.bytes("application/json", ("\"" + id + "\"").getBytes(StandardCharsets.UTF_8));
    }

    /** Life fingerprint (unsigned, old reply shape): one per platform + device. */
    private static Reply fingerprint(Request req, Store st) throws Exception {
        JSONObject o = new JSONObject();
        if (req.p("i").isEmpty()) {
            return Reply.json(200, o.put("IsSuccess", "fail").put("ErrorMessage", "参数i不能为空").put("Values", ""));
        }
        String device = req.p("i") + "/" + req.p("md5_extend_id") + "/" + req.p("mac") + "/" + req.p("imei");
        Object fp = map(st, "ext.fingerprints").computeIfAbsent(device, Store::md5);
        return Reply.json(200, o.put("IsSuccess", "ok").put("ErrorMessage", "").put("Values", fp));
    }

    private static Reply updateCheck(Request req, Store st) throws Exception {
        String clientId = clientId(req);
        String version = v(req, "game_version");
        String latest = st.config(clientId, "latestVersion", "");
        JSONObject data = new JSONObject().put("hasUpdate", !latest.isEmpty() && compare(version, latest) < 0);
        if (data.getBoolean("hasUpdate")) {
            data.put("version", latest)
                    .put("forceUpdate", Boolean.parseBoolean(st.config(clientId, "forceUpdate", "false")))
                    .put("description", st.config(clientId, "updateDescription", ""))
                    .put("url", HOST + PACKAGE + "?clientId=" + clientId + "&version=" + latest);
        }
        return Reply.ok(data);
    }

    /** The package the update reply points to; only the configured latest version exists. */
    private static Reply updatePackage(Request req, Store st) {
        String version = req.p("version");
        if (version.isEmpty() || !version.equals(st.config(req.p("clientId"), "latestVersion", ""))) {
            return Reply.fail(404, "Request Error", "no such package");
        }
        String apk = "stand-in package of client " + req.p("clientId") + " version " + version;
        return Reply.bytes("application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8));
    }

    /** A log path: the required fields must be present; the record is kept in ext.logs. */
    private static Route log(String type, String... required) {
        return (req, st) -> {
            for (String r : required) {
                if (v(req, r).isEmpty()) {
                    return Reply.fail(400, "Paramter Error", r + " is required");
                }
            }
            Map<String, String> record = new ConcurrentHashMap<>(req.params);
            String kind = type.equals("enter") && !v(req, "is_create_role").isEmpty() ? "level" : type;
            record.put("_type", kind);
            List<Object> logs = list(st, "ext.logs");
            logs.add(record);
            return Reply.ok(new JSONObject().put("logId", logs.size()).put("type", kind));
        };
    }

    private static void shared(Map<String, Route> routes, String path, Route mine) {
        Route prev = routes.get(path);
        routes.put(path, (req, st) -> prev == null || !clientId(req).isEmpty() ? mine.handle(req, st) : prev.handle(req, st));
    }

    /** Numeric dotted versions compare part by part; anything else compares as text. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                long p = i < x.length ? Long.parseLong(x[i]) : 0;
                long q = i < y.length ? Long.parseLong(y[i]) : 0;
                if (p != q) {
                    return Long.compare(p, q);
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** A field by its old (snake_case) name or its new (camelCase) name. */
    private static String v(Request req, String snake) {
        if (req.params.containsKey(snake)) {
            return req.p(snake);
        }
        StringBuilder camel = new StringBuilder();
        for (String part : snake.split("_")) {
            camel.append(camel.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return req.p(camel.toString());
    }

    private static String clientId(Request req) {
        return v(req, "client_id");
    }

    @SuppressWarnings("unchecked")
    private static <T> T area(Store st, String key, Supplier<T> init) {
        return (T) st.area.computeIfAbsent(key, k -> init.get());
    }

    private static Map<String, Object> map(Store st, String key) {
        return area(st, key, ConcurrentHashMap::new);
    }

    private static List<Object> list(Store st, String key) {
        return area(st, key, CopyOnWriteArrayList::new);
    }
}
