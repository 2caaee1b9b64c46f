package com.tellerel.sdk2.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time stamp, md5 sign and AES value of the server's request protocol.
 */
public class RequestUtils {

    /**
     * The AES key shared with the server; 16 characters, so AES-128.
     */
    private static final String AES_KEY = "YOUR_16_BYTE_KEY";

    /**
     * Unix time in seconds, as sent with signed requests.
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Lowercase hex md5 of the UTF-8 text.
     */
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text under AES_KEY, in Base64 without line breaks.
     */
    public static String aesEcb(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
