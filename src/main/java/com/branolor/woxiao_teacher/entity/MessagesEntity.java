/*
 * Plain holder for one row of the mixed message list. ID and readed have setters but no getters,
 * so they can be filled but not read back through this class. Every other field has both a getter
 * and a setter, and nothing is checked.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * One row of the message list (chats, notices, homework, status report, subscriptions, custom notices), told apart by msg_Type.
 */
public class MessagesEntity {
    private int ID;
    private int own_User_ID;
    private String title;
    private String content;
    private String sDate;
    private int readed;
    private int msg_Type;
    /**
     * msg_Icon_ID is an int and iconUrl is text. A row can carry both, and this class does not
     * choose between them.
     */
    private int msg_Icon_ID;
    /**
     * Kept as given; this class counts nothing itself.
     */
    private int noticeNum;
    private String iconUrl;
    /**
     * Holds the custom notice's type as text. It is stored as given for any msg_Type.
     */
    private String cnType;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getMsg_Type() {
        return msg_Type;
    }

    public void setMsg_Type(int msg_Type) {
        this.msg_Type = msg_Type;
    }

    public int getMsg_Icon_ID() {
        return msg_Icon_ID;
    }

    public void setMsg_Icon_ID(int msg_Icon_ID) {
        this.msg_Icon_ID = msg_Icon_ID;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCnType() {
        return cnType;
    }

    public void setCnType(String cnType) {
        this.cnType = cnType;
    }
}
