/*
 * Collects device identifiers for crash reports; each getter catches every exception and falls
 * back to "", so callers never get null or a throw.
 */
package cn.mividor.extension.util.crasheporter;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/**
 * 设备信息；取不到时返回 ""。
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    /** 已安装应用的 versionCode */
    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddr(Context context) {
        try {
            // Only the interface named wlan0 is read; a device without it, or one that withholds
            // its hardware address, yields "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // b & 0xff makes each signed byte non-negative before formatting, so -1 prints as
                // "ff"; six bytes give a string such as "0a:1b:2c:3d:4e:5f".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 需要 READ_PHONE_STATE；Android 10 起普通应用取不到，返回 "" */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null id, as returned when the device has no telephony id, becomes "" like the
            // failure paths.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
