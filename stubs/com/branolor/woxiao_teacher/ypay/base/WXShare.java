/*
 * Stand-in for the WeChat pay/share module ypay (WeChat OpenSDK not served): a web page to share
 * to WeChat (title, description, address, thumbnail).
 */
package com.branolor.woxiao_teacher.ypay.base;

public class WXShare {
    private String title;
    private String desc;
    private String pageUrl;
    private byte[] thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}
