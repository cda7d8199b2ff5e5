/*
 * Reads and writes single string values in a named private SharedPreferences file, which is opened
 * again on each call.
 */
package cn.mividor.extension.util;

import android.content.Context;

/**
 * SharedPreferences 字符串读写；不存在的键返回 null。
 */
public class SharePrefHelper {
    private SharePrefHelper() {
    }

    public static String getStringFromSp(Context context, String spFile, String key) {
        return context.getSharedPreferences(spFile, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeStrToSp(Context context, String spFile, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, without reporting a
        // failure.
        context.getSharedPreferences(spFile, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
