package com.branolor.woxiao_teacher.entity;

/**
 * A web API reply: status 1 means success; data is the payload (a JSON string that callers parse again).
 */
public class ResultData {
    private int status;
    private Object data;

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
