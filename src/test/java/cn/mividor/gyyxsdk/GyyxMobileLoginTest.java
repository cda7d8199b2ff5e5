/*
 * Drives the SDK's login and logout flows end to end under Robolectric, from GyyxMobile.login
 * through the real activities to the listener. Each test builds the activity the SDK started from
 * its recorded intent, fills and clicks real views, then checks the listener callbacks, the SDK's
 * local storage and what the test server recorded. setUp resets the server config and the global
 * hide-login-view flag, destroys and re-inits the GyyxMobile singleton and waits for init, so
 * every test starts from a freshly initialised SDK. Results arrive asynchronously, so every check
 * on them goes through waitFor, which pumps the main looper until the condition holds.
 */
package cn.mividor.gyyxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyAccountRegisterActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.Account;
import stub.server.GyyxServer;

/** M2 登录（登录首页、账号、注册、游客、已保存账号）与 M3 登出，经 GyyxMobile 和各界面，对接服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class GyyxMobileLoginTest {
    /**
     * Shared with every other test class through TestServer, so anything written to server.store
     * stays for later tests unless setUp or a finally block resets it.
     */
    private GyyxServer server;
    private Activity game;
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh recorder, but
     * within one test it is reused across repeated openLoginMain calls.
     */
    private final Rec login = new Rec();

    /**
     * Only records what arrived: completed is kept apart from done so a completion carrying a null
     * Bundle still counts. onException records nothing, so an exception leaves completed false and
     * error null.
     */
    static class Rec implements GyyxListener {
        Bundle done;
        boolean completed;
        boolean cancelled;
        GyyxError error;

        public void onComplete(Bundle values) {
            done = values;
            completed = true;
        }

        public void onError(GyyxError e) {
            error = e;
        }

        public void onCancel() {
            cancelled = true;
        }

        public void onException(Exception e) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.ensureStarted();
        // Both settings are keyed by "1001", the appId passed to init below; openLoginMain waits
        // for the login type "all" to arrive from this config.
        server.store.setConfig("1001", "loginType", "all");
        server.store.setConfig("1001", "realNameType", "0");
        // 每个测试的游客都是新注册的（设备号在测试之间不变）
        server.store.area.remove("login.visitors");
        // The flag lives in a global singleton, so it is reset before init rather than trusting
        // the previous test to have done it.
        GyConstants.getInstance().setNeedHideLoginView(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Destroying first makes the following init a real re-initialisation instead of reusing
        // the previous test's state.
        GyyxMobile.getInstance().destroy();
        Rec init = new Rec();
        GyyxMobile.getInstance().init("1001", "testkey", "ch", "1.0", "landscape", game, init);
        // Init reports through its listener asynchronously; nothing may call login until it has
        // completed.
        waitFor(() -> init.completed);
    }

    /** 隐藏登录界面的设置是全局的：不留给之后的测试类（否则它们的登录首页会再用 token 登录一次） */
    @After
    public void tearDown() {
        GyConstants.getInstance().setNeedHideLoginView(false);
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 seconds. Each round runs the main looper's posted
     * tasks, and the sleep gives background request threads time to post more, so callbacks that
     * hop threads get delivered. The final assertTrue fails the test if the condition never became
     * true.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Puts the account straight into the server store, replacing any entry with the same name.
     * loginType is always "account" and maskUserId is derived from the name, e.g. "player01" gives
     * "player01-id"; callers change loginType afterwards when they need another one.
     */
    private Account account(String name, String password, String phone) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.phone = phone;
        a.loginType = "account";
        a.bindPhoneType = "1";
        a.maskUserId = name + "-id";
        server.store.accounts.put(name, a);
        return a;
    }

    /** 本地保存一个账号（最近登录） */
    private void stored(String name, String token) {
        stored(name, token, "account");
    }

    /**
     * Writes the account into the SDK's local database the same way a past login would, so the
     * login home lists it as the most recent account. The token is stored unchecked, so a token
     * the server never issued can be saved too.
     */
    private void stored(String name, String token, String loginType) {
        UserInfo info = new UserInfo();
        info.setAccount(name);
        info.setToken(token);
        info.setLoginType(loginType);
        DbHelper.getInstance().saveUserInfo(game, info);
    }

    /** GyyxMobile.login 打开登录首页，等登录配置和 token 校验返回 */
    private GyLoginMainActivity openLoginMain() throws InterruptedException {
        // Robolectric records the started activity instead of launching it, so the test takes the
        // intent and builds GyLoginMainActivity itself.
        GyyxMobile.getInstance().login(login, game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        GyLoginMainActivity main = Robolectric.buildActivity(GyLoginMainActivity.class, intent).setup().get();
        // Ready means two things: the login config has arrived with type "all", and the screen has
        // shown the visitor button in response to it.
        waitFor(() -> "all".equals(GyConstants.getInstance().getLoginType())
                && main.findViewById(R.id.tv_visitor_login).getVisibility() == View.VISIBLE);
        return main;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the next started intent also removes it from the queue, so each call sees the
        // page started after the previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void assertLoggedIn(String name, String loginType) throws InterruptedException {
        waitFor(() -> login.completed);
        // The token from onComplete is mapped back to a server account, which proves the SDK
        // returned a token the server really issued and not just any string.
        Account a = server.store.byToken(login.done.getString("token"));
        assertEquals(name, a.account);
        assertEquals(loginType, login.done.getString("loginType"));
        // Also requires that the SDK saved this account locally as the last login.
        assertEquals(name, DbHelper.getInstance().getLastTimeLoginAccount(game).getAccount());
    }

    @Test
    public void accountLoginFromLoginHome() throws Exception {
        account("player01", "pass1234", "13800000001");
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_account_login).performClick();
        GyAccountLoginActivity page = next(main, GyAccountLoginActivity.class);
        type(page, R.id.gy_account_et_edittext, "player01");
        type(page, R.id.gy_password_et_edittext, "pass1234");
        ((CheckBox) page.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        page.findViewById(R.id.btn_account_login).performClick();
        assertLoggedIn("player01", "account");
    }

    @Test
    public void accountLoginChecksInputAndShowsWrongPassword() throws Exception {
        account("player02", "pass1234", null);
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_account_login).performClick();
        GyAccountLoginActivity page = next(main, GyAccountLoginActivity.class);
        ((CheckBox) page.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        // The first click with both fields empty must be rejected locally with a toast.
        page.findViewById(R.id.btn_account_login).performClick();
        assertEquals("请输入账号或手机号", ShadowToast.getTextOfLatestToast());
        // "p2" is rejected by the page's account format check, before any request.
        type(page, R.id.gy_account_et_edittext, "p2");
        type(page, R.id.gy_password_et_edittext, "pass1234");
        page.findViewById(R.id.btn_account_login).performClick();
        assertEquals(page.getString(R.string.gy_format_error_account_toast_txt), ShadowToast.getTextOfLatestToast());
        type(page, R.id.gy_account_et_edittext, "player02");
        type(page, R.id.gy_password_et_edittext, "wrong999");
        page.findViewById(R.id.btn_account_login).performClick();
        // The wrong password is judged by the server, so the toast comes asynchronously and is
        // polled for.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the page open and reaches the game neither as completion nor as
        // error; only the toast reports it.
        assertFalse(page.isFinishing());
        assertFalse(login.completed);
        assertNull(login.error);
    }

    @Test
    public void registrationLogsTheNewAccountIn() throws Exception {
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_register).performClick();
        GyAccountRegisterActivity page = next(main, GyAccountRegisterActivity.class);
        type(page, R.id.et_account, "newbie01");
        type(page, R.id.et_password, "pass1234");
        ((CheckBox) page.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        page.findViewById(R.id.btn_register).performClick();
        assertLoggedIn("newbie01", "account");
    }

    @Test
    public void registrationRefusesTakenAccount() throws Exception {
        account("taken001", "pass1234", null);
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_register).performClick();
        GyAccountRegisterActivity page = next(main, GyAccountRegisterActivity.class);
        type(page, R.id.et_account, "taken001");
        type(page, R.id.et_password, "other123");
        ((CheckBox) page.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        page.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // Registration of a taken name must leave the existing account untouched; the original
        // password "pass1234" still stands.
        assertEquals("pass1234", server.store.accounts.get("taken001").password);
        assertFalse(login.completed);
    }

    @Test
    public void visitorLogin() throws Exception {
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_visitor_login).performClick();
        waitFor(() -> login.completed);
        // Visitor login must create or use a server account flagged as a visitor, not an ordinary
        // account.
        assertTrue(server.store.byToken(login.done.getString("token")).visitor);
        assertEquals("visitor", login.done.getString("loginType"));
    }

    @Test
    public void storedAccountLogsInByTokenWhileTheCheckIsDown() throws Exception {
        // Makes the server fail the token check path; it is removed in finally because the server
        // is shared with later tests.
        server.store.down.add("/api/v1/sdk/token/verification");
        try {
            // 普通模式：校验没有确认，点登录仍用保存的 token 登录
            Account a = account("stored01", "pass1234", "13800000002");
            String oldToken = server.store.issueToken(a);
            stored("stored01", oldToken);
            GyLoginMainActivity main = openLoginMain();
            // The saved account is pre-filled in the login home's account field.
            assertEquals("stored01", ((EditText) main.findViewById(R.id.gy_edit_spinner_et)).getText().toString());
            main.findViewById(R.id.btn_login).performClick();
            assertLoggedIn("stored01", "account");
            // Logging in with the saved token yields a new token from the server rather than
            // handing back the old one.
            assertFalse(oldToken.equals(login.done.getString("token")));

            // 隐藏登录界面：不等校验，直接用上次的 token 登录，界面不显示
            Account b = account("hidden01", "pass1234", "13800000003");
            stored("hidden01", server.store.issueToken(b));
            Rec hidden = new Rec();
            // The second argument asks to hide the login view; an activity is still started and
            // must be built for the login to go on.
            GyyxMobile.getInstance().login(hidden, true, game);
            Intent intent = shadowOf(game).getNextStartedActivity();
            GyLoginMainActivity page = Robolectric.buildActivity(GyLoginMainActivity.class, intent).setup().get();
            // With the check path down, login still completes from the last saved token.
            waitFor(() -> hidden.completed);
            assertEquals("hidden01", server.store.byToken(hidden.done.getString("token")).account);
            // The page stays invisible for the whole hidden login.
            assertEquals(View.INVISIBLE, page.findViewById(android.R.id.content).getVisibility());
        } finally {
            server.store.down.remove("/api/v1/sdk/token/verification");
        }
    }

    @Test
    public void storedPhoneAccountLoginKeepsPhoneAsLastLoginType() throws Exception {
        Account a = account("13800000004", "pass1234", "13800000004");
        // Set after account(), which always sets "account".
        a.loginType = "phone";
        stored(a.account, server.store.issueToken(a), "phone");
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.btn_login).performClick();
        assertLoggedIn(a.account, "phone");
        // The last login type is read back from local storage, so it must have been persisted as
        // "phone" and not replaced.
        assertEquals("phone", new AccountModel(game).getLastTimeLoginType());
    }

    @Test
    public void invalidStoredTokenIsMarkedAndShownEvenWhenHidingLoginView() throws Exception {
        account("expired1", "pass1234", null);
        // "no-such-token" was never issued by the server, so its check rejects it.
        stored("expired1", "no-such-token");
        // Hiding is asked for, but a rejected token must still bring the login home into view;
        // tearDown resets the flag.
        GyConstants.getInstance().setNeedHideLoginView(true);
        GyLoginMainActivity main = openLoginMain();
        View invalidMark = main.findViewById(R.id.gy_edit_spinner_tv_token_invalid);
        // token 登录被拒后显示界面，校验返回后标记失效
        waitFor(() -> invalidMark.getVisibility() == View.VISIBLE
                && main.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_login).performClick();
        // Clicking login on an account marked invalid only shows a toast; nothing is sent to the
        // game listener.
        assertEquals(main.getString(R.string.gy_login_main_token_invalid_toast_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(login.completed);
    }

    @Test
    public void closeCancelsUnlessSwitchingAccount() throws Exception {
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.iv_close).performClick();
        assertTrue(login.cancelled && main.isFinishing());

        // The same recorder is reused for the second login, so its flag is cleared first.
        login.cancelled = false;
        main = openLoginMain();
        // A global static flag; with it set, closing the login home finishes the page without
        // reporting a cancel.
        ListenerManager.isSwitchAccount = true;
        main.findViewById(R.id.iv_close).performClick();
        assertTrue(main.isFinishing());
        assertFalse(login.cancelled);
    }

    @Test
    public void logoutClearsAccountHidesBallAndStopsAntiAddiction() throws Exception {
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_visitor_login).performClick();
        waitFor(() -> login.completed);
        // The float ball is a view inside the game's own activity, shown after a successful login.
        View ball = game.findViewById(R.id.iv_float_ball);
        waitFor(ball::isShown);

        Rec logout = new Rec();
        GyyxMobile.getInstance().logout(logout, game);
        // Checked without waitFor: logout reports completion synchronously.
        assertTrue(logout.completed);
        assertNull(new AccountModel(game).loadAccountToken());
        assertFalse(ball.isShown());
        // Marks the request log, then advances the main looper by three minutes of virtual time so
        // any task the SDK had scheduled would run. None of the requests made in that window may
        // go to an anti-addiction path.
        int before = server.store.received.size();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertTrue(server.store.received.subList(before, server.store.received.size()).stream()
                .noneMatch(r -> r.get("_path").contains("antiaddict")));
    }
}
