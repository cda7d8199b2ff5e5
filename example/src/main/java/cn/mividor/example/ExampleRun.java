package cn.mividor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.mividor.example.wxapi.WXPayEntryActivity;
import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.thirdparty.share.ShareBean;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import stub.server.Account;
import stub.server.GyyxServer;
import stub.server.SmsRoutes;

/**
 * Starts the example (mvn -B test -Pexample): the server stand-in in-process, the game Activity,
 * a tap on each of its buttons as a player would, and the platform adapter's jobs. Robolectric plays
 * the Android host; what the SDK hands back is printed by GameActivity and below ("[example] ...").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * The Activity most recently built by open(). click() and find(current, ...) act on it, so
     * open() must come before touching a new screen's views.
     */
    private Activity current;
    /**
     * Written by adapterPrinter's onComplete whenever a Bundle carries "token", and read by the
     * thread in runAdapter; volatile makes the write visible to that other thread.
     */
    private static volatile String adapterToken;

    @Test
    public void run() throws Exception {
        GyyxServer server = GyyxServer.start(0);
        // These pairs must match what the callers send: GameActivity inits with "1001"/"testkey",
        // and runAdapter's meta-data uses client id 2002 with "clientkey".
        server.store.appKeys.put("1001", "testkey");
        server.store.clientKeys.put("2002", "clientkey");
        server.store.setConfig("1001", "realNameType", "0");
        // Set before GameActivity is built, because its onCreate already makes the first SDK call.
        System.setProperty("gyyx.server", server.baseUrl());
        System.out.println("[example] server stand-in at " + server.baseUrl());

        // setup() runs onCreate, onStart and onResume, so SDK init and resume happen here.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(1500);

        // 登录：登录首页 → 手机号 + 短信验证码（验证码由服务器替身打印并保存）
        String phone = "13800138000";
        tap(game, "login");
        open(game);
        idle(1500);
        // The phone field sits inside the SDK's spinner widget and is reached through its getter
        // rather than by id.
        EditText phoneField = ((cn.mividor.gyyxsdk.view.widget.GyEditSpinner) find(current, "edit_sp_account")).getmEditText();
        phoneField.setText(phone);
        View smsField = find(current, "et_sms_code");
        // The code button and its input live inside the compound sms view, so both are searched
        // from smsField, not from the whole screen.
        find(smsField, "gy_btn_check_code").performClick();
        idle(1500);
        ((EditText) find(smsField, "gy_et_edittext")).setText(SmsRoutes.lastCode(server.store, phone, "GYSDKSmsLogin"));
        click("btn_login");
        idle(2500);
        // Login may start further screens, and follow() builds them in turn.
        follow();

        // 浮动球 → 菜单 → 账号中心
        tap(game, find(game, "iv_float_ball"));
        tap(game, find(game, "tv_float_account_center"));
        open(game);
        idle(1000);

        tap(game, "enter");
        tap(game, "levelup");
        idle(1000);

        // 充值：实名检查 → 充值页 → 选支付宝 → 支付宝 SDK（此处无支付宝应用，答未支付）
        tap(game, "recharge");
        open(game);
        idle(1500);
        follow();
        click("rb_alipay");
        click("btn_recharge");
        idle(5000);

        // 微信支付：SDK 方式（答 0）和插件方式（答 -2）。本机没有微信：替身充当微信应用收下 PayReq，
        // 微信的答复交给游戏的 WXPayEntryActivity
        for (String[] route : new String[][]{{"sdk", "0"}, {"currency", "-2"}}) {
            server.store.setConfig("1001", "wechatPayType", route[0]);
            tap(game, "recharge");
            open(game);
            idle(1500);
            follow();
            // Must run after open() has made the recharge screen current and before the pay click,
            // so the request reaches the proxy instead of a real WeChat API.
            wechatStandIn(current);
            click("rb_weixinpay");
            click("btn_recharge");
            idle(1500);
            // Only a route that starts another Activity leaves an intent here; otherwise this is
            // null.
            Intent plugin = shadowOf(current).getNextStartedActivity();
            if (plugin != null) {
                // 插件页用真正的微信 SDK 发 PayReq，本机没有微信应用，这里不建它
                System.out.println("[example] plugin page started: " + plugin.getComponent().getShortClassName());
            }
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(route[1]);
            System.out.println("[example] WeChat answers errCode " + resp.errCode + " to the game's WXPayEntryActivity");
            // The entry Activity is built directly and handed the response, as WeChat would do
            // after paying.
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
            idle(300);
        }

        // 权限：同意
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        tap(game, "permission");
        open(game);
        idle(500);

        tap(game, "exit");
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit flow may show no dialog; when it does, the button labelled "确定" is found by its
        // text and pressed.
        if (dialog != null) {
            clickText(dialog.getWindow().getDecorView(), "确定");
        }
        idle(300);

        tap(game, "logout");
        idle(300);

        // 游客登录，浮动球菜单 → 账号升级
        tap(game, "login");
        open(game);
        idle(1500);
        click("tv_visitor_login");
        idle(2500);
        follow();
        tap(game, find(game, "iv_float_ball"));
        tap(game, find(game, "tv_float_upgrade"));
        open(game);
        idle(500);

        // 账号登录（已绑定手机）→ 浮动球 → 账号中心（手机中心）→ 修改密码
        Account player = account(server, "player01", "13900139000");
        tap(game, "logout");
        accountLogin(game, player.account);
        tap(game, find(game, "iv_float_ball"));
        tap(game, find(game, "tv_float_account_center"));
        open(game);
        idle(500);
        click("tv_center_action");
        open(current);
        // The mode extra shows which form the password screen opened in.
        System.out.println("[example] password screen mode: " + current.getIntent().getStringExtra(GyConstants.GY_SET_PWD_TYPE));
        ((EditText) find(current, "et_find_pwd_phone")).setText(player.phone);
        click("gy_btn_check_code");
        idle(1500);
        ((EditText) find(current, "gy_et_edittext")).setText(SmsRoutes.lastCode(server.store, player.phone, "GYSDKChangePassWord"));
        ((EditText) find(current, "et_find_pwd_new_password")).setText("changed88");
        click("btn_find_pwd_confirm");
        idle(1500);
        System.out.println("[example] toast: " + ShadowToast.getTextOfLatestToast() + "; server password: " + player.password);

        // 已保存的账号，服务器的 token 校验答 500：隐藏登录界面时直接 token 登录；登录首页点登录也用 token 登录
        server.store.down.add("/api/v1/sdk/token/verification");
        tap(game, "logout");
        GyyxMobile.getInstance().login(GameActivity.printer("hidden login"), true, game);
        open(game);
        idle(2500);
        // isShown() is false when the content view is not visible, which tells whether the login
        // screen stayed out of sight.
        System.out.println("[example] hidden login screen shown: " + current.findViewById(android.R.id.content).isShown());
        tap(game, "logout");
        GyyxMobile.getInstance().login(GameActivity.printer("login"), false, game);
        open(game);
        idle(1500);
        click("btn_login");
        idle(2500);
        // Removed so that later logins verify their tokens normally.
        server.store.down.remove("/api/v1/sdk/token/verification");

        // 登录时实名：16 个字的姓名可以提交；未成年人实名后立即被防沉迷拦下
        server.store.setConfig("1001", "realNameType", "2");
        tap(game, "logout");
        accountLogin(game, account(server, "young001", "13900139001").account);
        ((EditText) find(current, "gy_account_et_edittext")).setText("买买提·艾力江阿卜杜热合曼阿不都");
        ((EditText) find(current, "et_id_card_number")).setText("110105201506150035");
        click("btn_identity_check");
        idle(2000);
        open(game);

        runAdapter(game, server);
        server.stop();
    }

    private static Account account(GyyxServer server, String name, String phone) {
        Account a = new Account();
        a.account = name;
        a.password = "pass1234";
        a.phone = phone;
        a.loginType = "account";
        a.bindPhoneType = "1";
        server.store.accounts.put(name, a);
        return a;
    }

    /** 登录首页 → 账号登录 */
    private void accountLogin(Activity game, String name) throws InterruptedException {
        GyyxMobile.getInstance().login(GameActivity.printer("login"), false, game);
        open(game);
        idle(1500);
        // The account form is its own Activity, so open(current) builds it before its fields are
        // filled.
        click("tv_account_login");
        open(current);
        ((EditText) find(current, "gy_account_et_edittext")).setText(name);
        ((EditText) find(current, "gy_password_et_edittext")).setText("pass1234");
        ((CheckBox) find(current, "gy_cb_user_protocol")).setChecked(true);
        click("btn_account_login");
        idle(2500);
        follow();
    }

    /** 本机没有微信应用：替身收下充值页发出的 PayReq（只有布尔方法会被调用） */
    private static void wechatStandIn(Activity recharge) throws ReflectiveOperationException {
        // The proxy is placed by reflection into msgApi on the recharge Activity's presenter. A
        // renamed field makes getDeclaredField throw, which stops the run.
        Field field = recharge.getClass().getDeclaredField("mRechargePresenter");
        field.setAccessible(true);
        Object presenter = field.get(recharge);
        Field api = presenter.getClass().getDeclaredField("msgApi");
        api.setAccessible(true);
        api.set(presenter, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if ("sendReq".equals(m.getName())) {
                System.out.println("[example] WeChat app stand-in receives PayReq prepayId=" + ((PayReq) a[0]).prepayId);
            }
            // Boolean true fits every method that returns boolean; sendReq is also logged with its
            // prepayId.
            return true;
        }));
    }

    /** The adapter maker's part: each job of GyyxSdkBaseAdapter as a game reaches it through a platform adapter. */
    private void runAdapter(Activity game, GyyxServer server) throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("gyyx.client_id", 2002);
        meta.putString("gyyx.client_key", "clientkey");
        meta.putString("gyyx.platform_id", "10");
        meta.putString("gyyx.method_list", "{\"login\":true,\"pay\":true}");
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data goes into the package manager's stored ApplicationInfo before the adapter
        // is built, because the constructor reads the config from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        final ExampleAdapter adapter = new ExampleAdapter(game);
        GyyxConfigParameters config = ExampleAdapter.mConfig;
        adapter.setExtendListener("logout", adapterPrinter("adapter logout listener"));
        // Called in the order a game reaches them, with init before login.
        adapter.initInitBefore();
        adapter.initGYApp(config, game, adapterPrinter("adapter init (start log)"));
        adapter.startPushGYApp();
        adapter.startReinforceGYApp();
        adapter.initLoginBefore();
        adapter.loginGYApp(config, adapterPrinter("adapter login"), game);
        // Login finishes on a worker thread; the wait lets its callback store the token in
        // adapterToken.
        idle(2000);
        HashMap<String, String> role = new HashMap<>();
        role.put("userId", "example-user");
        role.put("serverId", "s1");
        role.put("serverName", "一服");
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("roleLevel", "1");
        adapter.initUploadLoginMessageBefore(role);
        adapter.initUploadUserMessageBefore(role, true);
        HashMap<String, String> param = new HashMap<>();
        param.put("serverFlag", "s1");
        // A price of 6.0 and a count of 2 give a total of 12.0 in the adapter's order request.
        adapter.rechargeGYApp(config, "order" + System.currentTimeMillis(), 6.0, 2, "gold", "元宝",
                param, game, adapterPrinter("adapter recharge"));
        idle(2000);
        System.out.println("[example] adapter hasMethods(login, pay, share, exit): "
                + java.util.Arrays.toString(adapter.hasMethods(config, new String[]{"login", "pay", "share", "exit"})));
        // Checked first with no latestVersion set for client 2002.
        adapter.checkApkUpdate(game, "1.0.0", adapterPrinter("adapter update check"));
        idle(1500);
        // 有新版本：立即更新，下载后交给安装程序；设备上的规则打开（file:// 交给其他应用即违规）
        server.store.setConfig("2002", "latestVersion", "1.1.0");
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build());
        adapter.checkApkUpdate(game, "1.0.0", adapterPrinter("adapter update"));
        idle(1500);
        // The positive button of the newest alert chooses the immediate update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        Intent installer;
        // Started intents are drained until one has ACTION_VIEW; if none is found, installer ends
        // as null and the print shows that.
        while ((installer = shadowOf(game).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(installer.getAction())) {
        }
        System.out.println("[example] installer intent: " + installer);
        adapter.getGyyxLifeFingerprint(adapterPrinter("adapter fingerprint"));
        idle(1500);
        adapter.shareGYApp(config, adapterPrinter("adapter share"),
                new ShareBean(ShareBean.ShareType.TEXT, "来玩吧", null, null), game);
        idle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        // The WeChat session button is resolved by name through RHelper, like every SDK view here.
        share.findViewById(RHelper.getIdResIDByName(game, "btn_wx_session")).performClick();
        Bundle crash = new Bundle();
        crash.putString("stack_trace", "java.lang.IllegalStateException: example");
        crash.putString("exception_time", String.valueOf(System.currentTimeMillis() / 1000));
        adapter.handleCrashLog(crash);
        idle(1000);
        System.out.println("[example] adapter crash report sent");
        // getUserID runs on its own thread with the token saved at login, and join() keeps its
        // output ahead of the steps that follow.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("[example] adapter getUserID (deprecated): " + adapter.getUserID(ExampleAdapter.mConfig, adapterToken));
            }
        });
        t.start();
        t.join();
        adapter.showProgressBar();
        adapter.hideProgressbar();
        adapter.logoutGYApp(config, adapterPrinter("adapter logout"), game);
        adapter.exitGYApp(game, adapterPrinter("adapter exit"));
    }

    /**
     * Besides printing, onComplete saves any "token" value into adapterToken for the getUserID
     * step.
     */
    private static GyyxListener adapterPrinter(final String name) {
        return new GyyxListener() {
            public void onComplete(Bundle b) {
                if (b != null && b.containsKey("token")) {
                    adapterToken = b.getString("token");
                }
                System.out.println("[example] " + name + " onComplete: " + b);
            }

            public void onError(Bundle b) {
                System.out.println("[example] " + name + " onError: " + b);
            }

            public void onException(Exception e) {
                System.out.println("[example] " + name + " onException: " + e);
            }

            public void onCancel() {
                System.out.println("[example] " + name + " onCancel");
            }
        };
    }

    private static void tap(Activity game, String tag) {
        // Buttons are found by tag on the decor view, matching the tags GameActivity gives them.
        tap(game, game.getWindow().getDecorView().findViewWithTag(tag));
    }

    private static void tap(Activity game, View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(Object root, String id) {
        // Ids are resolved by resource name at runtime. The root may be an Activity or a View, and
        // findViewById yields null when the id is absent.
        int res = RHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), id);
        return root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res);
    }

    /** Builds the Activity that the given one started, if any. */
    private boolean open(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is opened
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Implicit intents have no component and cannot be built here, and current stays as it
        // was.
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[example] screen " + type.getSimpleName());
            // The original intent is passed on, so the new screen sees its extras.
            current = Robolectric.buildActivity(type, intent).setup().get();
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Follows the screens the SDK opens next until none is opened. */
    private void follow() throws InterruptedException {
        // Stops at the first screen that starts nothing, and each opened screen gets 1500 ms.
        while (current != null && open(current)) {
            idle(1500);
        }
    }

    private void click(String id) {
        View v = find(current, id);
        // A missing view is passed over, so an absent button does not stop the run.
        if (v != null) {
            v.performClick();
        }
    }

    private static boolean clickText(View v, String text) {
        // Searches depth-first and clicks the first TextView whose text equals text. performClick
        // returns false when no listener handles the click, and the search then goes on to later
        // siblings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(long ms) throws InterruptedException {
        // Works in steps of 20 ms: idle(1500) makes 75 rounds, and a value not divisible by 20
        // rounds up, so idle(30) makes 2. Each round runs pending main-looper tasks, then sleeps
        // so worker threads can finish and post their results.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
