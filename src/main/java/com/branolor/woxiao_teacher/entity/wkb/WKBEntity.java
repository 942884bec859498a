/*
 * Plain data holder for one recorded video: every member reads or writes a single field with no
 * checks, so rules such as the percentage range of progress are kept only by the callers that set
 * them.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * One locally recorded video (micro lesson) of own_User_ID with its details; progress is the upload percentage, kept only in memory.
 */
public class WKBEntity {
    private int id;
    private int own_User_ID;
    private String keyID;
    private String auther;
    private String title;
    private String filePath;
    private String description;
    private int sectID;
    /**
     * Stored beside sectID, with nothing here keeping the name and the ID consistent.
     */
    private String sectName;
    private int courseID;
    private int states;
    private long sDate;
    /**
     * A double that defaults to 0.0, so decimal amounts are kept as binary floating point.
     */
    private double price;
    /**
     * As a percentage, the expected range is 0 to 100, held in a long.
     */
    private long progress;

    public void setId(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getAuther() {
        return auther;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public String getSectName() {
        return sectName;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public int getCourseID() {
        return courseID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public long getsDate() {
        return sDate;
    }

    public void setsDate(long sDate) {
        this.sDate = sDate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Stores the value unchecked, so a number outside 0 to 100 reaches readers unchanged.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }
}
