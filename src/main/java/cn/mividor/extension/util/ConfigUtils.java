/*
 * Builds a GyyxConfigParameters from the host app's manifest meta-data and caches the latest
 * result in a static field. refineConfigMsg must run before current() returns anything other than
 * null. Each call reads the manifest again and replaces the cached object.
 */
package cn.mividor.extension.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.mividor.extension.common.GyyxConfigParameters;

/**
 * 从宿主应用 AndroidManifest 的 meta-data 读取适配器配置：
 * gyyx.client_id, gyyx.client_key, gyyx.app_id, gyyx.platform_id, gyyx.extend_id,
 * gyyx.method_list（JSON 对象，默认 {}）, gyyx.wx_app_id, gyyx.old_sdk（默认 false）。
 */
public class ConfigUtils {
    /**
     * Declared volatile so that a config built on one thread is seen by other threads calling
     * current().
     */
    private static volatile GyyxConfigParameters current;

    private ConfigUtils() {
    }

    public static GyyxConfigParameters refineConfigMsg(Context context) {
        Bundle meta = null;
        try {
            // If the package lookup fails or there is no meta-data, every field falls back to its
            // default instead of failing.
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("ConfigUtils refineConfigMsg: " + e);
        }
        if (meta == null) {
            meta = new Bundle();
        }
        // The constructor is positional, so the order of these arguments decides which field each
        // key fills.
        current = new GyyxConfigParameters(value(meta, "gyyx.client_id", ""), value(meta, "gyyx.client_key", ""),
                value(meta, "gyyx.app_id", ""), value(meta, "gyyx.platform_id", ""), value(meta, "gyyx.extend_id", ""),
                value(meta, "gyyx.method_list", "{}"), value(meta, "gyyx.wx_app_id", ""),
                Boolean.parseBoolean(value(meta, "gyyx.old_sdk", "false")));
        return current;
    }

    /** 最近一次读取的配置（未读取时为 null） */
    static GyyxConfigParameters current() {
        return current;
    }

    // 数字形式的 meta-data 在 Bundle 中是 Integer，统一转成字符串
    private static String value(Bundle meta, String key, String def) {
        Object v = meta.get(key);
        // Any other type becomes its string form. For example, a Boolean true for gyyx.old_sdk
        // becomes "true", which parseBoolean still accepts.
        return v == null ? def : String.valueOf(v);
    }
}
