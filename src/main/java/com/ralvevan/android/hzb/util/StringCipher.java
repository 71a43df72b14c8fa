package com.ralvevan.android.hzb.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible cipher: the UTF-8 bytes XORed with the key's bytes (repeated), then URL-safe Base64.
 */
public class StringCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String key, String text) {
        return Base64.encodeToString(xor(text.getBytes(UTF_8), key), FLAGS);
    }

    public static String decode(String key, String cipher) {
        return new String(xor(Base64.decode(cipher, FLAGS), key), UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
