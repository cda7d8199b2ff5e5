/*
 * Turns request parameters into text in two ways from the same map: a raw form used as signing
 * input and a URL-encoded form sent with the request. Both copy the map into a TreeMap first, so
 * keys come out in natural String order whatever map the caller used. This keeps the signed text
 * and the sent text in the same key order.
 */
package cn.mividor.gyyxsdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class UrlHelper {

    /**
     * 待签名串：按 key 升序，k=v 以 & 连接，值不编码，null 写成 ""
     */
    public static String signString(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        // Natural order compares UTF-16 code units, so uppercase keys sort before lowercase ones
        // (Z before a). A null key makes the TreeMap copy throw NullPointerException, and an empty
        // map gives an empty string.
        for (Map.Entry<String, String> entry : new TreeMap<>(param).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 请求串：按 key 升序，值 UTF-8 URL 编码，null 写成 ""
     */
    public static String encodeQueryString(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(param).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // URLEncoder writes a space as + and reserved characters as %XX; keys are appended
                // without encoding. UTF-8 is always supported, so the catch would only log and
                // then append the raw value.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.info(e);
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
