/*
 * Read-only holder for one article: its key, title, summary and title image. Having getters and no
 * setters, its fields can be filled only by reflection or by code inside this class.
 */
package com.branolor.woxiao_teacher.entity.subscription;

/**
 * One article of a package.
 */
public class ArticleEntity {
    private String keyID;
    private String title;
    private String summary;
    private String titleImage;

    public String getKeyID() {
        return keyID;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitleImage() {
        return titleImage;
    }
}
