/*
 * Holds one notice record for an owning user: sender name, content, a time in two forms, a read
 * marker, a type, a message ID, image IDs and a target URL string. Each field is reached through a
 * getter and setter that pass the value through unchanged, with no null defaults. Instances are
 * Serializable and contain only primitives and Strings.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class Custom_NoticeEntity implements Serializable {
    private int id;
    private int own_User_ID;
    private String send_UserName;
    private String content;
    /**
     * sDate is a String and sDate2 a long; neither setter touches the other, so callers keep the
     * two consistent themselves.
     */
    private String sDate;
    private long sDate2;
    /**
     * readed is an int, so any integer set is stored as is; no range is enforced here.
     */
    private int readed;
    private String type;
    private long msg_ID;
    /**
     * All image IDs sit in one String that this class never splits or parses, so its format is up
     * to the code that writes and reads it.
     */
    private String imageIDs;
    private String toUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(String imageIDs) {
        this.imageIDs = imageIDs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }
}
