/*
 * Reads an input stream fully into memory and decodes it as UTF-8, closing the stream in every
 * case.
 */
package cn.mividor.gyyxsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * 按 UTF-8 读出整个流；流为 null 时返回 null（getErrorStream() 可能为 null）
     */
    public static String convertStreamToString(InputStream is) {
        // Null in gives null out; an empty stream gives an empty string.
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            // Reads in 4 KB chunks until -1. On an IOException the bytes read so far are still
            // decoded and returned, so a broken stream gives a shortened string rather than null.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LOGGER.info(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LOGGER.info(e);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
