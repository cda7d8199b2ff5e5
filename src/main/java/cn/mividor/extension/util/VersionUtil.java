package cn.mividor.extension.util;

import android.content.Context;

import cn.mividor.extension.common.GyyxConfigParameters;

/**
 * SDK 版本与新/老接口的选择。
 */
public class VersionUtil {
    private static final String SDK_VERSION = "1.0.0";
    private final Context context;

    private VersionUtil(Context context) {
        this.context = context;
    }

    public static VersionUtil getInstance(Context context) {
        // Creates a new instance on every call; the object keeps the context only so showVersion
        // can log the package name.
        return new VersionUtil(context);
    }

    /** 由配置（meta-data gyyx.old_sdk，经 ConfigUtils 读取）决定，未读取配置时为新接口 */
    public static boolean isOldSDK() {
        GyyxConfigParameters config = ConfigUtils.current();
        // Reads the current configuration on every call, so the answer follows whatever
        // ConfigUtils last loaded.
        return config != null && config.isOldSdk();
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    public void showVersion() {
        LogUtil.i("extension sdk version " + SDK_VERSION + (isOldSDK() ? " (old api)" : "") + ", app "
                + context.getPackageName());
    }
}
