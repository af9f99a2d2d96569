/*
 * Encrypts and decrypts UTF-8 text with DES, and carries the cipher text as single-line Base64.
 * Each call builds a fresh Cipher from the key string.
 */
package com.norvonix.primary.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES/CBC/PKCS5Padding with the key's first 8 bytes as key and IV; text as UTF-8, cipher text as Base64. */
public class DES {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptToBase64(String plain, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decryptFromBase64(String b64, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(b64, Base64.DEFAULT)), UTF8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = key.getBytes(UTF8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec takes the key's first 8 UTF-8 bytes, and the IV reuses those same bytes. A
        // key shorter than 8 bytes makes this throw, and bytes past the eighth are ignored.
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k, 0, 8));
        return c;
    }
}
