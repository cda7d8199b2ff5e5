/*
 * Central helper for logging, building common request fields, signing requests and reporting game
 * calls to the server. Callers build a frame of their own fields, add getGYInformation, then add
 * getSignInformation computed over that combined frame, and pass the result to
 * Utils.gyyxApiRequest. Adding the common fields before signing is what makes the signature cover
 * them. The upload methods all funnel into uploadCallInfo, which does the same on a new thread and
 * skips the report when there is no config or no URL.
 */
package cn.mividor.extension.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.util.crasheporter.DeviceInfo;

/**
 * 日志、公共请求字段、签名，以及"游戏调用了哪些 SDK 方法"的上报（UrlEnum.CHECK_GAME_CALL_INFO）。
 */
public class LogUtil {
    private static final String TAG = "GyyxExtension";

    private LogUtil() {
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    /**
     * Unlike e and i, there is no tagged overload, so debug lines always use TAG.
     */
    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    /** 设备标识：mac_address, imei */
    public static Map<String, String> getDeviceIDInformation(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // Values come from DeviceInfo. Keys go through ChangeParamUtil, so mac_address becomes
        // macAddress on the new SDK.
        map.put(ChangeParamUtil.getValue("mac_address"), DeviceInfo.getMacAddr(context));
        map.put(ChangeParamUtil.getValue("imei"), DeviceInfo.getImei(context));
        return map;
    }

    /** 设备信息：os_type, os_version, device_model */
    public static Map<String, String> getDeciceInformation(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // os_type is fixed to android, while version and model come from Build.
        map.put(ChangeParamUtil.getValue("os_type"), "android");
        map.put(ChangeParamUtil.getValue("os_version"), Build.VERSION.RELEASE);
        map.put(ChangeParamUtil.getValue("device_model"), Build.MODEL);
        return map;
    }

    /** 配置与 SDK 信息：client_id, i, md5_extend_id（平台需要时）, timestamp（秒）, sdk_version */
    public static Map<String, String> getGYInformation(Context context, GyyxConfigParameters config) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(ChangeParamUtil.getValue("client_id"), config.getClientId());
        map.put(ChangeParamUtil.getValue("i"), config.getPlatformIdMd5());
        // Added only when Utils.isNeedExtendId accepts the platform hash. The value is the extend
        // id from config.
        if (Utils.isNeedExtendId(config.getPlatformIdMd5())) {
            map.put(ChangeParamUtil.getValue("md5_extend_id"), config.getExtendId());
        }
        // Seconds, not millis; for example, 1234567 ms gives 1234.
        map.put(ChangeParamUtil.getValue("timestamp"), String.valueOf(System.currentTimeMillis() / 1000));
        map.put(ChangeParamUtil.getValue("sdk_version"), VersionUtil.getVersion());
        return map;
    }

    /**
     * sign = MD5(路径 + "?" + signString(frame) + clientKey)，另加 sign_type。
     * signPrefix 若是完整地址（如 uploadPayOrderToken 传入的 url），只取其路径部分参与签名。
     */
    public static Map<String, String> getSignInformation(String clientKey, String signPrefix, HashMap<String, String> frame) {
        String prefix = signPrefix.replaceFirst("^https?://[^/?#]+", "");
        Map<String, String> map = new HashMap<String, String>();
        // Signs the frame as it stands, so fields added after this call are not covered.
        map.put(ChangeParamUtil.getValue("sign"), Utils.sign(prefix + Utils.signString(frame), clientKey, "UTF-8"));
        map.put(ChangeParamUtil.getValue("sign_type"), Utils.SIGN_TYPE);
        return map;
    }

    /** 按 url 对应的 UrlEnum 的请求方式发送（找不到时 POST），参数在查询串中 */
    public static RestResult sendHttp(String url, HashMap<String, String> frame) {
        // A null url, or one that matches no UrlEnum entry, is sent as POST.
        String method = "POST";
        for (UrlEnum u : UrlEnum.values()) {
            if (url != null && url.equals(u.getUrl())) {
                method = u.getRequestType();
                break;
            }
        }
        // The frame is sent as given; unlike uploadCallInfo, nothing common or signed is added
        // here.
        return Utils.gyyxApiRequest(method, url, Utils.encodeQueryString(frame));
    }

    public static void uploadGameCallOtherInfo(GyyxConfigParameters config, Context context, String methodName) {
        // Other calls report an empty info object.
        uploadCallInfo(config, context, methodName, new JSONObject());
    }

    public static void uploadGameCallRechargeInfo(GyyxConfigParameters config, Context context, String playOrderId,
                                                  String productID, double price, int productCount, String productDescribe,
                                                  String appUnifyID, Map productParam) {
        try {
            // put throws for a NaN or infinite price; the catch below drops the report instead of
            // crashing. A null productParam is left out, because put with null removes the key.
            JSONObject info = new JSONObject().put("playOrderId", playOrderId).put("productID", productID)
                    .put("price", price).put("productCount", productCount).put("productDescribe", productDescribe)
                    .put("appUnifyID", appUnifyID)
                    .put("productParam", productParam == null ? null : new JSONObject(productParam));
            uploadCallInfo(config, context, "recharge", info);
        } catch (Exception e) {
            e("LogUtil uploadGameCallRechargeInfo: " + e);
        }
    }

    /** type: roleEnter / roleCreate / levelUp */
    public static void uploadGameRoleInfo(GyyxConfigParameters config, Context context, String type, Map<String, String> data) {
        // A null data map reports an empty object.
        uploadCallInfo(config, context, type, data == null ? new JSONObject() : new JSONObject(data));
    }

    public static void uploadGameCallCheckHasMethodInfo(GyyxConfigParameters config, Context context, String methodName,
                                                        boolean has) {
        try {
            // Reports under the name hasMethods, with the method name and whether the game has it.
            uploadCallInfo(config, context, "hasMethods", new JSONObject().put("method", methodName).put("has", has));
        } catch (Exception e) {
            e("LogUtil uploadGameCallCheckHasMethodInfo: " + e);
        }
    }

    /** stage: applicationAttachBaseContext / applicationOnCreate */
    public static void uploadApplicationInfo(GyyxConfigParameters config, Context context, String stage) {
        uploadCallInfo(config, context, stage, new JSONObject());
    }

    /** 在新线程上发送；没有配置或老版本 SDK（该接口无地址）时不上报 */
    private static void uploadCallInfo(final GyyxConfigParameters config, final Context context, String functionName,
                                       JSONObject info) {
        final String url = UrlEnum.CHECK_GAME_CALL_INFO.getUrl();
        // Returns before any thread is created when the config or the URL is null.
        if (config == null || url == null) {
            d("LogUtil 不上报 " + functionName);
            return;
        }
        final HashMap<String, String> frame = new HashMap<String, String>();
        // These two keys keep fixed camelCase names, unlike the ChangeParamUtil fields added
        // later.
        frame.put("functionName", functionName);
        frame.put("functionInfo", info.toString());
        final String uri = UrlEnum.CHECK_GAME_CALL_INFO.getUri();
        final String method = UrlEnum.CHECK_GAME_CALL_INFO.getRequestType();
        // The timestamp and sign are computed on the worker thread, so they match send time. The
        // request result is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                frame.putAll(getGYInformation(context, config));
                frame.putAll(getSignInformation(config.getClientKey(), uri + "?", frame));
                Utils.gyyxApiRequest(method, url, Utils.encodeQueryString(frame));
            }
        }).start();
    }
}
