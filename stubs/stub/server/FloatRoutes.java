package stub.server;

import java.util.Map;

import org.json.JSONObject;

/**
 * 浮动球里的接口：设置/修改密码、游客以手机号或账号升级为正式账号。
 * 绑定手机走 SmsRoutes 的 /api/v1/sdk/phone/bind，浮动球开关在 InitRoutes。
 * 短信验证码用 SmsRoutes.useCode 校验（手机号 + 场景）。
 */
final class FloatRoutes {
    private FloatRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/api/v1/sdk/password/modify", FloatRoutes::modifyPassword);
        routes.put("/api/v1/sdk/visitor/upgrade/phone", FloatRoutes::upgradeByPhone);
        routes.put("/api/v1/sdk/visitor/upgrade/account", FloatRoutes::upgradeByAccount);
    }

    /** PUT：已绑定的手机号 + 短信验证码（场景 GYSDKChangePassWord）+ 新密码；设置后 bindPhoneType 为 "1" */
    private static Reply modifyPassword(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        if (a.phone == null || !a.phone.equals(req.p("phone"))) {
            return Reply.fail(400, "Request Error", "手机号与账号绑定的手机号不一致");
        }
        if (!isPassword(req.p("password"))) {
            return Reply.fail(400, "Paramter Error", "请设置6-20位密码");
        }
        if (!SmsRoutes.useCode(store, a.phone, "GYSDKChangePassWord", req.p("smsCode"))) {
            return Reply.fail(400, "Request Error", "短信验证码错误");
        }
        boolean isSet = "0".equals(a.bindPhoneType) || a.password == null || a.password.isEmpty();
        a.password = req.p("password");
        a.bindPhoneType = "1";
        JSONObject data = new JSONObject();
        data.put("bindPhoneType", a.bindPhoneType);
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("message", isSet ? "密码设置成功" : "密码修改成功");
        o.put("data", data);
        return Reply.json(200, o);
    }

    /** 游客以手机号 + 短信验证码（场景 GYSDKVisitorToMember）+ 密码升级为手机账号 */
    private static Reply upgradeByPhone(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        Reply refused = refuseUpgrade(a, req, store, true);
        if (refused != null) {
            return refused;
        }
        toFormal(store, a, req.p("phone"), req.p("password"), "phone");
        return upgradeReply(store, a);
    }

    /** 游客以自选账号 + 密码升级为普通账号；账号已被占用时拒绝 */
    private static Reply upgradeByAccount(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        Reply refused = refuseUpgrade(a, req, store, false);
        if (refused != null) {
            return refused;
        }
        toFormal(store, a, req.p("account"), req.p("password"), "account");
        return upgradeReply(store, a);
    }

    /**
     * token 有效、是游客、密码合格，且新账号（byPhone 时为手机号 + 短信验证码）可用；通过返回 null。
     * 实名升级（RealNameRoutes）也走这里。
     */
    static Reply refuseUpgrade(Account a, Request req, Store store, boolean byPhone) {
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        if (!a.visitor) {
            return Reply.fail(400, "Request Error", "该账号不是游客账号");
        }
        if (!isPassword(req.p("password"))) {
            return Reply.fail(400, "Paramter Error", "请设置6-20位密码");
        }
        if (!byPhone) {
            String account = req.p("account");
            if (!account.matches("[A-Za-z][A-Za-z0-9_]{5,15}")) {
                return Reply.fail(400, "Paramter Error", "账号格式错误");
            }
            return store.accounts.containsKey(account) ? Reply.fail(400, "Request Error", "该账号已存在") : null;
        }
        String phone = req.p("phone");
        if (!SmsRoutes.isPhone(phone)) {
            return Reply.fail(400, "Paramter Error", "手机号格式错误");
        }
        if (SmsRoutes.byPhone(store, phone) != null || store.accounts.containsKey(phone)) {
            return Reply.fail(400, "Request Error", "该手机号已绑定其他账号");
        }
        if (!SmsRoutes.useCode(store, phone, "GYSDKVisitorToMember", req.p("smsCode"))) {
            return Reply.fail(400, "Request Error", "短信验证码错误");
        }
        a.phone = phone;
        return null;
    }

    private static boolean isPassword(String s) {
        return s.matches("\\S{6,20}");
    }

    /** 游客改为正式账号：换账号名（已发出的 token 跟随），设密码和登录类型 */
    static void toFormal(Store store, Account a, String name, String password, String loginType) {
        String old = a.account;
        store.accounts.remove(old);
        a.account = name;
        a.password = password;
        a.loginType = loginType;
        a.bindPhoneType = "1";
        a.visitor = false;
        store.accounts.put(name, a);
        for (Map.Entry<String, String> e : store.tokens.entrySet()) {
            if (old.equals(e.getValue())) {
                e.setValue(name);
            }
        }
    }

    /** data 与实名返回相同的键（token、maskUserId、loginType、phoneMask、accountMask、account）外加 bindPhoneType */
    private static Reply upgradeReply(Store store, Account a) throws Exception {
        JSONObject data = new JSONObject();
        data.put("token", store.issueToken(a));
        data.put("maskUserId", a.maskUserId == null ? "" : a.maskUserId);
        data.put("loginType", a.loginType);
        data.put("phoneMask", a.phoneMask());
        data.put("accountMask", a.accountMask());
        data.put("account", a.account);
        data.put("bindPhoneType", a.bindPhoneType);
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("message", "账号升级成功");
        o.put("data", data);
        return Reply.json(200, o);
    }
}
