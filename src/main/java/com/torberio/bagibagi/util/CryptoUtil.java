package com.torberio.bagibagi.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC for the stored tokens. The AES key is the SHA-256 of the key text; IV and cipher text
 * travel as base64 text so they fit in preferences.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public static String encrypt(String plain, String iv, String key) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, iv, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text does not decrypt with this IV and key. */
    public static String decrypt(String cipherText, String iv, String key) {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, iv, key);
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    private static Cipher createCipher(int mode, String iv, String key) throws GeneralSecurityException, java.io.UnsupportedEncodingException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
        return cipher;
    }
}
