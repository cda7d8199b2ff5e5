/*
 * Reads string and boolean fields from server JSON responses with org.json, either at the top
 * level or inside the "data" object. Every getter goes through parse, which returns null for null,
 * empty or unparseable input, so getters fall back to "" or false. Fields that may sit in either
 * place use getFromDataOrTop, which prefers data.key and falls back to the top level.
 */
package cn.mividor.gyyxsdk.utils;

import org.json.JSONObject;

/**
 * JSON 读取：…ByJson 读顶层字段，…FromData 读 data 里的字段。
 * 取值按 optString 的规则（缺失为 ""，布尔为 "true"/"false"，对象/数组为其 JSON 文本，JSON null 为 "null"）。
 * 任何输入（null、""、非 JSON）都不抛异常，返回默认值。
 */
public class JsonUtil {

    private static JSONObject parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // A JSON array or plain text such as "[1]" or "ok" fails here and is caught, giving
            // null.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringByJson(String json, String key) {
        JSONObject object = parse(json);
        return object == null ? "" : object.optString(key);
    }

    public static String getValueFromData(String json, String key) {
        JSONObject object = parse(json);
        if (object == null) {
            return "";
        }
        // optJSONObject is null when data is missing or not an object, so {"data":"true"} yields
        // "" here; getStringByJson reads such a value instead.
        JSONObject data = object.optJSONObject("data");
        return data == null ? "" : data.optString(key);
    }

    /**
     * 先读 data.key，没有再读顶层 key
     */
    private static String getFromDataOrTop(String json, String key) {
        String value = getValueFromData(json, key);
        // An empty data value counts as absent, e.g. {"data":{"orderNo":""},"orderNo":"A1"}
        // returns "A1".
        return value.length() > 0 ? value : getStringByJson(json, key);
    }

    public static boolean getBooleanByJson(String json, String key) {
        JSONObject object = parse(json);
        // optBoolean gives false for a missing field and also accepts the string "true".
        return object != null && object.optBoolean(key);
    }

    public static String getMessageByJson(String json) {
        return getStringByJson(json, "message");
    }

    public static String getIsSuccessByJson(String json) {
        return getStringByJson(json, "isSuccess");
    }

    /**
     * 顶层 data：实名开关的类型码，或 token 校验的数组文本
     */
    public static String getRealNameCheckTypeByJson(String json) {
        // Returns top-level data as text; when data is an array, its JSON text is returned.
        return getStringByJson(json, "data");
    }

    public static String getRealNameCheckLoginTypeByJson(String json) {
        return getStringByJson(json, "loginType");
    }

    // ---- 登录返回（顶层） ----

    public static String getIDTypeByJson(String json) {
        return getStringByJson(json, "loginType");
    }

    public static boolean getIsRegisterByJson(String json) {
        return getBooleanByJson(json, "isRegister");
    }

    public static String getTokenByJson(String json) {
        return getStringByJson(json, "token");
    }

    public static String getAccountMaskByJson(String json) {
        return getStringByJson(json, "accountMask");
    }

    public static String getPhoneMaskByJson(String json) {
        return getStringByJson(json, "phoneMask");
    }

    public static String getBindPhoneTypeByJson(String json) {
        return getStringByJson(json, "bindPhoneType");
    }

    public static String getUserMaskByJson(String json) {
        return getStringByJson(json, "maskUserId");
    }

    // ---- 实名返回（data） ----

    public static String getTokenFromData(String json) {
        return getValueFromData(json, "token");
    }

    public static String getMaskUserIdFromData(String json) {
        return getValueFromData(json, "maskUserId");
    }

    public static String getLoginTypeFromData(String json) {
        return getValueFromData(json, "loginType");
    }

    public static String getPhoneMaskFromData(String json) {
        return getValueFromData(json, "phoneMask");
    }

    public static String getAccountMaskFromData(String json) {
        return getValueFromData(json, "accountMask");
    }

    public static String getTrueAccount(String json) {
        return getFromDataOrTop(json, "account");
    }

    public static String getPassword(String json) {
        return getFromDataOrTop(json, "password");
    }

    // ---- 订单返回 ----

    public static String getGyOrderNo(String json) {
        // Reads the same field, with the same lookup, as getOrderNo.
        return getFromDataOrTop(json, "orderNo");
    }

    public static String getCallBackUrl(String json) {
        return getFromDataOrTop(json, "callBackUrl");
    }

    public static String getOrderNo(String json) {
        return getFromDataOrTop(json, "orderNo");
    }

    public static String getPayType(String json) {
        return getFromDataOrTop(json, "payType");
    }

    public static String getAppId(String json) {
        return getFromDataOrTop(json, "appid");
    }

    public static String getPartnerId(String json) {
        return getFromDataOrTop(json, "partnerid");
    }

    public static String getPrePayId(String json) {
        return getFromDataOrTop(json, "prepayid");
    }

    public static String getPackage(String json) {
        return getFromDataOrTop(json, "package");
    }

    public static String getNonceStr(String json) {
        return getFromDataOrTop(json, "noncestr");
    }

    public static String getTimestamp(String json) {
        return getFromDataOrTop(json, "timestamp");
    }

    /**
     * H5 模式下为支付页地址
     */
    public static String getSign(String json) {
        // Read with the same data-then-top lookup as the other order fields.
        return getFromDataOrTop(json, "sign");
    }
}
