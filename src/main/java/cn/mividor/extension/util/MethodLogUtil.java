/*
 * Keeps an in-memory list of SDK method names in call order and logs the whole list after each
 * addition. init starts a fresh list, so calling it again drops earlier entries. Calls made before
 * the first init are ignored.
 */
package cn.mividor.extension.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地方法日志：init 之后按顺序记下游戏调用的 SDK 方法，每次记录时输出整个序列。
 */
public class MethodLogUtil {
    private static final String TAG = "GyyxMethodLog";
    /**
     * Null until init runs. It is only touched inside the synchronized init and add, which share
     * the class lock.
     */
    private static List<String> calls;

    private MethodLogUtil() {
    }

    public static synchronized void init(Context context, String configText) {
        calls = new ArrayList<String>();
        // A null context logs an empty package name instead of failing.
        Log.i(TAG, "init " + (context == null ? "" : context.getPackageName()) + " " + configText);
        add("init");
    }

    public static void login() {
        add("login");
    }

    public static void recharge() {
        add("recharge");
    }

    public static void share() {
        add("share");
    }

    public static void postEnterGameLog() {
        add("postEnterGameLog");
    }

    public static void postUserLevelUpGameLog() {
        add("postUserLevelUpGameLog");
    }

    public static void logout() {
        add("logout");
    }

    public static void exit(boolean exitGame) {
        // The flag becomes part of the entry, for example exit(true).
        add("exit(" + exitGame + ")");
    }

    public static void newIntent() {
        add("newIntent");
    }

    public static void activityResult() {
        add("activityResult");
    }

    public static void showUserCenter() {
        add("showUserCenter");
    }

    // init 之前的调用不记录
    private static synchronized void add(String name) {
        if (calls == null) {
            return;
        }
        calls.add(name);
        // The list has no size limit and is printed in full each time, so each log line grows with
        // every call.
        Log.i(TAG, calls.toString());
    }
}
