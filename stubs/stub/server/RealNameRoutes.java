package stub.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录后的检查：游戏适龄提示、实名开关、实名认证（含游客升级为正式账号）、防沉迷状态。
 * 游戏配置（Store.config）：ageMessage（非空时适龄提示拦截并给出该文字），
 * realNameType（"0" 未开启 / "1" 非强制 / "2" 强制，默认 "1"；可用 realNameType.&lt;requestType&gt; 按请求类型单独配置）。
 */
final class RealNameRoutes {
    /** GB 11643 校验码：前 17 位的加权因子与余数对应的校验字符 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RealNameRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/api/v1/sdk/age/appropriate", RealNameRoutes::ageAppropriate);
        routes.put("/api/v1/sdk/realname/switch", RealNameRoutes::realNameSwitch);
        routes.put("/api/v1/sdk/realname/check", RealNameRoutes::realNameCheck);
        routes.put("/api/v1/sdk/realname/account/upgrade", RealNameRoutes::accountUpgrade);
        routes.put("/api/v1/sdk/realname/phone/upgrade", RealNameRoutes::phoneUpgrade);
        routes.put("/api/v1/sdk/antiaddict/state", RealNameRoutes::antiAddictState);
    }

    /** 游戏配置了适龄提示时 status "failed" + 提示文字（SDK 显示适龄界面），否则 "success" */
    private static Reply ageAppropriate(Request req, Store store) throws Exception {
        String message = store.config(req.p("appId"), "ageMessage", "");
        JSONObject o = new JSONObject();
        o.put("status", message.isEmpty() ? "success" : "failed");
        o.put("isSuccess", true);
        o.put("message", message);
        return Reply.json(200, o);
    }

    /** data = 该请求类型配置的实名类型，账号已实名时 "-1"；顶层 loginType = 账号的登录类型 */
    private static Reply realNameSwitch(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("data", realNamed(a) ? "-1" : realNameType(store, req.p("appId"), req.p("requestType")));
        o.put("loginType", a.loginType);
        return Reply.json(200, o);
    }

    /** 个人实名认证；游客实名的同时升级为正式账号（生成账号和密码） */
    private static Reply realNameCheck(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        Reply refused = refuse(a, req);
        if (refused != null) {
            return refused;
        }
        setRealName(a, req);
        if (!a.visitor) {
            return realNameReply(store, a, req.p("token"), null);
        }
        String name;
        do {
            name = "gy" + (10000000 + RANDOM.nextInt(90000000));
        } while (store.accounts.containsKey(name));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
        }
        FloatRoutes.toFormal(store, a, name, password.toString(), "account");
        return realNameReply(store, a, store.issueToken(a), password.toString());
    }

    /** 游客以自选账号 + 密码升级，并实名 */
    private static Reply accountUpgrade(Request req, Store store) throws Exception {
        return upgrade(req, store, false);
    }

    /** 游客以手机号 + 短信验证码（场景 GYSDKVisitorToMember）+ 密码升级，并实名 */
    private static Reply phoneUpgrade(Request req, Store store) throws Exception {
        return upgrade(req, store, true);
    }

    private static Reply upgrade(Request req, Store store, boolean byPhone) throws Exception {
        Account a = store.byToken(req.p("token"));
        Reply refused = refuse(a, req);
        if (refused == null) {
            refused = FloatRoutes.refuseUpgrade(a, req, store, byPhone);
        }
        if (refused != null) {
            return refused;
        }
        setRealName(a, req);
        FloatRoutes.toFormal(store, a, byPhone ? a.phone : req.p("account"), req.p("password"), byPhone ? "phone" : "account");
        return realNameReply(store, a, store.issueToken(a), a.password);
    }

    /**
     * needRealName：未实名的游客（游戏开启了登录实名时）；
     * canPlay：已实名且按身份证出生日期未满 18 周岁的不可游戏。
     */
    private static Reply antiAddictState(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        boolean needRealName = a.visitor && !realNamed(a)
                && !"0".equals(realNameType(store, req.p("appId"), "login"));
        boolean canPlay = !(realNamed(a) && isMinor(a.idNumber));
        JSONObject data = new JSONObject();
        data.put("needRealName", needRealName);
        data.put("canPlay", canPlay);
        data.put("message", needRealName ? "根据国家防沉迷规定，游客账号需完成实名认证后进入游戏"
                : canPlay ? "" : "根据国家防沉迷规定，未成年人当前不可进入游戏");
        return Reply.ok(data);
    }

    private static String realNameType(Store store, String appId, String requestType) {
        return store.config(appId, "realNameType." + requestType, store.config(appId, "realNameType", "1"));
    }

    private static boolean realNamed(Account a) {
        return a.idNumber != null && !a.idNumber.isEmpty();
    }

    /** 校验 token、姓名和身份证号；通过返回 null */
    private static Reply refuse(Account a, Request req) {
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        String realName = req.p("realName");
        if (realName.length() < 2 || realName.length() > 20 || !realName.matches("[\u4e00-\u9fa5]+(·[\u4e00-\u9fa5]+)*")) {
            return Reply.fail(400, "Paramter Error", "姓名须为2-20个汉字");
        }
        if (!idNumberOk(req.p("idNumber"))) {
            return Reply.fail(400, "Paramter Error", "身份证号码校验失败");
        }
        if (realNamed(a)) {
            return Reply.fail(400, "Request Error", "该账号已实名认证");
        }
        return null;
    }

    /** 18 位：17 位数字 + 校验码（GB 11643），出生日期真实且不晚于今天 */
    static boolean idNumberOk(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (Character.toUpperCase(id.charAt(17)) != ID_CHECK_CHARS.charAt(sum % 11)) {
            return false;
        }
        LocalDate birth = birthDate(id);
        return birth != null && !birth.isAfter(LocalDate.now());
    }

    private static LocalDate birthDate(String id) {
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isMinor(String id) {
        LocalDate birth = birthDate(id);
        return birth != null && birth.plusYears(18).isAfter(LocalDate.now());
    }

    private static void setRealName(Account a, Request req) {
        a.realName = req.p("realName");
        a.idNumber = req.p("idNumber").toUpperCase();
    }

    /** 实名返回（group R）：account/password 只在游客升级时给出 */
    private static Reply realNameReply(Store store, Account a, String token, String password) throws Exception {
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("maskUserId", a.maskUserId == null ? "" : a.maskUserId);
        data.put("loginType", a.loginType);
        data.put("phoneMask", a.phoneMask());
        data.put("accountMask", a.accountMask());
        if (password != null) {
            data.put("account", a.account);
            data.put("password", password);
        }
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("message", "实名认证成功");
        o.put("data", data);
        return Reply.json(200, o);
    }
}
