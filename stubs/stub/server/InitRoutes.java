package stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Area core: init (terms, floating-ball switch) and statistics (points, enter-game and level-up logs).
 * Game settings read from Store.config(appId, ...): "terms" ("open"/"close", default "close"),
 * "termsContent" (default ""), "suspensionBall" ("true"/"false", default "true").
 * Logs are kept in store.area "core.logs" (List of maps: the request params plus "_type").
 */
final class InitRoutes {
    static final String LOGS = "core.logs";

    private InitRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/api/v1/sdk/accept/terms", (req, store) -> {
            JSONObject data = new JSONObject();
            data.put("isOpen", store.config(req.p("appId"), "terms", "close"));
            data.put("acceptTermsContent", store.config(req.p("appId"), "termsContent", ""));
            return Reply.ok(data);
        });
        routes.put("/api/v1/sdk/config/switch", (req, store) -> {
            if (!"suspensionBall".equals(req.p("configKey"))) {
                return Reply.fail(400, "Paramter Error", "unknown configKey: " + req.p("configKey"));
            }
            return Reply.ok(Boolean.parseBoolean(store.config(req.p("appId"), "suspensionBall", "true")));
        });
        routes.put("/api/v1/sdk/statics/points", (req, store) -> log(req, store, "point", "point"));
        routes.put("/api/v1/sdk/statics/games/entrance", (req, store) -> log(req, store, "enter", "gameRoleId"));
        routes.put("/api/v2/sdk/statics/games/role/levelup", (req, store) -> log(req, store, "levelup", "gameRoleLv"));
    }

    /** Stores one log record; a given token must be known, the named field must be present. */
    private static Reply log(Request req, Store store, String type, String required) {
        String token = req.p("token");
        if (!token.isEmpty() && store.byToken(token) == null) {
            return Reply.fail(400, "Request Error", "token invalid");
        }
        if (req.p(required).isEmpty()) {
            return Reply.fail(400, "Paramter Error", required + " is required");
        }
        Map<String, String> record = new LinkedHashMap<>(req.params);
        record.remove("sign");
        record.remove("sign_type");
        record.put("_type", type);
        logs(store).add(record);
        return Reply.ok(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> logs(Store store) {
        return (List<Map<String, String>>) store.area.computeIfAbsent(LOGS, k -> new CopyOnWriteArrayList<Map<String, String>>());
    }
}
