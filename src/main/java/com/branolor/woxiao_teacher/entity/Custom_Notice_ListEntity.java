/*
 * Plain holder for one custom-notice list row, with a getter and setter for each field and no
 * logic. Unlike the course and contact entities it is not Serializable, so it cannot go into an
 * Intent extra as it is.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * The list row of one custom notice type, like a Chat_List row but keyed by type.
 */
public class Custom_Notice_ListEntity {
    private int own_User_ID;
    private String type;
    private String typeName;
    private String iconUrl;
    /**
     * Two times are kept: lastDateTime as text and sDate2 as a long. Nothing here keeps them in
     * step, so whoever fills one must fill the other.
     */
    private String lastDateTime;
    /**
     * An int rather than a boolean. This class gives its values no meaning and limits none of
     * them.
     */
    private int haveNew;
    /**
     * The preview text is stored as given, with no trimming or length limit.
     */
    private String previewMSG;
    private long sDate2;

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLastDateTime() {
        return lastDateTime;
    }

    public void setLastDateTime(String lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public int getHaveNew() {
        return haveNew;
    }

    public void setHaveNew(int haveNew) {
        this.haveNew = haveNew;
    }

    public String getPreviewMSG() {
        return previewMSG;
    }

    public void setPreviewMSG(String previewMSG) {
        this.previewMSG = previewMSG;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }
}
