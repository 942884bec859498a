package com.branolor.woxiao_teacher.entity;

/**
 * One tile of the add-image grid: imageType 0 is the "add" tile, 1 a picked picture at imagePath.
 */
public class AddImageItemEntity {
    private String imagePath;
    private int imageType;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
