package cn.mividor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.mividor.extension.common.GyyxListener;
import cn.mividor.gyyxsdk.utils.RHelper;
import stub.server.GyyxServer;

/**
 * Starts the example (mvn -B test -Pexample): the server stand-in in-process, the game Activity,
 * a tap on each of its buttons as a player would, and the platform adapter's jobs. Robolectric plays
 * the Android host; what the SDK hands back is printed by GameActivity and below ("[example] ...").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private Activity current;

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

        // 登录：登录首页 → 游客登录
        tap(game, "login");
        open(game);
        idle(1500);
        click("tv_visitor_login");
        idle(2500);
        follow();

        tap(game, "enter");
        tap(game, "levelup");
        idle(1000);

        // 充值：实名检查 → 充值页 → 支付宝（此处无支付宝应用，答未支付）
        tap(game, "recharge");
        open(game);
        idle(1500);
        follow();
        click("btn_recharge");
        idle(3000);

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

        runAdapter(game);
        server.stop();
    }

    /** The adapter maker's part: token upload and a pay order through GyyxSdkBaseAdapter. */
    private void runAdapter(Activity game) throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("gyyx.client_id", 2002);
        meta.putString("gyyx.client_key", "clientkey");
        meta.putString("gyyx.platform_id", "10");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ExampleAdapter adapter = new ExampleAdapter(game);
        adapter.loginGYApp(ExampleAdapter.mConfig, adapterPrinter("adapter login"), game);
        idle(2000);
        HashMap<String, String> param = new HashMap<>();
        param.put("serverFlag", "s1");
        adapter.rechargeGYApp(ExampleAdapter.mConfig, "order" + System.currentTimeMillis(), 6.0, 2, "gold", "元宝",
                param, game, adapterPrinter("adapter recharge"));
        idle(2000);
    }

    private static GyyxListener adapterPrinter(final String name) {
        return new GyyxListener() {
            public void onComplete(Bundle b) {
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
        game.getWindow().getDecorView().findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper();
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
        View v = current.findViewById(RHelper.getIdResIDByName(current, id));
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
