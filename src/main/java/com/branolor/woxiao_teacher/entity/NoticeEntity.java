/*
 * Plain holder for one school notice, with a getter and setter for each field and no logic or
 * checks. It carries the sender's name, the text, the send time in two forms, a read flag, the
 * message id and the image ids.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * One school notice received by own_User_ID. imageIDs holds all image ids in one String.
 */
public class NoticeEntity {
    private int ID;
    private int own_User_ID;
    private String send_UserName;
    private String content;
    /**
     * sDate is the text form of the time and sDate2 the long form. Each is set on its own, so they
     * stay consistent only if the caller sets both.
     */
    private String sDate;
    private long sDate2;
    private int readed;
    /**
     * A long, unlike the int ID, so do not narrow it.
     */
    private long msg_ID;
    /**
     * Stored exactly as given. Splitting it into single ids happens outside this class, and the
     * separator is whatever the writer used.
     */
    private String imageIDs;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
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

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(String imageIDs) {
        this.imageIDs = imageIDs;
    }
}
