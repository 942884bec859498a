/*
 * Stand-in for the WeChat pay/share module ypay (WeChat OpenSDK not served; billing stand-in):
 * the payInfo JSON a web page passes for a WeChat payment (read with Gson).
 */
package com.branolor.woxiao_teacher.ypay.base;

public class WXPayInfo {
    private String timestamp;
    private String sign;
    private String prepayid;
    private String partnerid;
    private String noncestr;
    private String packageValue;

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }
}
