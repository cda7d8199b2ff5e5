package stub.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录相关接口：登录配置、账号密码登录、账号校验与注册、游客登录、token 登录与批量校验。
 * 游戏配置（Store.config）：loginType（"all" 或 "account,phone,visitor" 的子集，默认 "all"），
 * checkboxSelectState（"ONLYONE" / "ALL"，默认 "ONLYONE"）。
 * 游客按设备（deviceId）记在 Store.area 的 login.visitors（deviceId → 账号名）里，同一设备再次登录得到同一游客。
 */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/api/v1/sdk/login/config", AccountRoutes::loginConfig);
        routes.put("/api/v1/sdk/account/login", AccountRoutes::accountLogin);
        routes.put("/api/v1/sdk/account/verify", AccountRoutes::verifyAccount);
        routes.put("/api/v1/sdk/account/register", AccountRoutes::register);
        routes.put("/api/v1/sdk/visitor/login", AccountRoutes::visitorLogin);
        routes.put("/api/v1/sdk/token/login", AccountRoutes::tokenLogin);
        routes.put("/api/v1/sdk/token/verification", AccountRoutes::tokenVerification);
    }

    private static Reply loginConfig(Request req, Store store) throws Exception {
        JSONObject data = new JSONObject();
        data.put("loginType", store.config(req.p("appId"), "loginType", "all"));
        data.put("checkboxSelectState", store.config(req.p("appId"), "checkboxSelectState", "ONLYONE"));
        return Reply.ok(data);
    }

    /** 账号名或已绑定的手机号 + 密码 */
    private static Reply accountLogin(Request req, Store store) throws Exception {
        String name = req.p("account");
        Account a = store.accounts.get(name);
        if (a == null && SmsRoutes.isPhone(name)) {
            a = SmsRoutes.byPhone(store, name);
        }
        if (a == null || a.password == null || a.password.isEmpty() || !a.password.equals(req.p("password"))) {
            return Reply.fail(400, "Request Error", "账号或密码错误");
        }
        return loginReply(store, a, false);
    }

    /** 200；账号已被占用时 status "failed" + message */
    private static Reply verifyAccount(Request req, Store store) throws Exception {
        if (store.accounts.containsKey(req.p("account"))) {
            JSONObject o = new JSONObject();
            o.put("status", "failed");
            o.put("isSuccess", false);
            o.put("message", "该账号已被注册");
            return Reply.json(200, o);
        }
        return Reply.ok(null);
    }

    private static Reply register(Request req, Store store) throws Exception {
        String name = req.p("account");
        String password = req.p("password");
        if (!name.matches("[A-Za-z][A-Za-z0-9_]{5,15}") || !password.matches("\\S{6,20}")) {
            return Reply.fail(400, "Paramter Error", "账号或密码格式错误");
        }
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.loginType = "account";
        a.bindPhoneType = "1";
        a.maskUserId = newMaskUserId();
        if (store.accounts.putIfAbsent(name, a) != null) {
            return Reply.fail(400, "Request Error", "该账号已被注册");
        }
        return loginReply(store, a, true);
    }

    /** 同一设备对应同一个游客；第一次登录即注册 */
    private static Reply visitorLogin(Request req, Store store) throws Exception {
        String deviceId = req.p("deviceId");
        if (deviceId.isEmpty()) {
            return Reply.fail(400, "Paramter Error", "缺少设备号");
        }
        synchronized (store) {
            String name = visitors(store).get(deviceId);
            Account a = name == null ? null : store.accounts.get(name);
            // 游客实名后转为正式账号，此设备再登录时重新发一个游客
            boolean isRegister = a == null || !a.visitor;
            if (isRegister) {
                a = new Account();
                do {
                    a.account = "yk" + (10000000 + RANDOM.nextInt(90000000));
                } while (store.accounts.containsKey(a.account));
                a.loginType = "visitor";
                a.visitor = true;
                a.bindPhoneType = "0";
                a.maskUserId = newMaskUserId();
                store.accounts.put(a.account, a);
                visitors(store).put(deviceId, a.account);
            }
            return loginReply(store, a, isRegister);
        }
    }

    private static Reply tokenLogin(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        return loginReply(store, a, false);
    }

    /** tokens 逗号分隔；data = [{token, status:"valid"|"invalid"}]，顺序同请求 */
    private static Reply tokenVerification(Request req, Store store) throws Exception {
        JSONArray data = new JSONArray();
        for (String token : req.p("tokens").split(",")) {
            if (token.isEmpty()) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("token", token);
            item.put("status", store.byToken(token) == null ? "invalid" : "valid");
            data.put(item);
        }
        return Reply.ok(data);
    }

    /** 登录返回（顶层）；phone = 已绑定手机的掩码（BasePresenter 据此决定是否提示绑定手机） */
    static Reply loginReply(Store store, Account a, boolean isRegister) throws Exception {
        JSONObject o = new JSONObject();
        o.put("token", store.issueToken(a));
        o.put("loginType", a.loginType);
        o.put("isRegister", isRegister);
        o.put("accountMask", a.accountMask());
        o.put("phoneMask", a.phoneMask());
        o.put("phone", a.phoneMask());
        o.put("bindPhoneType", a.bindPhoneType == null ? "" : a.bindPhoneType);
        o.put("maskUserId", a.maskUserId == null ? "" : a.maskUserId);
        o.put("account", a.account);
        o.put("status", "success");
        return Reply.json(200, o);
    }

    private static String newMaskUserId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> visitors(Store store) {
        return (Map<String, String>) store.area.computeIfAbsent("login.visitors", k -> new ConcurrentHashMap<String, String>());
    }
}
