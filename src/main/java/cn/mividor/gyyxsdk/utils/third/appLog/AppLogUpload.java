/*
 * Takes analytics events from the SDK (init, single events, registration and purchases) and only
 * writes each one as an info line through LogUtil; nothing is sent anywhere.
 */
package cn.mividor.gyyxsdk.utils.third.appLog;

import android.app.Activity;

import cn.mividor.gyyxsdk.utils.LogUtil;

/**
 * 替身：这里没有可用的第三方统计（AppLog）SDK，本类只把收到的事件写进日志，不上传任何数据。
 */
public class AppLogUpload {

    public static void initAppLog(Activity activity, Activity mainActivity) {
        // Only the first activity's class name is logged, and a null activity prints as the text
        // null.
        LogUtil.i("AppLog(stand-in) init: " + (activity == null ? "null" : activity.getClass().getName()));
    }

    public static void onEvent(String eventName) {
        LogUtil.i("AppLog(stand-in) event: " + eventName);
    }

    public static void onEventRegister(String loginJson) {
        LogUtil.i("AppLog(stand-in) register: " + loginJson);
    }

    public static void onEventPurchase(String payType, String goodsName, String orderId, int goodsNum,
                                       String payChannel, boolean isSuccess, int amountYuan) {
        // All purchase fields, including the success flag and amountYuan, are joined with commas
        // into one log line.
        LogUtil.i("AppLog(stand-in) purchase: " + payType + ", " + goodsName + ", " + orderId + ", " + goodsNum
                + ", " + payChannel + ", " + isSuccess + ", " + amountYuan);
    }
}
