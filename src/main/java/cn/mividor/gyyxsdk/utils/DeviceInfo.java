/*
 * Collects device, OS, app, screen, storage and carrier details from Android `Build` constants and
 * system services, each through its own static call with no state kept in the class. The methods
 * that read user-tied identifiers (MAC, Android ID, IMEI, SIM operator) first check
 * `GyConstants.isAgreeAcceptTerms`. When that check is false they return a placeholder ("" or
 * "-1") without touching the system service. `initAndroidId` is the only method that writes state
 * elsewhere, and it stores its result in `GameParamManager`.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;

import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;

public class DeviceInfo {
    /**
     * Private so the class is used only through its static methods.
     */
    private DeviceInfo() {
    }

    /**
     *获得设备高度
     *
     * @param activity
     */
    public static int getDeviceHeight(Activity activity) {
        // The size follows the current orientation, so width and height swap when the device
        // rotates.
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获得设备宽度
     *
     * @param activity
     */
    public static int getDeviceWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static String getMacAddr(Context context) {
        // Without consent, returns "" before `WifiManager` is reached.
        if(!GyConstants.isAgreeAcceptTerms(context)){
            return "";
        }

        String macSerial = "";
        // Takes the service from the application context so the `WifiManager` is not bound to a
        // short-lived activity context.
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        macSerial = info.getMacAddress();

        // A null MAC from the system becomes "", so callers never receive null.
        return macSerial != null ? macSerial : "";
    }

    public static void initAndroidId(Context context){
        if(!GyConstants.isAgreeAcceptTerms(context)){
            return;
        }

        // Without consent, returns early and leaves any values already in `GameParamManager`
        // unchanged. Otherwise the same Android ID is stored as both the Android ID and the OAID,
        // so later reads of either give this value.
        String androidId = Settings.System.getString(context.getContentResolver(),"android_id");
        GameParamManager.setAndroidId(androidId);
        GameParamManager.setOaid(androidId);
    }

    /**
     * 设备生产厂商的品牌
     * 取得设备制造商
     *
     * @return 设备制造商
     */
    public static String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    /**
     * 获得设备品牌
     *
     * @return 设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 设备型号
     * 取得设备型号
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        // Strips every space, so "Pixel 7 Pro" becomes "Pixel7Pro". A null model is returned as
        // "".
        String deviceModel = Build.MODEL;
        if(!TextUtils.isEmpty(deviceModel)){
            deviceModel = deviceModel.replaceAll(" ","");
        }
        return deviceModel != null ? deviceModel : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得系统sdk版本号
     */
    public static String getOsSdkVersion() {
        // The API level as a string, such as "33". `getApiLevel` returns the same number as an
        // int.
        return Build.VERSION.SDK;
    }

    /**
     * 系统版本号
     */
    public static String getOsApiLevel() {
        return Build.VERSION.RELEASE;
    }

    /**
     * api版本，如33
     */
    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getFirmwareVersion() {
        StringBuilder buffer = new StringBuilder();

        // Joins model, fingerprint and radio with underscores. If `Build.RADIO` is null,
        // `StringBuilder` appends the text "null".
        buffer.append(Build.MODEL).append("_").append(Build.FINGERPRINT).append("_")
                .append(Build.RADIO);
        return buffer.toString();
    }

    public static String getLeosApiLevel() {
        return Build.DISPLAY;
    }

    public static String getSource(Context context) {
        StringBuilder buffer = new StringBuilder();

        // Builds "android:<package>-<versionName>", for example "android:com.example.game-1.2.0".
        // If the package lookup throws, the version part stays "unknown".
        buffer.append("android:");

        String packetName = context.getPackageName();
        buffer.append(packetName).append("-");
        String appVersion = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packetName, 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            LOGGER.info(e);
        }

        buffer.append(appVersion);

        return buffer.toString();
    }

    /**
     * you can get lauguage like zh-CN
     *
     * @param context
     */
    public static String getLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // `Locale.toString` gives forms such as "zh_CN". Every underscore is replaced, so "zh_CN"
        // becomes "zh-CN" and "en_US_POSIX" becomes "en-US-POSIX".
        String localName = configuration.locale.toString();
        return localName.replace('_', '-');
    }

    public static String getImei(Context context) {
        // Without consent, returns "-1" and the telephony service is not queried.
        if(!GyConstants.isAgreeAcceptTerms(context)){
            return "-1";
        }

        String imei = "-1";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // `getDeviceId` can throw `SecurityException` when the phone-state permission is
            // missing. That exception is swallowed and "-1" is kept, and an empty or null id is
            // also mapped to "-1".
            imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei))
                imei = "-1";
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getResolution(Activity activity) {
        StringBuilder builder = new StringBuilder();

        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Puts the larger side first so both orientations give the same text: 1080 wide by 2400
        // high gives "2400*1080". Equal sides take the else branch, which yields the same string.
        if (w > h)
            builder.append(w).append("*").append(h);
        else
            builder.append(h).append("*").append(w);

        return builder.toString();
    }

    /**
     * Does the same as `getResolution` but gets the `WindowManager` from any `Context`. It logs
     * only when height is at least width.
     */
    public static String getResolutionByContext(Context activity) {
        StringBuilder builder = new StringBuilder();
        WindowManager windowManager = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE));

        int w = windowManager.getDefaultDisplay().getWidth();
        int h = windowManager.getDefaultDisplay().getHeight();
        if (w > h) {
            builder.append(w).append("*").append(h);
        } else {
            LogUtil.e("屏幕" + h + "*" + w);
            builder.append(h).append("*").append(w);
        }

        return builder.toString();
    }

    /**
     * you can get appversion like 1.0.2
     *
     * @param context
     */
    public static String getAppVersion(Context context) {
        String version = "";

        PackageInfo info;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only `versionName` is read from the result. If the package is not found, the method
            // returns "".
            info = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.info(e);
        }
        return version;
    }

    /**
     * 获得内部存储总大小，单位GB
     */
    public static double getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // Block count times block size gives bytes, then three divisions by 1024 give GiB. For
        // example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, about 7.63.
        return ((totalBlocks * blockSize) / 1024.0) / 1024.0 / 1024.0;
    }

    public static String getOperators(Context context) {
        // Without consent, returns "" and the SIM operator is not read.
        if(!GyConstants.isAgreeAcceptTerms(context)){
            return "";
        }

        String operators = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 前面3位460是国家，紧接着后面2位00 即中国移动，01为中国联通，03为中国电信
            String simOperator = telephonyManager.getSimOperator();
            // Only a few fixed codes map to a label. A null or unlisted code, or any exception,
            // leaves the result as "".
            if (simOperator != null) {
                if ("46000".equals(simOperator) || "46002".equals(simOperator)
                        || "46007".equals(simOperator))
                    operators = "ChinaMobile";
                else if ("46001".equals(simOperator))
                    operators = "ChinaUnicom"; // 中国联通
                else if ("46003".equals(simOperator))
                    operators = "ChinaTelecom"; // 中国电信
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }
        return operators;
    }
}
