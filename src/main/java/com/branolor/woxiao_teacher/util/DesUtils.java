package com.branolor.woxiao_teacher.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密 (the session key in the web pages' "sessionkey" header): DES/ECB/PKCS5Padding
 * with the 8-byte KEY, over the UTF-8 text, given as Base64 without line breaks.
 */
public class DesUtils {
    private static final String KEY = "woxiaoTH";

    public static String encryptDES(String text) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
