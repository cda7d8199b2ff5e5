/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding, using a key fixed in the class.
 */
package cn.mividor.extension.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，固定 16 字节密钥（仅本地生命指纹使用）。
 */
public class Aes {
    /**
     * init throws unless the key's UTF-8 bytes total 16, 24 or 32.
     */
    private static final byte[] KEY = "gyyx.extension.k".getBytes(StandardCharsets.UTF_8);

    private Aes() {
    }

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        // Creates a new Cipher per call, so concurrent calls share no state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
