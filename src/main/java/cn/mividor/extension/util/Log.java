/*
 * Forwards to android.util.Log. String.valueOf turns a null message into the text "null" before
 * logging.
 */
package cn.mividor.extension.util;

/**
 * android.util.Log 的简单封装。
 */
public class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
