/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lower-case hex.
 */
package com.branolor.woxiao_teacher.util;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5Util {

    /** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Integer.toHexString gives one digit for values below 0x10, so a zero is added
                // first; for example 0x0A becomes "0a", keeping exactly two characters per byte
                // and 32 in all.
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a NullPointerException from a null string, comes out as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
