package com.branolor.woxiao_teacher.entity;

import java.util.Date;

/**
 * One sent batch in the status report: msg_Type 1/2/3, the text, when it was sent, how many members it went to and how many received it.
 */
public class Message_BodyEntity {
    private int msg_Type;
    private String msg;
    private Date sDate;
    private int members;
    private int deliver;
    private String batchNO;

    public int getMsg_Type() {
        return msg_Type;
    }

    public String getMsg() {
        return msg;
    }

    public Date getsDate() {
        return sDate;
    }

    public int getMembers() {
        return members;
    }

    public int getDeliver() {
        return deliver;
    }

    public String getBatchNO() {
        return batchNO;
    }
}
