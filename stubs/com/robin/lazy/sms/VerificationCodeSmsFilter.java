/*
 * Stand-in for the SMS verification-code library (com.robin.lazy.sms, not served): picks the
 * verification code out of an SMS that carries the given signature (e.g. 【学优】) and keyword
 * (e.g. 验证码); the code is the first run of 4 to 8 digits.
 */
package com.robin.lazy.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationCodeSmsFilter {

    private String filterSignature;
    private String filterKeyword;

    public VerificationCodeSmsFilter(String filterSignature, String filterKeyword) {
        this.filterSignature = filterSignature;
        this.filterKeyword = filterKeyword;
    }

    /**
     * 返回短信里的验证码，不是要找的短信时返回 null
     */
    public String filter(String smsContent) {
        if (smsContent == null || !smsContent.contains(filterSignature) || !smsContent.contains(filterKeyword)) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(smsContent);
        return matcher.find() ? matcher.group() : null;
    }
}
