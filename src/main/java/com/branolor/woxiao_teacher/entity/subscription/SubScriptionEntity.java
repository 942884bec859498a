/*
 * Plain data holder for one followed subscription: every member reads or writes one field with no
 * checks, and the setters store the values as given, so a list passed to setFunctionMenu is kept
 * by reference, not copied.
 */
package com.branolor.woxiao_teacher.entity.subscription;

import java.util.List;

/**
 * One subscription account followed by own_User_ID, with its profile and its menu.
 */
public class SubScriptionEntity {
    private int id;
    private int own_User_ID;
    /**
     * A numeric user ID kept beside the string subscriptionID; nothing in this class ties the two
     * together, so callers must set both.
     */
    private int target_User_ID;
    private String subscriptionID;
    private int type;
    private String name;
    private String memo;
    private String tags;
    private String owner;
    private String tel;
    private String email;
    private String address;
    private String icon;
    /**
     * Top-level menu items, each of which may nest sub-items through
     * FunctionMenuEntity.getSubMenu; unlike that getter, this field is never created on demand and
     * stays null until setFunctionMenu is called.
     */
    private List<FunctionMenuEntity> functionMenu;
    /**
     * A primitive long, so it reads 0 until it is set.
     */
    private long lastUpdateInfo;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored list itself, which is null when no menu was set, so callers must check
     * for null before iterating.
     */
    public List<FunctionMenuEntity> getFunctionMenu() {
        return functionMenu;
    }

    /**
     * Keeps the caller's list without copying, so later changes to that list show through this
     * entity.
     */
    public void setFunctionMenu(List<FunctionMenuEntity> functionMenu) {
        this.functionMenu = functionMenu;
    }

    public long getLastUpdateInfo() {
        return lastUpdateInfo;
    }

    public void setLastUpdateInfo(long lastUpdateInfo) {
        this.lastUpdateInfo = lastUpdateInfo;
    }
}
