/*
 * Encrypts request parameters with AES for sending to the server and decrypts replies. The key
 * comes from getRandomString(type) in the native library "random", which is loaded when the class
 * is first used. getEncryptedParams encrypts the text and Base64-encodes the bytes; decrypt takes
 * Base64 text and returns plain bytes. Any failure during encryption or decryption yields null
 * rather than an exception.
 */
package com.calvito.wallpaper.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    static {
        System.loadLibrary("random");
    }

    private final static int TYPE_0 = 0;
    private final static int TYPE_1 = 1;


    public static String getEncryptedParams(String origParams) {
        return getEncryptedParams(origParams, TYPE_0);
    }

    public static String getEncryptedParams(String origParams, int type) {
        return getBase64Str(encrypt(origParams, type));
    }

    public static String getBase64Str(byte[] in) {
        // Base64.DEFAULT wraps lines and ends with a newline, so the result can contain line
        // breaks.
        return encodeToString(in, Base64.DEFAULT);
    }

    private static String encodeToString(byte[] input, int flags) {
        try {
            // UTF-8 is always supported, so the AssertionError branch cannot be reached in
            // practice.
            return new String(Base64.encode(input, flags), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] encrypt(String content, int type) {
        byte[] encrypted = null;
        String key = getRandomString(type);

        try {
            if (key != null) {
                // Only TYPE_0 has the length check; other types pass their key straight to AES,
                // and its length then decides whether init succeeds.
                if (type == Encrypt.TYPE_0 && key.length() != 16)
                {
                    // type 0 needs a 16-character key; leave the result null
                }
                else
                {
                    // The key bytes use the platform default charset, while the content is encoded
                    // as UTF-8.
                    byte[] raw = key.getBytes(Charset.defaultCharset());
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                    encrypted = cipher.doFinal(content.getBytes("utf-8"));
                }
            }
        } catch (Exception e) {
            encrypted = null;
        }
        return encrypted;
    }

    public static byte[] decrypt(String content, int type) {
        byte[] decrypted = null;
        String key = getRandomString(type);

        try {
            if (key != null) {
                if (type == Encrypt.TYPE_0 && key.length() != 16)
                {
                    // type 0 needs a 16-character key; leave the result null
                }
                else
                {
                    byte[] raw = key.getBytes(Charset.defaultCharset());
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                    decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
                }
            }
        } catch (Exception e) {
            decrypted = null;
        }
        return decrypted;
    }

    private static native String getRandomString(int type);
}
