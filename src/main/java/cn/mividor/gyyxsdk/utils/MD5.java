/*
 * Builds the signature digest: the MD5 of text followed by key, encoded in the given charset and
 * written as 32 lowercase hex characters.
 */
package cn.mividor.gyyxsdk.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 签名：(text + key) 按 charset 取字节后的 MD5，小写十六进制
     */
    public static String sign(String text, String key, String charset) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text + key).getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as ff;
                // %02x also pads 10 to 0a, so every byte takes exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset name or a missing algorithm becomes an unchecked exception, never
            // a partial or empty signature.
            throw new IllegalStateException("MD5 sign failed", e);
        }
    }
}
