/*
 * Stand-in for the SMS verification-code library (com.robin.lazy.sms, not served): watches the SMS
 * content provider; when a new message arrives it reads the newest inbox message, runs it through
 * the filter and hands a found code to the callback on the main thread. Needs READ_SMS.
 */
package com.robin.lazy.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class SmsObserver extends ContentObserver {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private Activity mActivity;
    private SmsResponseCallback mCallback;
    private VerificationCodeSmsFilter mFilter;

    public SmsObserver(Activity activity, SmsResponseCallback callback, VerificationCodeSmsFilter smsFilter) {
        super(new Handler(Looper.getMainLooper()));
        mActivity = activity;
        mCallback = callback;
        mFilter = smsFilter;
    }

    public void registerSMSObserver() {
        mActivity.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    public void unregisterSMSObserver() {
        mActivity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(SMS_INBOX_URI,
                    new String[] { "body" }, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String code = mFilter.filter(cursor.getString(cursor.getColumnIndex("body")));
                if (code != null) {
                    mCallback.onCallbackSmsContent(code);
                }
            }
        } catch (SecurityException e) {
            // 没有读短信权限时不自动填写
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
