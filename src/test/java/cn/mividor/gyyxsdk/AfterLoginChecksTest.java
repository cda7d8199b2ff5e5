/*
 * Walks the checks that follow a login against the server double: age notice, anti-addiction
 * blocking, real-name verification, and turning a visitor into a formal account. Each test seeds
 * accounts or client 1001 config in server.store, enters through GyyxMobile.login, then follows
 * started intents page by page with next and drives the views directly. Two listeners tell
 * outcomes apart: login records success or refusal of the login itself, while logout records a
 * later forced logout. The singleton SDK and AntiAddictController carry state across tests, so
 * setUp destroys and re-inits the SDK and stops the controller before each test, and tearDown
 * stops the controller again.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyGameAgeAppropriateActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyNotificationDialogActivity;
import cn.mividor.gyyxsdk.view.activity.GyUserRegisterInfoActivity;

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

/** 登录后的检查：适龄提示、防沉迷、实名认证、游客的正式账号（经 GyyxMobile.login 和各界面，对接服务器替身） */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginChecksTest {
    /**
     * Both are well-formed ID numbers that the server treats as adult and minor respectively, as
     * the blocking tests show.
     */
    private static final String ADULT_ID = "110101199003071233";
    private static final String MINOR_ID = "11010120150307123X";
    private GyyxServer server;
    private Activity game;
    /**
     * login receives the outcome of GyyxMobile.login; logout is registered separately in setUp and
     * only fires when the SDK ends a session later.
     */
    private final Rec login = new Rec();
    private final Rec logout = new Rec();

    /**
     * Keeps the last bundle, a completed flag and the last error; cancel and exception are
     * ignored, so tests check completed or error only.
     */
    static class Rec implements GyyxListener {
        Bundle done;
        boolean completed;
        GyyxError error;

        public void onComplete(Bundle values) {
            done = values;
            completed = true;
        }

        public void onError(GyyxError e) {
            error = e;
        }

        public void onCancel() {
        }

        public void onException(Exception e) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.ensureStarted();
        // realNameType "2" makes the identity check follow login and keeps it from being closed,
        // and an empty ageMessage means no age page appears; single tests override these values.
        server.store.setConfig("1001", "loginType", "all");
        server.store.setConfig("1001", "realNameType", "2");
        server.store.setConfig("1001", "ageMessage", "");
        // Stopping the controller first keeps a periodic check left over from an earlier test from
        // firing during this one.
        AntiAddictController.getInstance().stop();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GyyxMobile.getInstance().destroy();
        Rec init = new Rec();
        GyyxMobile.getInstance().init("1001", "testkey", "ch", "1.0", "landscape", game, init);
        // Login is refused until init completes, so setUp blocks on it.
        waitFor(() -> init.completed);
        GyyxMobile.getInstance().setLogoutListener(logout);
    }

    @After
    public void tearDown() {
        AntiAddictController.getInstance().stop();
    }

    /**
     * Polls up to 250 rounds of 20 ms, about five seconds, idling the main looper each round so
     * posted callbacks run, then asserts the condition as a hard failure.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the next page started
        // from the same activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private GyLoginMainActivity openLoginMain() throws InterruptedException {
        GyyxMobile.getInstance().login(login, game);
        GyLoginMainActivity main = next(game, GyLoginMainActivity.class);
        // The main page fills itself asynchronously; waiting for the visitor button means it is
        // ready to click.
        waitFor(() -> main.findViewById(R.id.tv_visitor_login).isShown());
        return main;
    }

    /** 账号登录（账号带手机号，不出绑定手机提示），返回登录页 */
    private Activity accountLogin(String name, String idNumber) throws InterruptedException {
        // The account is stored on the server before the UI runs; a null idNumber leaves it
        // without a real name, so an identity check follows login, while a given number makes it
        // already real-named.
        Account a = new Account();
        a.account = name;
        a.password = "pass1234";
        a.phone = "13900000001";
        a.loginType = "account";
        a.bindPhoneType = "1";
        a.maskUserId = name + "-id";
        a.idNumber = idNumber;
        server.store.accounts.put(name, a);
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_account_login).performClick();
        GyAccountLoginActivity page = next(main, GyAccountLoginActivity.class);
        ((EditText) page.findViewById(R.id.gy_account_et_edittext)).setText(name);
        ((EditText) page.findViewById(R.id.gy_password_et_edittext)).setText("pass1234");
        ((CheckBox) page.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        page.findViewById(R.id.btn_account_login).performClick();
        // The account page is returned because the next pages are started from it.
        return page;
    }

    private GyIdentityCheckActivity identityCheck(Activity from) throws InterruptedException {
        // The identity page opens only after the login reply arrives, so the test waits for a
        // started intent before taking it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, GyIdentityCheckActivity.class);
    }

    private static void submit(GyIdentityCheckActivity page, String name, String id) {
        ((EditText) page.findViewById(R.id.gy_account_et_edittext)).setText(name);
        ((EditText) page.findViewById(R.id.et_id_card_number)).setText(id);
        // Idles once after the click and does not wait for the network; callers wait for the
        // effect they expect.
        page.findViewById(R.id.btn_identity_check).performClick();
        ShadowLooper.idleMainLooper();
    }

    private long antiAddictRequests() {
        // Counts every anti-addiction request in the server's whole history, so callers compare
        // against a baseline taken earlier.
        return server.store.received.stream().filter(r -> r.get("_path").contains("antiaddict")).count();
    }

    @Test
    public void adultRealNameCompletesLogin() throws Exception {
        GyIdentityCheckActivity page = identityCheck(accountLogin("adult001", null));
        // 适龄提示配置请求失败：实名已通过，没有提示，照样进入游戏
        server.store.down.add("/api/v1/sdk/age/appropriate");
        try {
            submit(page, "张三", ADULT_ID);
            waitFor(() -> login.completed);
        } finally {
            // The age path is restored in finally so a failed wait cannot leave it down for later
            // tests.
            server.store.down.remove("/api/v1/sdk/age/appropriate");
        }
        assertEquals("account", login.done.getString("loginType"));
        // The real name submitted on the page is stored on the account that the issued token
        // belongs to.
        assertEquals("张三", server.store.byToken(login.done.getString("token")).realName);
        assertTrue(page.isFinishing());
    }

    @Test
    public void realNamedMinorIsBlocked() throws Exception {
        Activity page = accountLogin("minor001", MINOR_ID);
        // An account already real-named as a minor is refused at login itself: the login listener
        // gets an error, no token is saved, and a notification page opens.
        waitFor(() -> login.error != null);
        assertEquals("防沉迷拦截", login.error.getDesString());
        assertFalse(login.completed);
        assertNull(new AccountModel(game).loadAccountToken());
        next(page, GyNotificationDialogActivity.class);
    }

    @Test
    public void visitorRealNameGetsFormalAccount() throws Exception {
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_visitor_login).performClick();
        GyIdentityCheckActivity page = identityCheck(main);
        submit(page, "李四", ADULT_ID);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        GyUserRegisterInfoActivity info = next(page, GyUserRegisterInfoActivity.class);
        assertFalse(login.completed);
        info.findViewById(R.id.btn_register_info_continue).performClick();
        waitFor(() -> login.completed);
        Account a = server.store.byToken(login.done.getString("token"));
        assertFalse(a.visitor);
        assertEquals("account", login.done.getString("loginType"));
        assertEquals("正式账号：" + a.account, ((TextView) info.findViewById(R.id.tv_formal_account)).getText().toString());
        assertEquals("密码：" + a.password, ((TextView) info.findViewById(R.id.tv_formal_password)).getText().toString());
    }

    @Test
    public void ageNoticeBlocksLogin() throws Exception {
        // A non-empty message puts the age page in front of login.
        server.store.setConfig("1001", "ageMessage", "本游戏适合16岁以上用户");
        GyLoginMainActivity main = openLoginMain();
        main.findViewById(R.id.tv_visitor_login).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        GyGameAgeAppropriateActivity age = next(main, GyGameAgeAppropriateActivity.class);
        assertEquals("本游戏适合16岁以上用户", ((TextView) age.findViewById(R.id.tv_age_appropriate)).getText().toString());
        age.findViewById(R.id.btn_close).performClick();
        // Closing the age page fails the login with its own error text.
        assertEquals("游戏适龄拦截", login.error.getError());
        assertFalse(login.completed);
    }

    @Test
    public void idNumberWithWrongCheckDigitIsRefused() throws Exception {
        GyIdentityCheckActivity page = identityCheck(accountLogin("check001", null));
        // Differs from ADULT_ID only in the final character; the refusal leaves the account's
        // idNumber unset and the page open.
        submit(page, "王五", "110101199003071234");
        waitFor(() -> "身份证号码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.accounts.get("check001").idNumber);
        assertFalse(page.isFinishing() || login.completed);
    }

    @Test
    public void emptyOrInvalidNameIsNotSent() throws Exception {
        GyIdentityCheckActivity page = identityCheck(accountLogin("name0001", null));
        // Baseline used to look only at requests sent after this point.
        long sent = server.store.received.size();
        submit(page, "", ADULT_ID);
        assertEquals(page.getString(R.string.gy_identity_check_user_name_null_toast_txt), ShadowToast.getTextOfLatestToast());
        submit(page, "Tom", ADULT_ID);
        assertEquals(page.getString(R.string.gy_identity_check_user_name_format_error_toast_txt), ShadowToast.getTextOfLatestToast());
        // Neither rejected name produced a real-name request, so both checks happen on the page
        // before anything is sent.
        assertTrue(server.store.received.subList((int) sent, server.store.received.size()).stream()
                .noneMatch(r -> r.get("_path").endsWith("/realname/check")));
        // 16 个字（含间隔号）在 2-20 之内
        submit(page, "买买提·艾力江阿卜杜热合曼阿不都", ADULT_ID);
        waitFor(() -> login.completed);
    }

    @Test
    public void minorWhoRealNamesAtLoginIsStoppedAtOnce() throws Exception {
        GyIdentityCheckActivity page = identityCheck(accountLogin("minor002", null));
        // A minor who is verified during login is let in and then logged out at once, so the
        // logout listener fires rather than a login error.
        submit(page, "赵六", "110105201506150035");
        waitFor(() -> logout.completed);
        assertNull(new AccountModel(game).loadAccountToken());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        next(game, GyNotificationDialogActivity.class);
    }

    @Test
    public void requiredRealNameCannotBeSkipped() throws Exception {
        GyIdentityCheckActivity page = identityCheck(accountLogin("skip0001", null));
        page.findViewById(R.id.iv_identity_close).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(GyLoginMainActivity.class.getName(), back.getComponent().getClassName());
        // Closing sends the user back to the main login page with checkRealNameCode "2", the same
        // value as the realNameType config.
        assertEquals("2", back.getStringExtra("checkRealNameCode"));
        assertTrue(page.isFinishing());
        ShadowLooper.idleMainLooper();
        assertFalse(login.completed);
    }

    @Test
    public void controllerChecksWhileStartedAndLogsOutWhenPlayEnds() throws Exception {
        // With realNameType "0" and an already real-named adult, login completes with no identity
        // page.
        server.store.setConfig("1001", "realNameType", "0");
        long before = antiAddictRequests();
        accountLogin("play0001", ADULT_ID);
        waitFor(() -> login.completed);
        // 登录时查一次，start 立即再查一次
        waitFor(() -> antiAddictRequests() == before + 2);
        // Resuming starts one more anti-addiction check.
        GyyxMobile.getInstance().resume();
        waitFor(() -> antiAddictRequests() == before + 3);
        ShadowLooper.idleMainLooper();
        assertFalse(logout.completed);

        // Changing the stored id to a minor's makes the next scheduled check end play.
        server.store.accounts.get("play0001").idNumber = MINOR_ID;
        // Advancing the main looper by 60 simulated seconds runs the scheduled check.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> logout.completed);
        assertNull(new AccountModel(game).loadAccountToken());
        next(game, GyNotificationDialogActivity.class);

        long after = antiAddictRequests();
        // After the forced logout the controller stays stopped: a resume and three simulated
        // minutes send no more requests, and the sleep gives any stray background request time to
        // land.
        GyyxMobile.getInstance().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        Thread.sleep(100);
        assertEquals(after, antiAddictRequests());
    }
}
