package stub.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * 短信相关接口：图片验证码开关、图片验证码（真实 PNG）、发送短信验证码、手机号登录、找回密码、绑定手机。
 * 状态放在 Store.area 里：sms.codes（手机号+场景 → 验证码与发送时间）、sms.pictures（客户端 key → 图片码）、
 * sms.sends（手机号 → 发送次数）。
 */
public final class SmsRoutes {
    /** 同一手机号同一场景两次发送的最小间隔 */
    static final long RESEND_MS = 60_000L;
    /** 同一手机号发送达到这个次数后，再发需要图片验证码 */
    static final int PICTURE_AFTER_SENDS = 3;
    private static final Set<String> SCENES = new HashSet<>(Arrays.asList("GYSDKPhoneRegister", "GYSDKChangePassWord",
            "GYSDKSmsLogin", "GYSDKFindPassWord", "GYSDKAuthMobilePhone", "GYSDKVisitorToMember"));
    private static final String PICTURE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SmsRoutes() {
    }

    static void register(Map<String, Route> routes) {
        // 图片由 NetHelper.getHttpBitmap 直接 GET，不带签名
        Store.UNSIGNED.add("/api/v1/sdk/sms/picture");
        routes.put("/api/v1/sdk/sms/picture/switch", (req, store) ->
                Reply.ok(pictureNeeded(store, req.p("appId"), req.p("phoneOrAccount"))));
        routes.put("/api/v1/sdk/sms/picture", SmsRoutes::picture);
        routes.put("/api/v1/sdk/sms/send", SmsRoutes::send);
        routes.put("/api/v1/sdk/phone/login", SmsRoutes::phoneLogin);
        routes.put("/api/v1/sdk/password/find", SmsRoutes::findPassword);
        routes.put("/api/v1/sdk/phone/bind", SmsRoutes::bindPhone);
    }

    /** 测试用：该手机号在该场景下最近一次发出且未用掉的短信验证码，没有则 null */
    public static String lastCode(Store store, String phone, String scene) {
        String[] c = codes(store).get(phone + "|" + scene);
        return c == null ? null : c[0];
    }

    /** 测试用：最近一次画出的图片验证码（图上的字），没有则 null */
    public static String lastPicture(Store store) {
        return (String) store.area.get("sms.lastPicture");
    }

    /**
     * 校验并用掉一个短信验证码（其他区域的接口也可调用，例如修改密码、游客升级）。
     * 成功后该验证码失效，但保留发送时间以维持 60 秒限制。
     */
    public static boolean useCode(Store store, String phone, String scene, String code) {
        String[] c = codes(store).get(phone + "|" + scene);
        if (c == null || c[0] == null || !c[0].equals(code)) {
            return false;
        }
        c[0] = null;
        return true;
    }

    /** 11 位、1 开头的大陆手机号 */
    static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    static Account byPhone(Store store, String phone) {
        for (Account a : store.accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String[]> codes(Store store) {
        return (Map<String, String[]>) store.area.computeIfAbsent("sms.codes", k -> new ConcurrentHashMap<String, String[]>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> pictures(Store store) {
        return (Map<String, String>) store.area.computeIfAbsent("sms.pictures", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> sends(Store store) {
        return (Map<String, Integer>) store.area.computeIfAbsent("sms.sends", k -> new ConcurrentHashMap<String, Integer>());
    }

    private static boolean pictureNeeded(Store store, String appId, String phone) {
        return "true".equals(store.config(appId, "pictureCode", "false"))
                || sends(store).getOrDefault(phone, 0) >= PICTURE_AFTER_SENDS;
    }

    /** 画一张 PNG：客户端给的 key 绑定到图上的 4 位字符 */
    private static Reply picture(Request req, Store store) throws Exception {
        String key = req.p("key");
        if (key.isEmpty()) {
            return Reply.fail(400, "Paramter Error", "缺少key");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(PICTURE_CHARS.charAt(RANDOM.nextInt(PICTURE_CHARS.length())));
        }
        pictures(store).put(key, code.toString());
        store.area.put("sms.lastPicture", code.toString());

        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0xB0B0B0));
        for (int i = 0; i < 6; i++) {
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(48), RANDOM.nextInt(120), RANDOM.nextInt(48));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 34 + RANDOM.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }

    private static Reply send(Request req, Store store) throws Exception {
        String phone = req.p("phone");
        String scene = req.p("type");
        if (!isPhone(phone)) {
            return Reply.fail(400, "Paramter Error", "手机号格式错误");
        }
        if (!SCENES.contains(scene)) {
            return Reply.fail(400, "Paramter Error", "短信类型错误");
        }
        Account owner = byPhone(store, phone);
        if ("GYSDKFindPassWord".equals(scene) && owner == null) {
            return Reply.fail(400, "Request Error", "该手机号未注册");
        }
        if ("GYSDKAuthMobilePhone".equals(scene) && owner != null) {
            return Reply.fail(400, "Request Error", "该手机号已绑定其他账号");
        }
        if (pictureNeeded(store, req.p("appId"), phone)) {
            // 图片验证码只能用一次，对错都作废
            String want = req.p("verifyKey").isEmpty() ? null : pictures(store).remove(req.p("verifyKey"));
            if (want == null || !want.equalsIgnoreCase(req.p("verifyCode"))) {
                return Reply.fail(400, "Request Error", "图片验证码错误");
            }
        }
        String[] last = codes(store).get(phone + "|" + scene);
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < RESEND_MS) {
            return Reply.fail(400, "Request Error", "验证码发送过于频繁，请60秒后再试");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        codes(store).put(phone + "|" + scene, new String[]{code, String.valueOf(now)});
        sends(store).merge(phone, 1, Integer::sum);
        System.out.println("[stub-server] sms code for " + phone + " (" + scene + "): " + code);
        Account mask = new Account();
        mask.phone = phone;
        JSONObject data = new JSONObject();
        data.put("phoneMask", mask.phoneMask());
        return Reply.ok(data);
    }

    /** 手机号 + 短信验证码登录；第一次登录即注册（isRegister=true） */
    private static Reply phoneLogin(Request req, Store store) throws Exception {
        String phone = req.p("phone");
        if (!isPhone(phone)) {
            return Reply.fail(400, "Paramter Error", "手机号格式错误");
        }
        if (!useCode(store, phone, "GYSDKSmsLogin", req.p("smsCode"))) {
            return Reply.fail(400, "Request Error", "短信验证码错误");
        }
        Account a = byPhone(store, phone);
        boolean isRegister = a == null;
        if (isRegister) {
            a = new Account();
            a.account = phone;
            a.phone = phone;
            a.loginType = "phone";
            a.bindPhoneType = "0";
            a.maskUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store.accounts.put(a.account, a);
        }
        JSONObject o = new JSONObject();
        o.put("token", store.issueToken(a));
        o.put("loginType", "phone");
        o.put("isRegister", isRegister);
        o.put("accountMask", a.accountMask());
        o.put("phoneMask", a.phoneMask());
        o.put("bindPhoneType", a.bindPhoneType == null ? "" : a.bindPhoneType);
        o.put("maskUserId", a.maskUserId == null ? "" : a.maskUserId);
        o.put("account", a.account);
        o.put("status", "success");
        return Reply.json(200, o);
    }

    /** PUT：手机号 + 短信验证码 + 新密码 */
    private static Reply findPassword(Request req, Store store) throws Exception {
        String phone = req.p("phone");
        Account a = isPhone(phone) ? byPhone(store, phone) : null;
        if (a == null) {
            return Reply.fail(400, "Request Error", "该手机号未注册");
        }
        if (!isPassword(req.p("password"))) {
            return Reply.fail(400, "Paramter Error", "密码格式错误");
        }
        if (!useCode(store, phone, "GYSDKFindPassWord", req.p("smsCode"))) {
            return Reply.fail(400, "Request Error", "短信验证码错误");
        }
        a.password = req.p("password");
        a.bindPhoneType = "1";
        return message("密码已重置");
    }

    /**
     * 登录后绑定手机（浮窗的 accountBindingPhone 也走这里）。
     * 账号还没有密码（bindPhoneType "0"）时必须同时设置密码。
     */
    private static Reply bindPhone(Request req, Store store) throws Exception {
        Account a = store.byToken(req.p("token"));
        if (a == null) {
            return Reply.fail(400, "Request Error", "登录已失效，请重新登录");
        }
        String phone = req.p("phone");
        if (!isPhone(phone)) {
            return Reply.fail(400, "Paramter Error", "手机号格式错误");
        }
        Account owner = byPhone(store, phone);
        if (owner != null && owner != a) {
            return Reply.fail(400, "Request Error", "该手机号已绑定其他账号");
        }
        String password = req.p("password");
        boolean needPassword = a.password == null || a.password.isEmpty();
        if (needPassword && !isPassword(password)) {
            return Reply.fail(400, "Paramter Error", "请设置6-20位密码");
        }
        if (!useCode(store, phone, "GYSDKAuthMobilePhone", req.p("smsCode"))) {
            return Reply.fail(400, "Request Error", "短信验证码错误");
        }
        a.phone = phone;
        if (a.visitor) {
            // 游客绑定手机后成为手机账号
            a.visitor = false;
            a.loginType = "phone";
        }
        if (needPassword) {
            a.password = password;
            a.bindPhoneType = "1";
        }
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("message", "绑定成功");
        o.put("phone", a.phoneMask());
        o.put("phoneMask", a.phoneMask());
        return Reply.json(200, o);
    }

    private static boolean isPassword(String s) {
        return s != null && s.matches("\\S{6,20}");
    }

    private static Reply message(String message) throws Exception {
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("isSuccess", true);
        o.put("message", message);
        return Reply.json(200, o);
    }
}
