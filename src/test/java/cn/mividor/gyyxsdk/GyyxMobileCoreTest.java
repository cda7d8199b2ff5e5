/*
 * Drives the game-facing GyyxMobile singleton through init, exit, logging, permissions, setters
 * and logout against the server double. setUp destroys the singleton and builds a fresh game
 * activity; tearDown sets client 1001's terms back to "close". Asynchronous results are collected
 * by await, which idles the main looper until a supplier yields a value. Pages the SDK starts are
 * taken from the game activity's started intents and built with open. Server-side effects are read
 * from server.store: received requests, issued tokens, and log rows under core.logs.
 */
package cn.mividor.gyyxsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.NetHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyInitFailNotificationActivity;
import cn.mividor.gyyxsdk.view.activity.GyPrivacyPolicyActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.GyyxServer;

/** Core jobs through GyyxMobile as a game calls it: init, exit, logs, permissions, setters. */
@RunWith(RobolectricTestRunner.class)
public class GyyxMobileCoreTest {
    private GyyxServer server;
    private Activity game;
    /**
     * Shared by every helper in this class, so a test's own init and later calls report into one
     * record.
     */
    private final Rec rec = new Rec();

    /** Records each callback as "complete"/"error"/"cancel"/"exception". */
    static class Rec implements GyyxListener {
        /**
         * A copy-on-write list, so callbacks added from another thread can be read while the test
         * iterates.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        Bundle bundle;
        public void onException(Exception e) { calls.add("exception"); }
        public void onError(GyyxError error) { calls.add("error"); }
        public void onComplete(Bundle values) { bundle = values; calls.add("complete"); }
        public void onCancel() { calls.add("cancel"); }
    }

    @Before
    public void setUp() {
        server = TestServer.ensureStarted();
        GyyxMobile.getInstance().destroy();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Puts terms back to "close" so the privacy page only appears in tests that turn it on.
        server.store.setConfig("1001", "terms", "close");
        TestServer.ensureStarted();
    }

    /**
     * Returns the first value that is neither null nor Boolean.FALSE, so a boolean condition and a
     * nullable lookup can share one helper; it gives up after 250 rounds of 20 ms.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private Intent nextStarted() throws InterruptedException {
        ShadowActivity shadow = shadowOf(game);
        // Each successful poll consumes one started intent from the game activity.
        return await(shadow::getNextStartedActivity);
    }

    private void init(String key) {
        GyyxMobile.getInstance().init("1001", key, "test", "1.0", "landscape", game, rec);
    }

    private void initDone() throws InterruptedException {
        init("testkey");
        await(() -> rec.calls.contains("complete"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> log(String type, String roleId) throws InterruptedException {
        return await(() -> {
            List<Map<String, String>> logs = (List<Map<String, String>>) server.store.area.get("core.logs");
            for (Map<String, String> r : logs == null ? Collections.<Map<String, String>>emptyList() : logs) {
                if (type.equals(r.get("_type")) && roleId.equals(r.get("gameRoleId"))) {
                    return r;
                }
            }
            return null;
        });
    }

    /**
     * Issues a server token for a new account and saves it locally, so the SDK treats the user as
     * logged in without going through the login UI.
     */
    private String loggedInToken() {
        Account a = new Account();
        a.account = "core_user";
        server.store.accounts.put(a.account, a);
        String token = server.store.issueToken(a);
        new AccountModel(game).saveAccountToken(token);
        return token;
    }

    /**
     * Depth-first search for a view whose text equals the given string exactly; returns null if
     * nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // Checks the intent targets the expected page before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void initTermsOpenAgreeCompletesAndIsCached() throws Exception {
        server.store.setConfig("1001", "terms", "open");
        init("testkey");
        GyPrivacyPolicyActivity privacy = open(GyPrivacyPolicyActivity.class, nextStarted());
        // No callback arrives until the user answers the privacy page.
        assertTrue(rec.calls.isEmpty());
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        assertEquals(Collections.singletonList("complete"), rec.calls);
        assertNull(rec.bundle);

        // 同意后缓存 close：再次初始化直接完成，不再请求服务器
        int asked = server.store.received.size();
        Rec second = new Rec();
        // The privacy activity is passed as the context; the complete is checked without waiting,
        // so a cached acceptance finishes synchronously.
        GyyxMobile.getInstance().init("1001", "testkey", "test", "1.0", "landscape", privacy, second);
        assertEquals(Collections.singletonList("complete"), second.calls);
        for (Map<String, String> r : server.store.received.subList(asked, server.store.received.size())) {
            assertNotEquals("/api/v1/sdk/accept/terms", r.get("_path"));
        }
    }

    @Test
    public void initTermsDisagreeCancels() throws Exception {
        server.store.setConfig("1001", "terms", "open");
        init("testkey");
        GyPrivacyPolicyActivity privacy = open(GyPrivacyPolicyActivity.class, nextStarted());
        SecurityManager old = System.getSecurityManager();
        // Turning System.exit into an exception lets the test observe the disagree path; the empty
        // checkPermission allows everything else, and finally restores the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            privacy.findViewById(R.id.btn_privacy_disagree).performClick();
            fail("disagree ends the process");
        } catch (SecurityException expected) {
            // The cancel callback is already recorded when the exit is attempted.
            assertEquals(Collections.singletonList("cancel"), rec.calls);
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void initWithBadKeyIsRefusedAndShowsFailScreen() throws Exception {
        init("wrongkey");
        await(() -> rec.calls.contains("error"));
        // A wrong key yields the server's sign error as a toast, and a failure page opens.
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());
        GyInitFailNotificationActivity fail = open(GyInitFailNotificationActivity.class, nextStarted());
        fail.findViewById(R.id.notification_ok).performClick();
        assertTrue(fail.isFinishing());
    }

    @Test
    public void initServerErrorReportsError() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 500 with a JSON body.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] body = "{\"messageType\":\"Server Error\",\"subMsg\":\"boom\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        broken.start();
        // The gyyx.server property points the SDK at the failing server.
        System.setProperty("gyyx.server", "http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            init("testkey");
            await(() -> rec.calls.contains("error"));
            // The toast shows the SDK's generic server-error string, not the subMsg from the body.
            assertEquals(game.getString(R.string.gy_net_server_error), ShadowToast.getTextOfLatestToast());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void exitDialogConfirmAndCancel() {
        GyyxMobile.getInstance().exit(game, rec);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(find(root, "退出游戏"));
        find(root, "确定").performClick();
        // Confirming completes with a non-null bundle and dismisses the dialog.
        assertEquals(Collections.singletonList("complete"), rec.calls);
        assertNotNull(rec.bundle);
        assertFalse(dialog.isShowing());

        GyyxMobile.getInstance().exit(game, rec);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        // The second exit appends to the same record, so the cancel is at index 1.
        assertEquals("cancel", rec.calls.get(1));
    }

    @Test
    public void enterGameLogReachesServer() throws Exception {
        initDone();
        String token = loggedInToken();
        // The token saved by loggedInToken is the one the enter log carries.
        GyyxMobile.getInstance().postUserEnterGameLog("1001", "s1", "r7", "hero", "3");
        Map<String, String> r = log("enter", "r7");
        assertEquals(token, r.get("token"));
        assertEquals("s1", r.get("serviceId"));
        assertEquals("hero", r.get("gameRoleName"));
        assertEquals("3", r.get("gameRoleLv"));
    }

    @Test
    public void levelUpLogCarriesNewLevel() throws Exception {
        initDone();
        String token = loggedInToken();
        GyyxMobile.getInstance().postUserEnterGameLog("1001", "s1", "r8", "hero", "3");
        // The enter log must arrive first; the level-up call takes only level and context, yet its
        // row reuses the role, server and token from enter.
        log("enter", "r8");
        GyyxMobile.getInstance().postUserLevelUpGameLog(5, game, true);
        Map<String, String> r = log("levelup", "r8");
        assertEquals("5", r.get("gameRoleLv"));
        assertEquals(token, r.get("token"));
        assertEquals("s1", r.get("serviceId"));
    }

    @Test
    public void applyPermissionForGameAsksForRawNames() throws Exception {
        ArrayList<String> list = new ArrayList<>(Collections.singletonList("android.permission.CAMERA"));
        GyyxMobile.getInstance().applyPermissionForGame(list, game);
        InvisibleActivity inv = open(InvisibleActivity.class, nextStarted());
        ShadowActivity.PermissionsRequest req = shadowOf(inv).getLastRequestedPermission();
        // The permission name is requested exactly as passed, with no mapping.
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, req.requestedPermissions);
        inv.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(inv.isFinishing());
    }

    @Test
    public void initPermissionRefusalCompletesInitAndSavesTime() {
        // Without a real init call, the init listener is set directly so the permission page
        // reports into rec.
        ListenerManager.setInitListener(rec);
        Intent intent = new Intent(game, InvisibleActivity.class)
                .putStringArrayListExtra("permission", new ArrayList<>(Collections.singletonList("PHONE_STATE")))
                .putExtra("init", true);
        InvisibleActivity inv = Robolectric.buildActivity(InvisibleActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(inv).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.READ_PHONE_STATE}, req.requestedPermissions);
        // After 600 ms of simulated time the permission explanation banner is on screen.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView banner = inv.getWindow().getDecorView().findViewById(R.id.tv_notification_content);
        assertEquals(inv.getString(R.string.permission_notification), banner.getText().toString());

        // The saved refusal time is in seconds, so it must fall between these two readings.
        long before = System.currentTimeMillis() / 1000;
        // Refusing still completes init with a null bundle, records the permission as not granted,
        // removes the banner and finishes the page.
        inv.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("complete"), rec.calls);
        assertNull(rec.bundle);
        assertFalse(GyConstants.PHONE_STATE_GRANTED);
        long saved = Long.parseLong(new InitDataModel(inv).getSystemData(SharepreferenceEnum.DISAGREE_TIME));
        assertTrue(saved >= before && saved <= System.currentTimeMillis() / 1000);
        assertNull(inv.getWindow().getDecorView().findViewById(R.id.tv_notification_content));
        assertTrue(inv.isFinishing());
    }

    @Test
    public void settersAndDestroy() throws Exception {
        initDone();
        // Both values are kept as given in GyConstants.
        GyyxMobile.getInstance().getLingGeDeviceId("dev1", "10.0.0.1");
        assertEquals("dev1", GyConstants.getInstance().getLingGeDeviceId());
        assertEquals("10.0.0.1", GyConstants.getInstance().getLingGeIp());
        // 未登录：回到前台不显示浮动球
        GyyxMobile.getInstance().setLoginParameter("account", false);
        // While logged out, resume must not show the float ball; the loop gives it up to 50 rounds
        // to appear before asserting.
        GyyxMobile.getInstance().resume();
        View ball = game.findViewById(R.id.iv_float_ball);
        for (int i = 0; i < 50 && !ball.isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(ball.isShown());
        GyyxMobile.getInstance().setLoginParameter("account", true);
        // After destroy, login is refused with a toast, starts no page and sends no callback.
        GyyxMobile.getInstance().destroy();
        Rec login = new Rec();
        GyyxMobile.getInstance().login(login, game);
        assertEquals("请先初始化 sdk", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(login.calls.isEmpty());
    }

    @Test
    public void lingGeRequestSendsItsBody() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer partner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partner.createContext("/", ex -> {
            // Records each raw request body for comparison.
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        partner.start();
        try {
            // The JSON body is forwarded verbatim to the given URL.
            NetHelper.lingGeRequest("POST", "http://127.0.0.1:" + partner.getAddress().getPort() + "/api/v1/event", "{\"ts\":1}");
            assertEquals(Collections.singletonList("{\"ts\":1}"), bodies);
        } finally {
            partner.stop(0);
        }
    }

    @Test
    public void logoutClearsAccountButKeepsDeviceFlags() {
        // Saves account fields plus device-level values, so the test can show which of them logout
        // clears.
        AccountModel model = new AccountModel(game);
        model.saveAccountToken("t");
        model.saveLoginType("phone");
        model.savePhoneMask("138****0000");
        model.saveAccountMask("ab****yz");
        model.saveBindPhoneType("0");
        model.saveLastTimeLoginType("phone");
        model.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
        model.saveSystemData(SharepreferenceEnum.DISAGREE_TIME, "100");
        GyyxMobile.getInstance().logout(rec, game);
        assertEquals(Collections.singletonList("complete"), rec.calls);
        // A fresh AccountModel reads from stored data: the account fields are gone, while the last
        // login type, accepted terms and refusal time survive.
        AccountModel other = new AccountModel(game);
        assertNull(other.loadAccountToken());
        assertNull(other.loadLoginType());
        assertNull(other.loadPhoneMask());
        assertNull(other.loadAccountMask());
        assertNull(other.loadBindPhoneType());
        assertEquals("phone", other.getLastTimeLoginType());
        assertEquals("close", other.getSystemData(SharepreferenceEnum.ACCEPT_TERMS));
        assertEquals("100", other.getSystemData(SharepreferenceEnum.DISAGREE_TIME));
    }
}
