/*
 * Carries one chat-history message: the owner's ID, the other party's ID, name and type, a message
 * type, an in/out value, the text and two time values. Each field has a getter and setter that
 * store or return the value unchanged, with no null handling. It implements Serializable and every
 * field is a primitive or a String, so a whole instance can go through Java object serialization.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class Chat_HistoryEntity implements Serializable {
    private int ID;//序号
    private int Own_User_ID;//自己ID
    private int Target_User_ID;//对话人ID
    private String Target_UserName;//对话人姓名
    private int TargetType;// 对话人类型
    private int MSG_Type;//消息类型
    private int InOut;//发出/接收

    /**
     * SDate keeps the time as a String while sDate2 keeps a long; no setter derives one from the
     * other, so code that changes one must set the other itself to keep them in agreement.
     */
    private String SDate;//发送/接收消息时间
    private String MSG;//消息内容

    /**
     * msg_ID is a long kept apart from the int ID; setting one leaves the other untouched.
     */
    private long msg_ID;
    private long sDate2;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOwn_User_ID() {
        return Own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        Own_User_ID = own_User_ID;
    }

    public int getTarget_User_ID() {
        return Target_User_ID;
    }

    public void setTarget_User_ID(int target_User_ID) {
        Target_User_ID = target_User_ID;
    }


    public String getTarget_UserName() {
        return Target_UserName;
    }

    public void setTarget_UserName(String target_UserName) {
        Target_UserName = target_UserName;
    }

    public int getTargetType() {
        return TargetType;
    }

    public void setTargetType(int targetType) {
        TargetType = targetType;
    }

    public int getMSG_Type() {
        return MSG_Type;
    }

    public void setMSG_Type(int MSG_Type) {
        this.MSG_Type = MSG_Type;
    }

    public int getInOut() {
        return InOut;
    }

    public void setInOut(int inOut) {
        InOut = inOut;
    }


    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getSDate() {
        return SDate;
    }

    public void setSDate(String SDate) {
        this.SDate = SDate;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }
}
