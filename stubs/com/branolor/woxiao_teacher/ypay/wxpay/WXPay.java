/*
 * Stand-in for the WeChat pay/share module ypay (WeChat OpenSDK not served; billing stand-in):
 * WeChat is never available here, so a payment answers failed (unpaid) and a share tells the user
 * that WeChat is not installed.
 */
package com.branolor.woxiao_teacher.ypay.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.branolor.woxiao_teacher.ypay.base.WXShare;
import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;

public class WXPay {

    private Context mContext;
    private String mAppId;

    private WXPay(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public static WXPay getInstance(Context context, String appId) {
        return new WXPay(context, appId);
    }

    /** scene 0 分享给好友，1 分享到朋友圈 */
    public void shareUrl(int scene, WXShare share) {
        Toast.makeText(mContext, "未安装微信，无法分享", Toast.LENGTH_SHORT).show();
    }

    /** 没有微信支付：始终按未支付回调 */
    public void pay(WXPayInfoImpli payInfo, IPayCallback callback) {
        callback.failed();
    }
}
