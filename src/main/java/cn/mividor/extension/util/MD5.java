/*
 * Computes lowercase hex MD5 digests; sign appends the key to the text before hashing.
 */
package cn.mividor.extension.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名：小写十六进制 MD5(text + key)。
 */
public class MD5 {
    private MD5() {
    }

    public static String sign(String text, String key, String charset) {
        try {
            // Plain concatenation with no separator, so text ab with key c hashes the same as text
            // a with key bc.
            return getDigest((text + key).getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String getDigest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // The mask turns byte -1 into ff instead of a negative value, and %02x pads 10 to
                // 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
