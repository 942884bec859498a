/*
 * Stand-in for StringUtil of the Aliyun push SDK's ams common library (the SDK is not served):
 * the one member the app calls.
 */
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
