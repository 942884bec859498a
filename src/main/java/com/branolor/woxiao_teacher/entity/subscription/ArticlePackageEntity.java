/*
 * One published package: its key, its publish time and its articles in list order. Only
 * publishTime has a setter, so it is the one field that can be replaced after the object is built.
 */
package com.branolor.woxiao_teacher.entity.subscription;

import java.util.List;

/**
 * One package of articles published together; publishTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ArticlePackageEntity {
    private String keyID;
    private String publishTime;
    /**
     * Null until filled. getArticles returns this same list, not a copy, so changes made through
     * it change the package.
     */
    private List<ArticleEntity> articles;

    public String getKeyID() {
        return keyID;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public List<ArticleEntity> getArticles() {
        return articles;
    }
}
