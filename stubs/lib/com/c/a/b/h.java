package com.c.a.b;

import java.security.MessageDigest;

/**
 * Stand-in for the MD5 file-name generator of the obfuscated utility library spelled com.c.a:
 * a key becomes the lower-case hex MD5 of its UTF-8 bytes.
 */
public class h {

    public String generate(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
