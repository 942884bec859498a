/*
 * Stand-in for the Aliyun push SDK's account binding (the SDK is not served). There is no push
 * service here: it records the account bound to this device (the teacher's login name) until
 * it is unbound.
 */
package com.alibaba.sdk.android.push;

public class CloudPushService {
    private static final CloudPushService INSTANCE = new CloudPushService();

    private String account;

    public static CloudPushService getInstance() {
        return INSTANCE;
    }

    public synchronized void bindAccount(String account) {
        this.account = account;
    }

    public synchronized void unbindAccount() {
        this.account = null;
    }

    /** The bound account, null when none. */
    public synchronized String getAccount() {
        return account;
    }
}
