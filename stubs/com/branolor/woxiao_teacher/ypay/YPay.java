/*
 * Stand-in for the WeChat pay/share module ypay (WeChat OpenSDK not served; billing stand-in):
 * starts a payment through the given pay channel, which answers unpaid.
 */
package com.branolor.woxiao_teacher.ypay;

import android.app.Activity;

import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPay;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPayInfoImpli;

public class YPay {

    public static void pay(WXPay payWay, Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        payWay.pay(payInfo, callback);
    }
}
