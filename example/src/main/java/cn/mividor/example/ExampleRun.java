package cn.mividor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.thirdparty.share.ShareBean;
import cn.mividor.gyyxsdk.utils.RHelper;
import stub.server.GyyxServer;
import stub.server.SmsRoutes;

/**
 * Starts the example (mvn -B test -Pexample): the server stand-in in-process, the game Activity,
 * a tap on each of its buttons as a player would, and the platform adapter's jobs. Robolectric plays
 * the Android host; what the SDK hands back is printed by GameActivity and below ("[example] ...").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private Activity current;
    private static volatile String adapterToken;

    @Test
    public void run() throws Exception {
        GyyxServer server = GyyxServer.start(0);
        server.store.appKeys.put("1001", "testkey");
        server.store.clientKeys.put("2002", "clientkey");
        server.store.setConfig("1001", "realNameType", "0");
        System.setProperty("gyyx.server", server.baseUrl());
        System.out.println("[example] server stand-in at " + server.baseUrl());

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(1500);

        // 登录：登录首页 → 手机号 + 短信验证码（验证码由服务器替身打印并保存）
        String phone = "13800138000";
        tap(game, "login");
        open(game);
        idle(1500);
        EditText phoneField = ((cn.mividor.gyyxsdk.view.widget.GyEditSpinner) find(current, "edit_sp_account")).getmEditText();
        phoneField.setText(phone);
        View smsField = find(current, "et_sms_code");
        find(smsField, "gy_btn_check_code").performClick();
        idle(1500);
        ((EditText) find(smsField, "gy_et_edittext")).setText(SmsRoutes.lastCode(server.store, phone, "GYSDKSmsLogin"));
        click("btn_login");
        idle(2500);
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

        // 权限：同意
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        tap(game, "permission");
        open(game);
        idle(500);

        tap(game, "exit");
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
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

        runAdapter(game);
        server.stop();
    }

    /** The adapter maker's part: each job of GyyxSdkBaseAdapter as a game reaches it through a platform adapter. */
    private void runAdapter(Activity game) throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("gyyx.client_id", 2002);
        meta.putString("gyyx.client_key", "clientkey");
        meta.putString("gyyx.platform_id", "10");
        meta.putString("gyyx.method_list", "{\"login\":true,\"pay\":true}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        final ExampleAdapter adapter = new ExampleAdapter(game);
        GyyxConfigParameters config = ExampleAdapter.mConfig;
        adapter.setExtendListener("logout", adapterPrinter("adapter logout listener"));
        adapter.initInitBefore();
        adapter.initGYApp(config, game, adapterPrinter("adapter init (start log)"));
        adapter.startPushGYApp();
        adapter.startReinforceGYApp();
        adapter.initLoginBefore();
        adapter.loginGYApp(config, adapterPrinter("adapter login"), game);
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
        adapter.rechargeGYApp(config, "order" + System.currentTimeMillis(), 6.0, 2, "gold", "元宝",
                param, game, adapterPrinter("adapter recharge"));
        idle(2000);
        System.out.println("[example] adapter hasMethods(login, pay, share, exit): "
                + java.util.Arrays.toString(adapter.hasMethods(config, new String[]{"login", "pay", "share", "exit"})));
        adapter.checkApkUpdate(game, "1.0.0", adapterPrinter("adapter update check"));
        idle(1500);
        adapter.getGyyxLifeFingerprint(adapterPrinter("adapter fingerprint"));
        idle(1500);
        adapter.shareGYApp(config, adapterPrinter("adapter share"),
                new ShareBean(ShareBean.ShareType.TEXT, "来玩吧", null, null), game);
        idle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(RHelper.getIdResIDByName(game, "btn_wx_session")).performClick();
        Bundle crash = new Bundle();
        crash.putString("stack_trace", "java.lang.IllegalStateException: example");
        crash.putString("exception_time", String.valueOf(System.currentTimeMillis() / 1000));
        adapter.handleCrashLog(crash);
        idle(1000);
        System.out.println("[example] adapter crash report sent");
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
        tap(game, game.getWindow().getDecorView().findViewWithTag(tag));
    }

    private static void tap(Activity game, View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(Object root, String id) {
        int res = RHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), id);
        return root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res);
    }

    /** Builds the Activity that the given one started, if any. */
    private boolean open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[example] screen " + type.getSimpleName());
            current = Robolectric.buildActivity(type, intent).setup().get();
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Follows the screens the SDK opens next until none is opened. */
    private void follow() throws InterruptedException {
        while (current != null && open(current)) {
            idle(1500);
        }
    }

    private void click(String id) {
        View v = find(current, id);
        if (v != null) {
            v.performClick();
        }
    }

    private static boolean clickText(View v, String text) {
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
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
