/*
 * Builds the device description string once per process and hands the same text to every caller.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 终端扩展信息 (sent with Login and Connect): maker|model|Android version|screen WxH.
 */
public class ExtendInfoUtils {
    private static ExtendInfoUtils instance;

    private String extendInfo;

    /**
     * Screen size is read only here, so a later rotation or display change does not alter the
     * string; a 1080 by 1920 screen, for example, ends in "|1080x1920".
     */
    private ExtendInfoUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        extendInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE
                + "|" + dm.widthPixels + "x" + dm.heightPixels;
    }

    public static synchronized ExtendInfoUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not hold on to the caller's
            // activity; the constructor is the only place that reads it.
            instance = new ExtendInfoUtils(context.getApplicationContext());
        }
        return instance;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
