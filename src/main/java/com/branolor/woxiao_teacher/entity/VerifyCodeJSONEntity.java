package com.branolor.woxiao_teacher.entity;

/**
 * A verify-code reply: keyID names the code on the server, verifyCode is the first 6 characters of the code's MD5, states is the result.
 */
public class VerifyCodeJSONEntity {
    private String keyID;
    private String verifyCode;
    private int states;

    public String getKeyID() {
        return keyID;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public int getStates() {
        return states;
    }
}
