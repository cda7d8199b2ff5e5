/*
 * Runs the recharge flow as a game would: GyyxMobile.recharge, then the real-name check page, then
 * GyRechargeActivity, until a listener that turns each callback into a string in events, such as
 * "complete", "cancel" or "error:<message>". setUp inits the SDK for app 1107, stores a token for
 * a new server account in the SDK, enables both pay types and saves mark, the size of the server's
 * request log, so last only looks at requests made by the current test. Which pay types are
 * offered is server config set through payTypes. chooseWechat swaps the presenter's WeChat API for
 * a proxy that records each PayReq instead of sending it.
 */
package cn.mividor.gyyxsdk.presenter.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mividor.example.wxapi.WXPayEntryActivity;
import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.TestServer;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyRealNameCheckRechargeActivity;
import cn.mividor.gyyxsdk.view.activity.GyRechargeActivity;
import cn.mividor.gyyxsdk.view.activity.GyWxPayPluginActivity;
import cn.wyx.sw.WeChatPayEntity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.GyyxServer;
import stub.server.PayRoutes;

/** 充值：从 GyyxMobile.recharge 走到充值监听。 */
@RunWith(RobolectricTestRunner.class)
public class GyRechargePresenterTest {
    private static final String APP = "1107";
    private GyyxServer server;
    private Activity game;
    private Account account;
    /**
     * Index into server.store.received where this test's requests begin.
     */
    private int mark;
    /**
     * Callbacks in arrival order; waitEvent reads only the first one.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by the proxy that chooseWechat installs.
     */
    private final List<PayReq> sent = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.ensureStarted();
        server.store.appKeys.put(APP, "paykey");
        // Real-name checking for payment is off by default; identityCheckFirstWhenPayNeedsRealName
        // switches it on.
        server.store.setConfig(APP, "realNameType.pay", "0");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GyyxMobile.getInstance().init(APP, "paykey", "ch", "1.0", "landscape", game, listener());
        // The conditional turns the boolean into non-null or null, because this waitFor waits for
        // a non-null value. The init event is then cleared so tests only see recharge events.
        waitFor(() -> events.contains("complete") ? "" : null);
        events.clear();
        account = new Account();
        // nanoTime keeps the account name unique, because the server store outlives each test.
        account.account = "pay" + System.nanoTime();
        account.loginType = "account";
        server.store.accounts.put(account.account, account);
        // The token is issued by the server for this account and saved in the SDK's local storage,
        // where the recharge flow can read it.
        new AccountModel(game).saveAccountToken(server.store.issueToken(account));
        payTypes("true", "true", "sdk");
        mark = server.store.received.size();
    }

    @Test
    public void badBundleEndsInError() {
        Bundle info = info(6, 1);
        // Removing one required key must fail with an error that names that key.
        info.remove("PAY_USER_ID");
        open(info);
        assertEquals("error:充值参数缺失：PAY_USER_ID", waitEvent());
    }

    @Test
    public void alipayWithoutAlipayAppIsUnpaid() {
        payTypes("false", "true", "sdk");
        GyRechargeActivity ra = open(info(6, 2));
        assertTrue(waitEvent().startsWith("error:"));
        // The order is still placed, with rmb 6 × 2 = "12.0", before the payment ends in an error
        // and the pay layout stays hidden.
        assertEquals("12.0", last("/api/v1/sdk/pay/alipay/orders").get("rmb"));
        assertEquals(View.GONE, ra.findViewById(id("ll_pay_layout")).getVisibility());
        assertTrue(ra.isFinishing());
    }

    @Test
    public void sandboxAccountPaysFromBalance() {
        // With a balance of 20, paying 12.0 leaves 8.0, as checked below.
        PayRoutes.setSandboxBalance(server.store, account.account, "20");
        payTypes("false", "true", "sdk");
        open(info(6, 2));
        assertEquals("complete", waitEvent());
        assertEquals("12.0", last("/api/v1/sdk/pay/sandbox/notify").get("rmb"));
        assertEquals("8.0", ((Map<?, ?>) server.store.area.get("pay.sandbox")).get(account.account));
    }

    @Test
    public void wechatNotInstalledTellsUserAndOrdersNothing() {
        payTypes("true", "false", "sdk");
        open(info(6, 1));
        // Waits until any toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(text("gy_wx_recharge_uninstall_wx_client"), ShadowToast.getTextOfLatestToast());
        // With no WeChat client, no WeChat order is requested from the server.
        assertNull(last("/api/v1/sdk/pay/wechat/orders"));
    }

    @Test
    public void titleBackCancels() {
        GyRechargeActivity ra = open(info(6, 1));
        // Waits until the title bar is showing before clicking its back icon.
        waitFor(() -> ra.findViewById(id("recharge_title_bar")).getVisibility() == View.VISIBLE ? "" : null);
        ra.findViewById(id("gy_toolbar_iv_left")).performClick();
        assertEquals("cancel", waitEvent());
        assertTrue(ra.isFinishing());
    }

    @Test
    public void identityCheckFirstWhenPayNeedsRealName() {
        server.store.setConfig(APP, "realNameType.pay", "1");
        // With pay real-name set to "1", the check page starts the identity check page instead of
        // the recharge page, passing the check code, the request type and the game's original
        // bundle.
        Intent i = afterCheck(info(6, 1));
        assertEquals(GyIdentityCheckActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("checkRealNameCode"));
        assertEquals("pay", i.getStringExtra("requestType"));
        assertEquals("goods", i.getBundleExtra("rechargeInfo").getString("PAY_ITEM_NAME"));
    }

    @Test
    public void wechatAnswerReachesGameThroughEntryActivity() {
        // SDK 方式：PayReq 经微信发出，微信的答复（0）交给游戏的 WXPayEntryActivity
        GyRechargeActivity ra = chooseWechat("sdk");
        waitFor(() -> sent.isEmpty() ? null : "");
        PayReq req = sent.get(0);
        // The request built for the SDK mode carries the configured WeChat appId, the fixed
        // package value and a non-empty signature.
        assertEquals(GyConstants.getInstance().getWxPayAppId(), req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertFalse(req.sign.isEmpty());
        answer(BaseResp.ErrCode.ERR_OK);
        assertEquals("complete", waitEvent());
        assertTrue(ra.isFinishing());

        // 插件方式：插件页发出请求后关闭，答复（-2）同样经 WXPayEntryActivity
        events.clear();
        // Second half of the test: the same listener and events list, now in plugin mode.
        ra = chooseWechat("currency");
        // Only waits for the plugin page to be started; it is not built, and the answer goes
        // straight to the entry activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("cancel", waitEvent());
        assertTrue(ra.isFinishing());
    }

    /**
     * Acts as the WeChat callback: builds the game's WXPayEntryActivity, hands it a PayResp with
     * the given code and requires it to finish itself.
     */
    private static void answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatPluginPaysThroughRealSdk() {
        chooseWechat("currency");
        Intent i = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The entity passed to the plugin page carries a prepay id beginning with "wx", as issued
        // for the order.
        assertTrue(((WeChatPayEntity) i.getSerializableExtra("weChatPayEntity")).getPrepayId().startsWith("wx"));
        // Creating the plugin page runs the WeChat SDK itself; with no client present this ends in
        // the "not installed" error.
        Robolectric.buildActivity(GyWxPayPluginActivity.class, i).create();
        assertEquals("error:" + text("gy_wx_recharge_uninstall_wx_client"), waitEvent());
    }

    @Test
    public void wechatH5HandsOffAndQueriesResult() {
        GyRechargeActivity ra = chooseWechat("currencyh5");
        WebView web = ra.findViewById(id("web_pay"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://wx.tenpay.example/"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay_id=1"));
        Intent wx = shadowOf(ra).getNextStartedActivityForResult().intent;
        // Even a RESULT_OK from that activity is reported as "cancel", and the SDK then asks the
        // server for the h5 result with an orderNo.
        shadowOf(ra).receiveResult(wx, Activity.RESULT_OK, null);
        assertEquals("cancel", waitEvent());
        assertNotNull(last("/api/v1/sdk/pay/wechat/h5/result").get("orderNo"));
    }

    @Test
    public void priceAndCountBounds() {
        // Each case is {unit price, count, field expected in the error, or null if valid}. The
        // limits: 0.01 and 1000000.0 pass, 0.009 and 1000000.01 fail on price, and a count of 0
        // fails on PAY_NUM.
        Object[][] cases = {{0.009, 1, "PAY_SINGLE_PRICE"}, {1000000.01, 1, "PAY_SINGLE_PRICE"}, {6.0, 0, "PAY_NUM"},
                {0.01, 1, null}, {1000000.0, 1, null}};
        for (Object[] c : cases) {
            events.clear();
            open(info((Double) c[0], (Integer) c[1]));
            // One looper pass is enough for a validation error to arrive; valid cases must produce
            // no event in that pass, hence "[]".
            ShadowLooper.idleMainLooper();
            assertEquals(c[2] == null ? "[]" : "[error:充值参数格式错误：" + c[2] + "]", events.toString());
        }
    }

    @Test
    public void bothTypesShowExactTotalAndAskForChoice() {
        GyRechargeActivity ra = open(info(0.1, 3));
        waitFor(() -> ra.findViewById(id("ll_pay_layout")).getVisibility() == View.VISIBLE ? "" : null);
        // 0.1 × 3 must be shown as exactly "0.3元", not as a raw double sum.
        assertEquals("0.3元", ((TextView) ra.findViewById(id("tv_good_price"))).getText().toString());
        ra.findViewById(id("btn_recharge")).performClick();
        // Clicking recharge with neither pay type chosen only shows a toast.
        assertEquals(text("gy_remind_recharge_type_no_selected_txt"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsEndInErrorAndClose() {
        // Each case is {request path made to fail, expected error message}. The first case runs
        // with the setUp defaults.
        String[][] cases = {{"/api/v1/sdk/pay/types", "网络请求失败，暂不支持支付功能"}, {"/api/v1/sdk/pay/alipay/orders", "支付失败"},
                {"/api/v1/sdk/pay/wechat/orders", "支付失败"}};
        for (String[] c : cases) {
            events.clear();
            server.store.down.add(c[0]);
            // Turning WeChat off makes the page go straight to an Alipay order, as in
            // alipayWithoutAlipayAppIsUnpaid; chooseWechat in the next case resets the switches.
            if (c[0].contains("alipay")) {
                payTypes("false", "true", "sdk");
            }
            try {
                GyRechargeActivity ra = c[0].contains("wechat") ? chooseWechat("sdk") : open(info(6, 1));
                assertEquals("error:" + c[1], waitEvent());
                assertTrue(ra.isFinishing());
            } finally {
                // In finally so a failed case does not leave the path down for later tests.
                server.store.down.remove(c[0]);
            }
        }
    }

    @Test
    public void noPayTypeCloses() {
        payTypes("false", "false", "sdk");
        GyRechargeActivity ra = open(info(6, 1));
        // With no pay type, the page closes itself after a toast and the listener receives
        // nothing.
        waitFor(() -> ra.isFinishing() ? "" : null);
        assertEquals("暂不支持支付功能", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    /**
     * Opens the page with the given WeChat mode, waits for the pay layout, then replaces the
     * private presenter's msgApi by reflection with a proxy that records each sendReq argument and
     * answers true to every call. It then selects WeChat and clicks recharge, so the flow goes on
     * from there.
     */
    private GyRechargeActivity chooseWechat(String wxType) {
        payTypes("true", "true", wxType);
        GyRechargeActivity ra = open(info(6, 1));
        waitFor(() -> ra.findViewById(id("ll_pay_layout")).getVisibility() == View.VISIBLE ? "" : null);
        try {
            Field f = GyRechargeActivity.class.getDeclaredField("mRechargePresenter");
            f.setAccessible(true);
            ((GyRechargePresenter) f.get(ra)).msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                    new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                        if ("sendReq".equals(m.getName())) {
                            sent.add((PayReq) a[0]);
                        }
                        return true;
                    });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((RadioButton) ra.findViewById(id("rb_weixinpay"))).setChecked(true);
        ra.findViewById(id("btn_recharge")).performClick();
        return ra;
    }

    /** 像游戏一样调 recharge，返回建好的充值页 */
    private GyRechargeActivity open(Bundle info) {
        // Builds the page from the intent that the real-name check page started, running only
        // create.
        return Robolectric.buildActivity(GyRechargeActivity.class, afterCheck(info)).create().get();
    }

    /** recharge → 实名检查页，返回它启动的下一页 */
    private Intent afterCheck(Bundle info) {
        // recharge starts the real-name check page from the game; building that page makes it
        // start the next page from the application context, so the intent is read from the
        // application's shadow, polled because it is started asynchronously.
        GyyxMobile.getInstance().recharge(info, listener(), game);
        Robolectric.buildActivity(GyRealNameCheckRechargeActivity.class, shadowOf(game).getNextStartedActivity()).create();
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void payTypes(String wechat, String alipay, String wechatType) {
        server.store.setConfig(APP, "wechatPaySwitch", wechat);
        server.store.setConfig(APP, "alipaySwitch", alipay);
        server.store.setConfig(APP, "wechatPayType", wechatType);
    }

    /**
     * A fresh PAY_ORDER per call via nanoTime; price and count are the only values tests vary.
     */
    private static Bundle info(double price, int num) {
        Bundle b = new Bundle();
        b.putString("PAY_ORDER", "g" + System.nanoTime());
        b.putString("PAY_USER_ID", "u1");
        b.putString("PAY_NOTICE_URL", "https://game.example/notify");
        b.putDouble("PAY_SINGLE_PRICE", price);
        b.putString("PAY_SERVER_FLAG", "s1");
        b.putString("PAY_ITEM_NAME", "goods");
        b.putInt("PAY_NUM", num);
        return b;
    }

    /**
     * Looks only at requests since mark and keeps the last match, so repeated requests give the
     * newest; null if none.
     */
    private Map<String, String> last(String path) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.store.received.subList(mark, server.store.received.size())) {
            if (path.equals(r.get("_path"))) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Resources are resolved by name at runtime through RHelper.
     */
    private int id(String name) {
        return RHelper.getIdResIDByName(game, name);
    }

    private String text(String name) {
        return RHelper.getStringResNameByName(game, name);
    }

    /**
     * Returns the first event, so an early event is not hidden by later ones.
     */
    private String waitEvent() {
        return waitFor(() -> events.isEmpty() ? null : events.get(0));
    }

    /**
     * Null means not yet: polls up to 250 rounds of 20 ms, pumping the main looper each time, then
     * fails if still null. Interrupts are rethrown unchecked so callers need no throws clause.
     */
    private static <T> T waitFor(Supplier<T> value) {
        T v = value.get();
        for (int i = 0; i < 250 && v == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            v = value.get();
        }
        assertNotNull(v);
        return v;
    }

    /**
     * Every call returns a new listener, but all of them append to the same events list.
     */
    private GyyxListener listener() {
        return new GyyxListener() {
            public void onComplete(Bundle values) {
                events.add("complete");
            }

            public void onError(GyyxError error) {
                events.add("error:" + error.getMessage());
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onException(Exception e) {
                events.add("exception:" + e);
            }
        };
    }
}
