/*
 * Walks the floating ball as a player would. Each test logs in through the real SDK screens
 * against the shared test server, waits until the ball bar on the game's content view is visible,
 * and follows one menu entry to its end state in the store and in AccountModel's saved login type
 * and token. setUp registers app 1108 with its own key and realNameType "0", initializes
 * GyyxMobile on a plain activity and installs a logout listener; tearDown destroys the SDK.
 * Started activities are built by next(), and results are forwarded by hand with receiveResult.
 */
package cn.mividor.gyyxsdk.view.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.TestServer;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyFindPasswordNewPasswordActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.widget.GyEditSpinner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.GyyxServer;
import stub.server.SmsRoutes;

/** 浮动球：登录后点球、点菜单，像玩家一样走到每个功能的结果。 */
@RunWith(RobolectricTestRunner.class)
public class GyFloatingBarTest {
    /**
     * Its own app id, registered in setUp with key floatkey, so the config written here is kept
     * apart from other games'.
     */
    private static final String APP = "1108";
    /**
     * Seeded from nanoTime so generated names and phones differ from run to run; every account
     * name and phone takes the next value.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private GyyxServer server;
    private Activity game;
    /**
     * Set by the listener passed in openLogin; null until login completes, which waitForBall
     * relies on.
     */
    private Bundle login;
    /**
     * Set by the logout listener installed in setUp; null until a logout is reported.
     */
    private Bundle logout;

    @Before
    public void setUp() throws Exception {
        server = TestServer.ensureStarted();
        server.store.appKeys.put(APP, "floatkey");
        server.store.setConfig(APP, "realNameType", "0");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] inited = {false};
        // done() fails the test on any error, exception or cancel, so a broken init cannot pass
        // silently.
        GyyxMobile.getInstance().init(APP, "floatkey", "ch", "1.0", "landscape", game, done(b -> inited[0] = true));
        waitFor(() -> inited[0]);
        GyyxMobile.getInstance().setLogoutListener(done(b -> logout = b));
    }

    @After
    public void tearDown() {
        GyyxMobile.getInstance().destroy();
    }

    @Test
    public void accountCenterBindsPhoneAndRefreshesOnResult10() throws Exception {
        loginAccount("fl" + SEQ.incrementAndGet());
        Activity center = openFromMenu("tv_float_account_center", "账号中心");
        assertEquals("绑定手机", text(center, "tv_center_action"));
        click(center, "tv_center_action");
        Intent bindIntent = shadowOf(center).getNextStartedActivity();
        // RESULT_CANCELED with null data must leave the center unchanged.
        shadowOf(center).receiveResult(bindIntent, Activity.RESULT_CANCELED, null);
        assertEquals("账号", text(center, "tv_center_label"));

        String phone = newPhone();
        GyFloatBindPhoneActivity bind = Robolectric.buildActivity(GyFloatBindPhoneActivity.class, bindIntent).setup().get();
        type(bind, "et_bind_phone_number", phone);
        click(bind, "btn_bind_phone_vercode");
        type(bind, "et_bind_phone_vercode", smsCode(phone, "GYSDKAuthMobilePhone"));
        click(bind, "btn_bind_phone_confirm");
        waitFor(bind::isFinishing);
        assertEquals(10, shadowOf(bind).getResultCode());

        shadowOf(center).receiveResult(bindIntent, 10, null);
        assertEquals("手机号", text(center, "tv_center_label"));
        // Masks the middle four digits, for example 13900012345 becomes 139****2345 (first three
        // digits, stars, digits from index 7 on).
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(center, "tv_center_value"));
        assertEquals("修改密码", text(center, "tv_center_action"));
    }

    @Test
    public void phoneUserSetsPasswordFromCenter() throws Exception {
        String phone = newPhone();
        loginPhone(phone);
        Activity center = openFromMenu("tv_float_account_center", "手机账号");
        assertEquals("设置密码", text(center, "tv_center_action"));
        Intent pwdIntent = changePassword(center, "set", phone, "newpass88");
        assertEquals("newpass88", server.store.accounts.get(phone).password);

        shadowOf(center).receiveResult(pwdIntent, Activity.RESULT_CANCELED, null);
        assertEquals("修改密码", text(center, "tv_center_action"));
        click(center, "tv_center_action");
        assertEquals("modify", shadowOf(center).getNextStartedActivity().getStringExtra(GyConstants.GY_SET_PWD_TYPE));
    }

    @Test
    public void accountWithBoundPhoneModifiesPasswordFromCenter() throws Exception {
        String phone = newPhone();
        Account a = new Account();
        a.account = "fm" + SEQ.incrementAndGet();
        a.password = "pass1234";
        a.phone = phone;
        a.loginType = "account";
        a.bindPhoneType = "1";
        server.store.accounts.put(a.account, a);
        Activity main = openLogin();
        click(main, "tv_account_login");
        Activity page = next(main);
        type(page, "gy_account_et_edittext", a.account);
        type(page, "gy_password_et_edittext", "pass1234");
        ((CheckBox) find(page, "gy_cb_user_protocol")).setChecked(true);
        click(page, "btn_account_login");
        waitForBall();

        Activity center = openFromMenu("tv_float_account_center", "账号中心");
        assertEquals("手机号", text(center, "tv_center_label"));
        assertEquals("修改密码", text(center, "tv_center_action"));
        changePassword(center, "modify", phone, "changed88");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        int[] status = {0};
        new AccountModel(game).accountLogin(a.account, "changed88", new GyyxModelListener() {
            public void onSuccess(String r) {
                status[0] = 200;
            }

            public void onFail(int code, String r) {
                status[0] = code;
            }
        });
        waitFor(() -> status[0] != 0);
        assertEquals(200, status[0]);
    }

    @Test
    public void switchAccountOpensLoginHome() throws Exception {
        loginAccount("fs" + SEQ.incrementAndGet());
        Activity center = openFromMenu("tv_float_account_center", "账号中心");
        click(center, "btn_center_switch_account");
        assertEquals(GyLoginMainActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ListenerManager.isSwitchAccount);
    }

    @Test
    public void removeAccountCallsLogoutAndClosesBall() throws Exception {
        loginVisitor();
        click(game, "iv_float_ball");
        click(game, "tv_float_remove_account");
        assertTrue(logout.isEmpty());
        assertEquals(View.GONE, bar().getVisibility());
        assertNull(new AccountModel(game).loadAccountToken());
    }

    @Test
    public void visitorUpgradesByPhone() throws Exception {
        loginVisitor();
        Activity upgrade = openFromMenu("tv_float_upgrade", "账号升级");
        String phone = newPhone();
        type(upgrade, "et_positive_phone_number", phone);
        click(upgrade, "btn_visitors_positive");
        type(upgrade, "et_visitors_positive_vercode", smsCode(phone, "GYSDKVisitorToMember"));
        type(upgrade, "et_positive_phone_password", "upgrade88");
        click(upgrade, "btn_positive_phone_confirm");
        waitFor(upgrade::isFinishing);

        Account a = server.store.accounts.get(phone);
        assertFalse(a.visitor);
        assertEquals("phone", new AccountModel(game).loadLoginType());
        assertEquals(a, server.store.byToken(new AccountModel(game).loadAccountToken()));
    }

    @Test
    public void visitorUpgradesByAccountAndTakenNameIsRefused() throws Exception {
        loginVisitor();
        Activity phoneScreen = openFromMenu("tv_float_upgrade", "账号升级");
        click(phoneScreen, "tv_account_positive");
        Activity upgrade = next(phoneScreen);
        Account taken = new Account();
        taken.account = "taken" + SEQ.incrementAndGet();
        server.store.accounts.put(taken.account, taken);
        type(upgrade, "et_positive_account", taken.account);
        type(upgrade, "et_positive_account_password", "upgrade88");
        click(upgrade, "btn_positive_account_confirm");
        waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upgrade.isFinishing());

        String name = "up" + SEQ.incrementAndGet();
        type(upgrade, "et_positive_account", name);
        click(upgrade, "btn_positive_account_confirm");
        waitFor(upgrade::isFinishing);
        assertEquals("upgrade88", server.store.accounts.get(name).password);
        assertEquals("account", new AccountModel(game).loadLoginType());
    }

    @Test
    public void ballSideFollowsLocation() {
        new AccountModel(game).saveLoginType("visitor");
        ViewGroup right = newBar(GyConstants.FLOAT_LOCATION_RIGHTBOTTOM);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) right.getLayoutParams()).gravity);
        right.findViewById(id("iv_float_ball")).performClick();
        // 靠右：菜单展开在球的左边；靠左（init 时的 LEFTTOP）：球在最左
        assertEquals(right.findViewById(id("ll_float_menu")), right.getChildAt(0));
        assertEquals(View.VISIBLE, right.getChildAt(0).getVisibility());
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) bar().getLayoutParams()).gravity);
        assertEquals(find(game, "iv_float_ball"), bar().getChildAt(0));
    }

    @Test
    public void menuFollowsLoginType() {
        AccountModel model = new AccountModel(game);
        ViewGroup bar = newBar(GyConstants.FLOAT_LOCATION_LEFTBOTTOM);
        View ball = bar.findViewById(id("iv_float_ball"));
        // 游客、账号、手机各有一个动作测试；这里是第三方类型和未知类型
        String[][] cases = {{"qq", "账号中心"}, {null, "手机账号"}};
        for (String[] c : cases) {
            model.saveLoginType(c[0]);
            ball.performClick();
            assertEquals(c[1], visibleMenuItem(bar));
            ball.performClick();
            assertEquals(View.GONE, bar.findViewById(id("ll_float_menu")).getVisibility());
        }
    }

    @Test
    public void upgradeWaitsForRealNameWhenSwitchSays2() throws Exception {
        server.store.setConfig(APP, "realNameType.upgrade", "2");
        try {
            loginVisitor();
            String visitor = server.store.byToken(new AccountModel(game).loadAccountToken()).account;
            Activity upgrade = Robolectric.buildActivity(GyFloatVisitorsPositiveAccountActivity.class).setup().get();
            type(upgrade, "et_positive_account", "rn" + SEQ.incrementAndGet());
            type(upgrade, "et_positive_account_password", "upgrade88");
            click(upgrade, "btn_positive_account_confirm");
            waitFor(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
            Intent check = shadowOf(upgrade).getNextStartedActivity();
            assertEquals(GyIdentityCheckActivity.class.getName(), check.getComponent().getClassName());
            assertEquals("visitor_upgrade_account_type", check.getStringExtra("visitor_upgrade_flag"));
            assertEquals("upgrade88", check.getStringExtra("visitor_upgrade_password"));

            shadowOf(upgrade).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("close_realname", true));
            assertEquals("账号升级需要实名认证", ShadowToast.getTextOfLatestToast());
            assertTrue(server.store.accounts.get(visitor).visitor);
        } finally {
            server.store.gameConfig.get(APP).remove("realNameType.upgrade");
        }
    }

    /** 点中心的动作按钮进入设置/修改密码页（确认其模式），用短信验证码设新密码，等页面关闭，返回它的 Intent */
    private Intent changePassword(Activity center, String mode, String phone, String password) throws Exception {
        // Both modes send the code under the GYSDKChangePassWord scene. find() on the activity
        // returns the first view with a given id, which here is the SMS field's button and edit
        // text.
        click(center, "tv_center_action");
        Intent pwdIntent = shadowOf(center).getNextStartedActivity();
        assertEquals(mode, pwdIntent.getStringExtra(GyConstants.GY_SET_PWD_TYPE));
        Activity pwd = Robolectric.buildActivity(GyFindPasswordNewPasswordActivity.class, pwdIntent).setup().get();
        type(pwd, "et_find_pwd_phone", phone);
        View send = find(pwd, "gy_btn_check_code");
        send.performClick();
        waitFor(() -> !send.isClickable());
        type(pwd, "gy_et_edittext", SmsRoutes.lastCode(server.store, phone, "GYSDKChangePassWord"));
        type(pwd, "et_find_pwd_new_password", password);
        click(pwd, "btn_find_pwd_confirm");
        waitFor(pwd::isFinishing);
        return pwdIntent;
    }

    private void loginVisitor() throws Exception {
        // 每次都是新设备上的新游客（老游客再登录会先提示绑定手机）
        server.store.area.remove("login.visitors");
        // Visitor login starts from the login home and only waits for the ball; no credentials are
        // typed.
        click(openLogin(), "tv_visitor_login");
        waitForBall();
    }

    private void loginPhone(String phone) throws Exception {
        // The code is typed only after smsCode sees the store record it, since the send click
        // itself is not awaited.
        Activity main = openLogin();
        ((GyEditSpinner) find(main, "edit_sp_account")).getmEditText().setText(phone);
        View sms = find(main, "et_sms_code");
        sms.findViewById(id("gy_btn_check_code")).performClick();
        ((TextView) sms.findViewById(id("gy_et_edittext"))).setText(smsCode(phone, "GYSDKSmsLogin"));
        click(main, "btn_login");
        waitForBall();
    }

    private void loginAccount(String name) throws Exception {
        // Registers a new account through the register screen. A successful registration also
        // completes the login, which waitForBall waits for.
        Activity main = openLogin();
        click(main, "tv_register");
        Activity register = next(main);
        ((CheckBox) find(register, "gy_cb_user_protocol")).setChecked(true);
        type(register, "et_account", name);
        type(register, "et_password", "pass1234");
        click(register, "btn_register");
        waitForBall();
    }

    private Activity openLogin() throws Exception {
        // The login listener stores its bundle in the login field for waitForBall to see.
        GyyxMobile.getInstance().login(done(b -> login = b), game);
        Activity main = next(game);
        // Returns only once GyConstants holds a login type, so callers do not click the home
        // screen before that state is set.
        waitFor(() -> GyConstants.getInstance().getLoginType() != null);
        return main;
    }

    private void waitForBall() throws Exception {
        // Needs both the login callback and a visible bar, since either can come first.
        waitFor(() -> login != null && bar().getVisibility() == View.VISIBLE);
    }

    /** 点球，确认菜单项文字，点它，返回打开的界面 */
    private Activity openFromMenu(String item, String label) throws Exception {
        // The label check proves the menu shows the entry expected for the current login type
        // before it is clicked.
        click(game, "iv_float_ball");
        assertEquals(label, visibleMenuItem(bar()));
        click(game, item);
        return next(game);
    }

    private String visibleMenuItem(ViewGroup bar) {
        // Checks upgrade before account center and returns the text of the first visible item, or
        // null if neither is visible.
        for (String item : new String[]{"tv_float_upgrade", "tv_float_account_center"}) {
            TextView v = bar.findViewById(id(item));
            if (v.getVisibility() == View.VISIBLE) {
                return v.getText().toString();
            }
        }
        return null;
    }

    /** 新建一个浮动球并显示，返回它加在游戏内容布局上的视图 */
    private ViewGroup newBar(int location) {
        // show() is expected to append the bar to android.R.id.content, so the new bar is the
        // content view's last child.
        GyFloatingBar.create(game, location).show();
        ViewGroup content = game.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private ViewGroup bar() {
        // The first ball found from the game belongs to the bar created after login, not to bars
        // added later by newBar.
        return (ViewGroup) find(game, "iv_float_ball").getParent();
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // started activity. The class is resolved from the component name and built with that
        // intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** 等服务器发出短信，返回验证码 */
    private String smsCode(String phone, String scene) throws Exception {
        // Polls until the store has a code for this phone and scene, then reads it again to return
        // it.
        waitFor(() -> SmsRoutes.lastCode(server.store, phone, scene) != null);
        return SmsRoutes.lastCode(server.store, phone, scene);
    }

    private String newPhone() {
        // For example, SEQ 123457 gives 13900123457; taking the value modulo 10^8 keeps it at
        // eight digits.
        return String.format("139%08d", SEQ.incrementAndGet() % 100000000);
    }

    private int id(String name) {
        return RHelper.getIdResIDByName(game, name);
    }

    private View find(Activity a, String name) {
        return a.findViewById(id(name));
    }

    private String text(Activity a, String name) {
        return ((TextView) find(a, name)).getText().toString();
    }

    private void type(Activity a, String name, String value) {
        ((TextView) find(a, name)).setText(value);
    }

    private void click(Activity a, String name) {
        find(a, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 tries with 20 ms sleeps, roughly five seconds, idling the main looper each
        // time. The final assertion checks the condition once more and has no message.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Only onComplete passes the bundle on; every other callback fails the test immediately.
     */
    private static GyyxListener done(final Consumer<Bundle> onComplete) {
        return new GyyxListener() {
            public void onException(Exception e) {
                fail();
            }

            public void onError(GyyxError error) {
                fail();
            }

            public void onComplete(Bundle values) {
                onComplete.accept(values);
            }

            public void onCancel() {
                fail();
            }
        };
    }
}
