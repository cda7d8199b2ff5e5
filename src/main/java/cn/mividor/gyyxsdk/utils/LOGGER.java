/*
 * Logs a throwable as a warning with its stack trace and swallows any failure, so a call here
 * never throws.
 */
package cn.mividor.gyyxsdk.utils;

import android.util.Log;

/**
 * 异常日志，自身从不抛出异常
 */
public class LOGGER {
    private static final String TAG = "GyyxSdk";

    public static void info(Throwable t) {
        try {
            Log.w(TAG, String.valueOf(t), t);
        } catch (Throwable ignored) {
            // 日志失败不影响业务
        }
    }
}
