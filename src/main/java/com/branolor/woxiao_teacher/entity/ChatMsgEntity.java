/*
 * Holds one chat message as plain mutable data: ten fields, each read and written through its own
 * getter and setter, with no checks or conversions between fields. It does not implement
 * Serializable, so unlike the Serializable entities beside it, it cannot be written out with Java
 * object serialization.
 */
package com.branolor.woxiao_teacher.entity;

public class ChatMsgEntity {
    private int rowID;
    private int chat_Msg_InOrOut;
    private int chat_Msg_Type;
    private String name;
    private String Content;
    private String sDate;
    private int target_ID;
    private int target_Type;
    private int seqID;
    private int sendType;

    /**
     * Leaves every int field at 0 and name, Content and sDate null; callers fill in the message
     * through the setters afterwards.
     */
    public ChatMsgEntity() {
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public int getChat_Msg_InOrOut() {
        return chat_Msg_InOrOut;
    }

    public void setChat_Msg_InOrOut(int chat_Msg_InOrOut) {
        this.chat_Msg_InOrOut = chat_Msg_InOrOut;
    }


    public int getChat_Msg_Type() {
        return chat_Msg_Type;
    }

    public void setChat_Msg_Type(int chat_Msg_Type) {
        this.chat_Msg_Type = chat_Msg_Type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return Content;
    }

    /**
     * Writes the capitalised Content field, which is the same field getContent reads, despite the
     * lower-case parameter name.
     */
    public void setContent(String content) {
        this.Content = content;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public int getTarget_ID() {
        return target_ID;
    }

    public void setTarget_ID(int target_ID) {
        this.target_ID = target_ID;
    }

    public int getTarget_Type() {
        return target_Type;
    }

    public void setTarget_Type(int target_Type) {
        this.target_Type = target_Type;
    }

    public int getSeqID() {
        return seqID;
    }

    public void setSeqID(int seqID) {
        this.seqID = seqID;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }
}
