/*
 * Builds a plain game screen of tagged buttons, each calling one GyyxMobile entry point, and
 * prints every SDK callback through printer(). onCreate lays out the buttons, registers the logout
 * listener, then calls init with app id "1001". The lifecycle overrides forward resume, pause and
 * destroy to the same singleton. roleLevel is shared by the enter and level-up buttons.
 */
package cn.mividor.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;

import java.util.ArrayList;

/**
 * 示例游戏界面：创建时初始化 SDK，按钮调用登录、充值、进入游戏/升级日志、登出、退出、权限申请。
 * 每个回调打印一行 "[example] ..."。按钮的 tag 即其动作名（login、recharge、enter、levelup、logout、exit、permission）。
 */
public class GameActivity extends Activity {

    /**
     * Starts at 1, and only the level-up button raises it, before sending. Enter-game logs send
     * its current value, so the sequence enter, levelup, enter sends 1, 2, 2.
     */
    private int roleLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The tag is how ExampleRun finds each button, so changing one breaks tap(game, tag).
        addButton(root, "login", "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GyyxMobile.getInstance().login(printer("login"), GameActivity.this);
            }
        });
        addButton(root, "recharge", "充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle info = new Bundle();
                // The order id uses the current time in milliseconds, so each tap gets a new one.
                info.putString("PAY_ORDER", "order" + System.currentTimeMillis());
                info.putString("PAY_USER_ID", "user1");
                info.putString("PAY_NOTICE_URL", "http://game.example/notify");
                info.putDouble("PAY_SINGLE_PRICE", 6.0);
                info.putString("PAY_SERVER_FLAG", "s1");
                info.putString("PAY_ITEM_NAME", "元宝");
                info.putInt("PAY_NUM", 1);
                GyyxMobile.getInstance().recharge(info, printer("recharge"), GameActivity.this);
            }
        });
        addButton(root, "enter", "进入游戏日志", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is sent as a String here, while the level-up call takes the int.
                GyyxMobile.getInstance().postUserEnterGameLog("1001", "s1", "role1", "勇者", String.valueOf(roleLevel));
                System.out.println("[example] enter-game log sent");
            }
        });
        addButton(root, "levelup", "升级日志", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments before the call, so the first level-up reports level 2.
                roleLevel++;
                GyyxMobile.getInstance().postUserLevelUpGameLog(roleLevel, GameActivity.this, true);
                System.out.println("[example] level-up log sent, level " + roleLevel);
            }
        });
        addButton(root, "logout", "登出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GyyxMobile.getInstance().logout(printer("logout"), GameActivity.this);
            }
        });
        addButton(root, "exit", "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GyyxMobile.getInstance().exit(GameActivity.this, printer("exit"));
            }
        });
        addButton(root, "permission", "申请权限", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add("android.permission.CAMERA");
                GyyxMobile.getInstance().applyPermissionForGame(permissions, GameActivity.this);
                System.out.println("[example] permission request started");
            }
        });
        setContentView(root);

        GyyxMobile.getInstance().setLogoutListener(printer("logout listener"));
        GyyxMobile.getInstance().init("1001", "testkey", "example", "1.0.0", "landscape", this, printer("init"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super, so the SDK follows the Activity's lifecycle.
        GyyxMobile.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GyyxMobile.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GyyxMobile.getInstance().destroy();
    }

    /**
     * Buttons are appended in call order, so the screen lists them top to bottom as they were
     * added.
     */
    private void addButton(LinearLayout root, String tag, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /** 把回调打印出来 */
    static GyyxListener printer(final String name) {
        // Static so that ExampleRun can make listeners with the same output format; name only
        // labels the printed line.
        return new GyyxListener() {
            @Override
            public void onException(Exception e) {
                System.out.println("[example] " + name + " onException: " + e);
            }

            @Override
            public void onError(GyyxError error) {
                System.out.println("[example] " + name + " onError: " + describe(error));
            }

            @Override
            public void onComplete(Bundle values) {
                System.out.println("[example] " + name + " onComplete: " + describe(values));
            }

            @Override
            public void onCancel() {
                System.out.println("[example] " + name + " onCancel");
            }
        };
    }

    private static String describe(Bundle values) {
        // A null Bundle prints as "null", and an empty one as "{}".
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : values.keySet()) {
            // The separator goes in only once something follows "{": a Bundle with a=1 and b=2
            // prints {a=1, b=2}, in the Bundle's key order.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(values.get(key));
        }
        return sb.append('}').toString();
    }

    private static String describe(GyyxError error) {
        // Only the error's getError() value is printed, through String.valueOf.
        return error == null ? "null" : String.valueOf(error.getError());
    }
}
