/*
 * Stand-in for the WeChat pay/share module ypay (WeChat OpenSDK not served; billing stand-in):
 * the outcome of a payment.
 */
package com.branolor.woxiao_teacher.ypay.callback;

public interface IPayCallback {
    void success();

    void failed();

    void cancel();
}
