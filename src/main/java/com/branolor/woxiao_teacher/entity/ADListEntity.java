/*
 * Plain holder for one advertisement: its id, type, play time, image address and target address.
 * Each field has a getter and a setter, and no value is checked.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * One advertisement row of the ADList table.
 */
public class ADListEntity {
    private int adID;
    private int adType;
    /**
     * Kept exactly as set. This class fixes no unit or range for it.
     */
    private int adPlayTime;
    private String adImageURL;
    private String adURL;

    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdPlayTime() {
        return adPlayTime;
    }

    public void setAdPlayTime(int adPlayTime) {
        this.adPlayTime = adPlayTime;
    }

    public String getAdImageURL() {
        return adImageURL;
    }

    public void setAdImageURL(String adImageURL) {
        this.adImageURL = adImageURL;
    }

    public String getAdURL() {
        return adURL;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }
}
