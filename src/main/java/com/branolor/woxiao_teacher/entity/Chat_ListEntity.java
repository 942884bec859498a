/*
 * Holds one chat-list row: the owner and target IDs, the target's name and type, an int HaveNew
 * value, the last date-time text, a preview text and a long time value. Each setter stores its
 * argument as given, with no null handling or validation. It is Serializable and has only
 * primitive and String fields, so instances serialize whole.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class Chat_ListEntity implements Serializable {
    private int ID;
    private int Own_User_ID;
    private int Target_User_ID;
    private int TargetType;
    /**
     * HaveNew is an int rather than a boolean, so any integer the caller sets is kept; nothing
     * here limits it to 0 or 1.
     */
    private int HaveNew;
    private String Target_UserName;
    private String LastDateTime;
    private String PreviewMSG;
    /**
     * sDate2 is a long held beside the String LastDateTime; neither setter updates the other, so
     * both must be set together when they describe the same moment.
     */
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

    public String getLastDateTime() {
        return LastDateTime;
    }

    public void setLastDateTime(String lastDateTime) {
        LastDateTime = lastDateTime;
    }

    public int getHaveNew() {
        return HaveNew;
    }

    public void setHaveNew(int haveNew) {
        HaveNew = haveNew;
    }

    public String getPreviewMSG() {
        return PreviewMSG;
    }

    public void setPreviewMSG(String previewMSG) {
        PreviewMSG = previewMSG;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }
}
