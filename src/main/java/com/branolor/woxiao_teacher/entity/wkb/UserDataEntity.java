/*
 * Write-only holder for a video's details: every member is a setter, so the object is filled field
 * by field and then handed on as a whole.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * The details of a video, sent as JSON in the VOD upload's UserData.
 */
public class UserDataEntity {
    /**
     * Any setter left uncalled leaves its int or double field at 0 and its string field null.
     */
    private int teacherID;
    private String auther;
    private String title;
    private int sectID;
    private int courseID;
    private String description;
    /**
     * A double, so decimal amounts are kept as binary floating point and may not be exact.
     */
    private double price;
    private String vodType;
    private String fileIndex;

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVodType(String vodType) {
        this.vodType = vodType;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }
}
