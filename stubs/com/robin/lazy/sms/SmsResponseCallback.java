/*
 * Stand-in for the SMS verification-code library (com.robin.lazy.sms, not served): receives the
 * code found in a newly arrived SMS.
 */
package com.robin.lazy.sms;

public interface SmsResponseCallback {
    void onCallbackSmsContent(String smsContent);
}
