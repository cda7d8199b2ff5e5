/*
 * Maps internal snake_case field names to the form the configured SDK generation expects.
 */
package cn.mividor.extension.util;

/**
 * 请求字段名：老版本 SDK 用下划线形式（user_id），新版本用驼峰形式（userId）。
 * sign / sign_type 两代相同（服务端按这两个名字排除签名字段）。
 */
public class ChangeParamUtil {
    private ChangeParamUtil() {
    }

    public static String getValue(String name) {
        // The old SDK returns every name unchanged, and sign_type stays snake_case in both
        // generations.
        if (VersionUtil.isOldSDK() || "sign_type".equals(name)) {
            return name;
        }
        // Each underscore is dropped and the next character is upper-cased, so md5_extend_id
        // becomes md5ExtendId. A trailing underscore simply disappears.
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** 发送 appUnifyID 的字段名 */
    public static String getNotifyUrlKey() {
        return getValue("notify_url");
    }

    /** 下单失败时错误信息所在的字段名 */
    public static String getErrorMsgKey() {
        return VersionUtil.isOldSDK() ? "message" : "subMsg";
    }
}
