/*
 * Drives the SDK's SMS verification flows through real activities under Robolectric, against the
 * in-process test server whose Store holds accounts, game config and the codes it has issued. UI
 * tests build each activity with start(), find views by resource name through view(), type with
 * setText(), click, and poll with waitFor(), which idles the main looper so posted callbacks run.
 * Issued codes are read back from the store through SmsRoutes rather than from a phone.
 * Model-level tests call AccountModel directly, and request() reduces its listener to a status:
 * 200 for success, otherwise the failure code. Each test uses a fresh random phone, and any config
 * a test changes is reset afterwards.
 */
package cn.mividor.gyyxsdk.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.TestServer;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.widget.GyEditSpinner;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.SmsRoutes;
import stub.server.Store;

/** 短信验证码相关流程：手机号登录、找回密码、登录后绑定手机、图片验证码，及其规则 */
@RunWith(RobolectricTestRunner.class)
public class SmsFlowsTest {
    /**
     * Assigned in setUp from the running test server; tests read accounts, configs, received
     * requests and issued codes from it.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestServer.ensureStarted().store;
        // 其他测试会改同一游戏的配置：这里用默认的非强制实名、无适龄提示
        store.setConfig("1001", "realNameType", "1");
        store.setConfig("1001", "ageMessage", "");
        // Sets game parameters directly because several tests build activities or an AccountModel
        // without going through GyyxMobile.init.
        GameParamManager.init("1001", "testkey", "ch", "1.0");
    }

    /**
     * Full path from a plain game activity: init, then login opens the login home, the phone is
     * typed into the EditText inside the GyEditSpinner, a code is sent and read back, and login
     * completes. Because the phone is new, the token in the result must map to a store account
     * carrying that phone.
     */
    @Test
    public void phoneLoginFromLoginHomeRegistersAndReachesGame() throws Exception {
        String phone = newPhone();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Result init = new Result();
        GyyxMobile.getInstance().init("1001", "testkey", "ch", "1.0", "landscape", game, init);
        // init reports completion asynchronously through onComplete, so login must not start until
        // done is set.
        waitFor(() -> init.done);
        Result login = new Result();
        GyyxMobile.getInstance().login(login, game);
        // Robolectric does not launch activities itself, so the intent the SDK started from the
        // game is taken and that activity is built by hand.
        Activity home = start(GyLoginMainActivity.class, shadowOf(game).getNextStartedActivity());
        // The account spinner is only typed into once it is visible, since the home screen shows
        // it after its own loading.
        waitFor(() -> view(home, "edit_sp_account").getVisibility() == View.VISIBLE);
        ((GyEditSpinner) view(home, "edit_sp_account")).getmEditText().setText(phone);
        // The scene string is the key under which the store records the code, so it must match the
        // scene this screen sends.
        String code = sendCode(view(home, "et_sms_code"), phone, "GYSDKSmsLogin");
        setText(view(view(home, "et_sms_code"), "gy_et_edittext"), code);
        view(home, "btn_login").performClick();
        waitFor(() -> login.bundle != null);
        assertEquals(phone, store.byToken(login.bundle.getString("token")).phone);
    }

    @Test
    public void findPasswordFromAccountLogin() throws Exception {
        String phone = newPhone();
        Account a = account(phone, "oldpass1");
        // Built with a null intent, standalone, without GyyxMobile.init; setUp has already
        // initialized the game parameters.
        Activity login = start(GyAccountLoginActivity.class, null);
        view(view(login, "et_password"), "gy_tv_forget_password").performClick();
        Activity find = start(GyFindPasswordNewPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        setText(view(find, "et_find_pwd_phone"), phone);
        String code = sendCode(view(find, "et_find_pwd_sms_code"), phone, "GYSDKFindPassWord");
        setText(view(view(find, "et_find_pwd_sms_code"), "gy_et_edittext"), code);
        setText(view(find, "et_find_pwd_new_password"), "newpass1");
        view(find, "btn_find_pwd_confirm").performClick();
        waitFor(find::isFinishing);
        // The server changes the same Account object that account() stored, so its field shows the
        // new password directly.
        assertEquals("newpass1", a.password);
        assertEquals(text(find, "gy_find_password_success_toast_txt"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Account login for an account without a phone leads to the phone-binding input page and then
     * the code page. The code page's result has to be passed back to the input page by hand, and
     * only after that does the game listener receive its bundle.
     */
    @Test
    public void bindPhoneAfterAccountLoginEndsInGameListener() throws Exception {
        Account a = account(null, "secret12");
        String phone = newPhone();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Result init = new Result();
        GyyxMobile.getInstance().init("1001", "testkey", "ch", "1.0", "landscape", game, init);
        waitFor(() -> init.done);
        Result result = new Result();
        GyyxMobile.getInstance().login(result, game);
        Activity home = start(GyLoginMainActivity.class, shadowOf(game).getNextStartedActivity());
        waitFor(() -> view(home, "tv_account_login").getVisibility() == View.VISIBLE);
        view(home, "tv_account_login").performClick();
        Activity login = start(GyAccountLoginActivity.class, shadowOf(home).getNextStartedActivity());
        setText(view(view(login, "et_account"), "gy_account_et_edittext"), a.account);
        setText(view(view(login, "et_password"), "gy_password_et_edittext"), "secret12");
        CheckBox agree = view(login, "gy_cb_user_protocol");
        // performClick toggles the box, so it is clicked only when it is unchecked; clicking an
        // already-checked box would clear the agreement.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        view(login, "btn_account_login").performClick();
        // A one-element array lets the polling lambdas store the intent they found for use after
        // waitFor returns.
        Intent[] next = new Intent[1];
        // The next page starts only after the server answers the login, so the started intent is
        // polled rather than read once.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        Activity input = start(GyPhoneBindingInputPhoneActivity.class, next[0]);
        setText(view(view(input, "et_account"), "gy_account_et_edittext"), phone);
        view(input, "btn_phone_binding").performClick();
        waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null);
        Activity pwd = start(GyPhoneBindingInputPasswordActivity.class, next[0]);
        // No send button is pressed on this page, so the code must already have been issued when
        // the input page moved on; it is read straight from the store.
        setText(view(view(pwd, "et_bind_sms_code"), "gy_et_edittext"), SmsRoutes.lastCode(store, phone, "GYSDKAuthMobilePhone"));
        view(pwd, "btn_bind_phone_confirm").performClick();
        waitFor(pwd::isFinishing);
        // Forwards the finished page's result code and data to the input page, as the framework
        // would on a real device.
        shadowOf(input).receiveResult(next[0], shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        waitFor(() -> result.bundle != null);
        assertEquals(phone, a.phone);
        // assertSame shows that the token identifies the existing account object, not a newly
        // created one.
        assertSame(a, store.byToken(result.bundle.getString("token")));
    }

    @Test
    public void pictureVerificationWhenServerAsks() throws Exception {
        store.setConfig("1001", "pictureCode", "true");
        try {
            String phone = newPhone();
            account(phone, "oldpass1");
            Activity find = start(GyFindPasswordNewPasswordActivity.class, null);
            setText(view(find, "et_find_pwd_phone"), phone);
            view(view(find, "et_find_pwd_sms_code"), "gy_btn_check_code").performClick();
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivity()) != null);
            Activity picture = start(GyPictureVerificationActivity.class, next[0]);
            // The picture loads asynchronously, so the answer is typed only once the ImageView has
            // a drawable.
            waitFor(() -> ((ImageView) view(picture, "iv_picture_code")).getDrawable() != null);
            setText(view(picture, "et_picture_code"), SmsRoutes.lastPicture(store));
            view(picture, "btn_picture_confirm").performClick();
            // The confirm result is checked synchronously, and the same code 11 is what the find
            // page receives next.
            assertEquals(11, shadowOf(picture).getResultCode());
            shadowOf(find).receiveResult(next[0], 11, shadowOf(picture).getResultIntent());
            waitFor(() -> SmsRoutes.lastCode(store, phone, "GYSDKFindPassWord") != null);
        } finally {
            store.setConfig("1001", "pictureCode", "false");
        }
    }

    @Test
    public void emptyAndMalformedPhoneAreRefusedWithoutRequest() throws Exception {
        Activity input = start(GyPhoneBindingInputPhoneActivity.class, null);
        int before = store.received.size();
        view(input, "btn_phone_binding").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(input, "gy_phone_login_et_hint_txt"), ShadowToast.getTextOfLatestToast());
        setText(view(view(input, "et_account"), "gy_account_et_edittext"), "1380013");
        view(input, "btn_phone_binding").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(input, "gy_phone_format_error_toast_txt"), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.received.size());
    }

    @Test
    public void pictureRequiredAfterRepeatedSends() throws Exception {
        String phone = newPhone();
        AccountModel model = new AccountModel(RuntimeEnvironment.getApplication());
        for (String scene : new String[]{"GYSDKSmsLogin", "GYSDKPhoneRegister", "GYSDKVisitorToMember"}) {
            assertEquals(200, request(l -> model.sendSmsCode(phone, scene, null, null, l)));
        }
        assertEquals(400, request(l -> model.sendSmsCode(phone, "GYSDKAuthMobilePhone", null, null, l)));
        assertEquals(400, request(l -> model.sendSmsCode(phone, "GYSDKAuthMobilePhone", "no-such-key", "ABCD", l)));
        assertNull(SmsRoutes.lastCode(store, phone, "GYSDKAuthMobilePhone"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String phone = newPhone();
        AccountModel model = new AccountModel(RuntimeEnvironment.getApplication());
        assertEquals(200, request(l -> model.sendSmsCode(phone, "GYSDKSmsLogin", null, null, l)));
        // Picks a six-digit value guaranteed to differ from the issued code: 111111 if the code
        // happens to be 000000, otherwise 000000.
        String wrong = SmsRoutes.lastCode(store, phone, "GYSDKSmsLogin").equals("000000") ? "111111" : "000000";
        assertEquals(400, request(l -> model.phoneLogin(phone, wrong, l)));
        // Phone accounts are keyed by phone number in the store, so a refused login must not have
        // created one.
        assertFalse(store.accounts.containsKey(phone));
    }

    @Test
    public void countdownBlocksSecondSend() throws Exception {
        String phone = newPhone();
        account(phone, "oldpass1");
        Activity find = start(GyFindPasswordNewPasswordActivity.class, null);
        setText(view(find, "et_find_pwd_phone"), phone);
        String code = sendCode(view(find, "et_find_pwd_sms_code"), phone, "GYSDKFindPassWord");
        assertFalse(view(view(find, "et_find_pwd_sms_code"), "gy_btn_check_code").isClickable());
        AccountModel model = new AccountModel(RuntimeEnvironment.getApplication());
        assertEquals(400, request(l -> model.sendSmsCode(phone, "GYSDKFindPassWord", null, null, l)));
        assertEquals(code, SmsRoutes.lastCode(store, phone, "GYSDKFindPassWord"));
    }

    // ---- helpers ----

    private static final Random RANDOM = new Random();

    /**
     * Eleven digits: "139" plus a zero-padded number below 10^8, for example nextInt 42 gives
     * 13900000042. Collisions between tests are unlikely but not excluded.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    /**
     * Stored under its account name, a random "sms" plus 0 to 999999. The same object is returned,
     * so tests can observe server-side changes on it.
     */
    private Account account(String phone, String password) {
        Account a = new Account();
        a.account = "sms" + RANDOM.nextInt(1_000_000);
        a.password = password;
        a.phone = phone;
        a.loginType = "account";
        a.bindPhoneType = "1";
        store.accounts.put(a.account, a);
        return a;
    }

    /** 点发送按钮，等界面处理完服务器的答复（按钮开始倒计时、不可点） */
    private String sendCode(View smsField, String phone, String scene) throws Exception {
        // The send button is looked up inside the given SMS field's compound view. Waiting for it
        // to become unclickable means the reply arrived and the countdown began; the returned code
        // is null if the store recorded none.
        View send = view(smsField, "gy_btn_check_code");
        send.performClick();
        waitFor(() -> !send.isClickable());
        return SmsRoutes.lastCode(store, phone, scene);
    }

    /**
     * A null intent is allowed. setup() runs the activity through create, start and resume before
     * returning it.
     */
    private static Activity start(Class<? extends Activity> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Object root, String id) {
        // Ids are resolved by name at runtime through RHelper. The root may be an Activity or a
        // View, and the unchecked cast means a wrong view type fails only where the caller uses
        // it.
        int res = RHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), id);
        return (T) (root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res));
    }

    private static void setText(View v, String s) {
        ((EditText) v).setText(s);
    }

    private static String text(Activity a, String name) {
        // Looks up the string resource by name so assertions compare against the exact text the
        // screens show.
        return RHelper.getStringResNameByName(a, name);
    }

    private static int request(Consumer<GyyxModelListener> call) throws Exception {
        // 0 means no answer yet. onSuccess maps to 200 and onFail to its own code, so a failure
        // with code 0 would wait until the timeout.
        int[] status = {0};
        call.accept(new GyyxModelListener() {
            public void onSuccess(String r) {
                status[0] = 200;
            }

            public void onFail(int code, String r) {
                status[0] = code;
            }
        });
        waitFor(() -> status[0] != 0);
        return status[0];
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        // Gives up after five seconds with a "timed out" assertion. The condition is checked
        // first, so one already true returns at once, and the looper is idled every 20 ms so
        // main-thread callbacks from network replies can run.
        long end = System.currentTimeMillis() + 5000;
        while (!c.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Fields are volatile because callbacks may write them while the test thread polls. Only
     * completion is recorded, so an error or cancel shows up as a waitFor timeout.
     */
    static class Result implements GyyxListener {
        volatile boolean done;
        volatile Bundle bundle;

        public void onException(Exception e) {
        }

        public void onError(GyyxError error) {
        }

        public void onComplete(Bundle values) {
            done = true;
            bundle = values;
        }

        public void onCancel() {
        }
    }
}
