/*
 * Plain data holder for one subscription's waiting packages: count, list and time are independent
 * fields with no logic binding them, so nothing here keeps news equal to the number of packages or
 * publishTime in step with them.
 */
package com.branolor.woxiao_teacher.entity.subscription;

import java.util.List;

/**
 * The new packages of one subscription waiting for own_User_ID; news counts the unread ones and publishTime (ms) is the latest package's time.
 */
public class SubscriptionPackageEntity {
    private int id;
    private int own_User_ID;
    private int target_User_ID;
    private String subscriptionID;
    /**
     * Set on its own, not derived from packages, so it can differ from packages.size().
     */
    private int news;
    private List<ArticlePackageEntity> packages;
    /**
     * A primitive long that reads 0 until it is set.
     */
    private long publishTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getTarget_User_ID() {
        return target_User_ID;
    }

    public void setTarget_User_ID(int target_User_ID) {
        this.target_User_ID = target_User_ID;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news) {
        this.news = news;
    }

    /**
     * Returns the stored list, null until setPackages is called.
     */
    public List<ArticlePackageEntity> getPackages() {
        return packages;
    }

    public void setPackages(List<ArticlePackageEntity> packages) {
        this.packages = packages;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}
