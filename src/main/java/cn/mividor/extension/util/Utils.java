/*
 * Builds request strings and performs HTTP calls. Parameter maps become key-sorted k=v&k=v text,
 * raw for signing via signString or URL-encoded via encodeQueryString, and go out through
 * gyyxApiRequest as a query or gyyxApiBodyRequest as a form body. Both funnel into request, which
 * opens the connection through open (where the gyyx.server override applies), writes any body and
 * reads the reply into a RestResult; download shares open and copy.
 */
package cn.mividor.extension.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import cn.mividor.extension.common.GyyxConfigParameters;

/**
 * 请求工具：签名串、查询串与 HTTP 请求。
 * 设置了系统属性 gyyx.server（如 http://127.0.0.1:8765）时，请求地址的协议和主机换成它的值，路径和查询串不变。
 */
public class Utils {
    public static final String SIGN_TYPE = "MD5";
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /** 为 true 时 hasMethods 逐个上报查询结果 */
    public static boolean isUploadGameCallSdkFlag = false;

    private Utils() {
    }

    /** 取 map 中的值的字符串形式；map 为 null 或没有该键时返回 "" */
    public static String getItem(Map map, String key) {
        // Example: {"n": 5} with key "n" gives "5"; a missing key, a null value or a null map all
        // give "".
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** 当前配置带有扩展 id 的平台，请求需携带 md5_extend_id */
    public static boolean isNeedExtendId(String platformIdMd5) {
        GyyxConfigParameters config = ConfigUtils.current();
        // With no loaded configuration this is false, so no extend id is required.
        return config != null && config.getPlatformIdMd5().equals(platformIdMd5)
                && !TextUtils.isEmpty(config.getExtendId());
    }

    /** 应用签名证书（取不到时为空数组） */
    public static byte[] getKeystore(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signing certificate is returned; a package with several signers
            // yields just that one.
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toByteArray();
            }
        } catch (Exception e) {
            LogUtil.e("Utils getKeystore: " + e);
        }
        // Reached both after an exception and when no signatures exist, so callers always get a
        // non-null array.
        return new byte[0];
    }

    public static String sign(String text, String key, String charset) {
        return MD5.sign(text, key, charset);
    }

    /** 按键升序的 k=v&k=v，值不编码，null 写成 "" */
    public static String signString(Map<String, String> frame) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys in natural String order whatever the input map's
        // order, so the signed text is stable; e.g. {b:"2", a:null} gives "a=&b=2".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(frame).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    /** 按键升序的 k=v&k=v，值按 UTF-8 URL 编码，null 写成 "" */
    public static String encodeQueryString(Map<String, String> frame) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : new TreeMap<String, String>(frame).entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** 参数放在查询串中发送 */
    public static RestResult gyyxApiRequest(String method, String url, String query) {
        // The query follows a single '?', e.g. url "/a" with "k=v" gives "/a?k=v"; an empty query
        // leaves a trailing '?'.
        return request(method, url + "?" + query, null);
    }

    /** 参数作为 application/x-www-form-urlencoded 请求体发送 */
    public static RestResult gyyxApiBodyRequest(String method, String url, String body) {
        return request(method, url, body);
    }

    /** 下载文件到 target，成功返回 true */
    public static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = open("GET", url);
            // Any status other than 200 returns false before the target file is created or
            // touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("Utils download 状态码：" + connection.getResponseCode());
                return false;
            }
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            // The finally closes both streams even when copy fails midway; a partial file can then
            // remain at target.
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("Utils download: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 异常时状态码记为 401、content 为 null，从不返回 null */
    private static RestResult request(String method, String url, String body) {
        RestResult result = new RestResult();
        HttpURLConnection connection = null;
        try {
            connection = open(method, url);
            // The form content type is sent even with no body, as with the query-only calls from
            // gyyxApiRequest.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Fixed-length mode sends the UTF-8 byte count, not the character count, as
                // Content-Length and streams the body without buffering it.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = connection.getResponseCode();
            result.setStatusCode(code);
            // A non-200 reply is read from the error stream, which can be null when the server
            // sent no body; content then stays null.
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                copy(in, buffer);
                in.close();
                result.setContent(buffer.toString("UTF-8"));
            }
            LogUtil.d("状态码：" + code + " 接收返回：" + result.getContent());
        } catch (Exception e) {
            LogUtil.e("Utils request " + url + ": " + e);
            // Any exception, such as a timeout after 30 seconds or a malformed url, is reported as
            // status 401; content is null unless the body had already been read.
            result.setStatusCode(401);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static HttpURLConnection open(String method, String url) throws IOException {
        String server = System.getProperty("gyyx.server");
        if (!TextUtils.isEmpty(server)) {
            // Only the prefix of scheme, host and optional port up to the first '/', '?' or '#' is
            // swapped; server is a replacement string, so '$' or '\' in it are special.
            url = url.replaceFirst("^https?://[^/?#]+", server);
        }
        LogUtil.i("网络请求：" + method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Build", Build.MODEL);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
