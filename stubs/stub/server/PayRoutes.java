package stub.server;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 支付：支付方式开关、支付宝 / 微信订单、沙箱余额与沙箱结算、微信 H5 支付结果。
 * 计费本身不可得：订单一律未支付，只有测试自己调用 setSandboxBalance 设过余额的账号才是沙箱账号，
 * 经沙箱通知扣余额结算。
 */
public final class PayRoutes {
    /** 订单号 → 订单（account, appId, rmb, state） */
    private static final String ORDERS = "pay.orders";
    /** 账号 → 沙箱余额 */
    private static final String SANDBOX = "pay.sandbox";
    private static final AtomicLong SEQ = new AtomicLong();

    private PayRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/api/v1/sdk/pay/types", PayRoutes::payTypes);
        routes.put("/api/v1/sdk/pay/alipay/orders", (req, store) -> order(req, store, false));
        routes.put("/api/v1/sdk/pay/wechat/orders", (req, store) -> order(req, store, true));
        routes.put("/api/v1/sdk/pay/sandbox/notify", PayRoutes::sandboxNotify);
        routes.put("/api/v1/sdk/pay/wechat/h5/result", PayRoutes::h5Result);
    }

    /** 测试用：给账号设沙箱余额，该账号的订单随即带 isSandboxUser=virtual 与 leftMoney */
    public static void setSandboxBalance(Store store, String account, String amount) {
        map(store, SANDBOX).put(account, new BigDecimal(amount).toPlainString());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Store store, String key) {
        return (Map<String, V>) store.area.computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    private static Reply payTypes(Request req, Store store) throws Exception {
        String appId = req.p("appId");
        JSONObject data = new JSONObject();
        data.put("wechatPaySwitch", Boolean.parseBoolean(store.config(appId, "wechatPaySwitch", "true")));
        data.put("alipaySwitch", Boolean.parseBoolean(store.config(appId, "alipaySwitch", "true")));
        data.put("wechatPay", store.config(appId, "wechatPayType", "sdk"));
        data.put("alipayType", store.config(appId, "alipayType", "game"));
        return Reply.ok(data);
    }

    private static Reply order(Request req, Store store, boolean wechat) throws Exception {
        Account account = store.byToken(req.p("token"));
        if (account == null) {
            return Reply.fail(400, "Paramter Error", "登录已失效，请重新登录");
        }
        for (String name : new String[]{"gameOrderNo", "goodsName", "serverFlag", "notifyUrl"}) {
            if (req.p(name).isEmpty()) {
                return Reply.fail(400, "Paramter Error", "缺少参数" + name);
            }
        }
        BigDecimal rmb = positive(req.p("rmb"));
        if (rmb == null) {
            return Reply.fail(400, "Paramter Error", "金额格式错误");
        }
        if (!req.p("goodsCount").matches("[1-9]\\d{0,8}")) {
            return Reply.fail(400, "Paramter Error", "商品数量格式错误");
        }
        String appId = req.p("appId");
        String orderNo = String.format("GY%d%04d", System.currentTimeMillis(), SEQ.incrementAndGet() % 10000);
        Map<String, String> order = new ConcurrentHashMap<>();
        order.put("account", account.account);
        order.put("appId", appId);
        order.put("rmb", rmb.toPlainString());
        order.put("state", "unpaid");
        PayRoutes.<Map<String, String>>map(store, ORDERS).put(orderNo, order);

        JSONObject data = new JSONObject();
        data.put("orderNo", orderNo);
        String balance = PayRoutes.<String>map(store, SANDBOX).get(account.account);
        if (balance != null) {
            data.put("isSandboxUser", "virtual");
            data.put("leftMoney", balance);
        }
        if (!wechat) {
            data.put("payType", "alipay");
            // 支付宝异步通知打到真服务器，替身收不到
            data.put("callBackUrl", "https://api.mobile.example/api/v1/sdk/pay/alipay/notify");
            return Reply.ok(data);
        }
        // 微信预支付参数（字段名同微信 PayReq）；H5 方式时 sign 放支付页地址
        String payType = store.config(appId, "wechatPayType", "sdk");
        String wxAppId = "wx" + Store.md5("wechat" + appId).substring(0, 16);
        String prepayId = "wx" + Store.md5(orderNo).substring(0, 28);
        data.put("payType", payType);
        data.put("appid", wxAppId);
        data.put("partnerid", String.valueOf(1000000000L + Math.floorMod(appId.hashCode(), 1000000000)));
        data.put("prepayid", prepayId);
        data.put("package", "Sign=WXPay");
        data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if ("currencyh5".equals(payType)) {
            // 微信 H5 收银台属外部服务，替身不提供该页面
            data.put("sign", "https://wx.tenpay.example/h5pay?prepay_id=" + prepayId);
        } else {
            String key = store.appKeys.get(appId);
            data.put("sign", Store.md5("appid=" + wxAppId + "&noncestr=" + data.getString("noncestr")
                    + "&package=Sign=WXPay&partnerid=" + data.getString("partnerid") + "&prepayid=" + prepayId
                    + "&timestamp=" + data.getString("timestamp") + "&key=" + key).toUpperCase());
        }
        return Reply.ok(data);
    }

    /** 正数金额，否则 null */
    private static BigDecimal positive(String s) {
        try {
            BigDecimal v = new BigDecimal(s);
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Reply sandboxNotify(Request req, Store store) throws Exception {
        Map<String, String> order = PayRoutes.<Map<String, String>>map(store, ORDERS).get(req.p("serviceOrderNo"));
        if (order == null || !order.get("appId").equals(req.p("appId"))) {
            return Reply.fail(400, "Paramter Error", "订单不存在");
        }
        BigDecimal rmb = positive(req.p("rmb"));
        BigDecimal amount = new BigDecimal(order.get("rmb"));
        if (rmb == null || rmb.compareTo(amount) != 0) {
            return Reply.fail(400, "Paramter Error", "金额与订单不符");
        }
        Map<String, String> balances = map(store, SANDBOX);
        synchronized (balances) {
            String balance = balances.get(order.get("account"));
            if (balance == null) {
                return Reply.fail(400, "Paramter Error", "非沙箱账号");
            }
            if (!"unpaid".equals(order.get("state"))) {
                return Reply.fail(400, "Paramter Error", "订单已支付");
            }
            BigDecimal left = new BigDecimal(balance).subtract(amount);
            if (left.signum() < 0) {
                return Reply.fail(400, "Paramter Error", "沙箱余额不足");
            }
            balances.put(order.get("account"), left.toPlainString());
            order.put("state", "paid");
            JSONObject data = new JSONObject();
            data.put("orderNo", req.p("serviceOrderNo"));
            data.put("leftMoney", left.toPlainString());
            return Reply.ok(data);
        }
    }

    /** isSuccess 表示订单已支付 */
    private static Reply h5Result(Request req, Store store) throws Exception {
        Map<String, String> order = PayRoutes.<Map<String, String>>map(store, ORDERS).get(req.p("orderNo"));
        if (order == null) {
            return Reply.fail(400, "Paramter Error", "订单不存在");
        }
        boolean paid = "paid".equals(order.get("state"));
        JSONObject data = new JSONObject();
        data.put("orderNo", req.p("orderNo"));
        data.put("state", order.get("state"));
        if (paid) {
            return Reply.ok(data);
        }
        JSONObject body = new JSONObject();
        body.put("status", "success");
        body.put("isSuccess", false);
        body.put("data", data);
        return Reply.json(200, body);
    }
}
