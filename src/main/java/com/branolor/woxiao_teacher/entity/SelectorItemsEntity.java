/*
 * Represents one selectable item: an int value, its display text, two pinyin strings, a memo and a
 * check flag. Three constructors fill different subsets of fields, and any field can be changed
 * later through its setter. Instances are Serializable.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class SelectorItemsEntity implements Serializable {

    private int itemsValue;
    private String itemsText;
    private String itemsPinyinIndex;
    private String itemsPinyin;
    /**
     * No constructor sets itemsCheck, so every new item starts unchecked until setItemsCheck(true)
     * is called.
     */
    private boolean itemsCheck = false;
    private String itemsMemo;

    /**
     * Leaves itemsValue at 0 and every String field null.
     */
    public SelectorItemsEntity() {
    }

    /**
     * Sets everything but itemsMemo, which stays null; the five-argument form also fills the memo.
     */
    public SelectorItemsEntity(int itemsValue, String itemsText, String itemsPinyinIndex, String itemsPinyin) {
        this.itemsValue = itemsValue;
        this.itemsText = itemsText;
        this.itemsPinyinIndex = itemsPinyinIndex;
        this.itemsPinyin = itemsPinyin;
    }

    public SelectorItemsEntity(int itemsValue, String itemsText, String itemsPinyinIndex, String itemsPinyin, String itemsMemo) {
        this.itemsValue = itemsValue;
        this.itemsText = itemsText;
        this.itemsPinyinIndex = itemsPinyinIndex;
        this.itemsPinyin = itemsPinyin;
        this.itemsMemo = itemsMemo;
    }

    public int getItemsValue() {
        return itemsValue;
    }

    public void setItemsValue(int itemsValue) {
        this.itemsValue = itemsValue;
    }

    public String getItemsText() {
        return itemsText;
    }

    public void setItemsText(String itemsText) {
        this.itemsText = itemsText;
    }

    /**
     * This boolean getter uses the get prefix, so callers read the flag through getItemsCheck.
     */
    public boolean getItemsCheck() {
        return itemsCheck;
    }

    public void setItemsCheck(boolean itemsCheck) {
        this.itemsCheck = itemsCheck;
    }

    public String getItemsPinyinIndex() {
        return itemsPinyinIndex;
    }

    public void setItemsPinyinIndex(String itemsPinyinIndex) {
        this.itemsPinyinIndex = itemsPinyinIndex;
    }

    public String getItemsPinyin() {
        return itemsPinyin;
    }

    public void setItemsPinyin(String itemsPinyin) {
        this.itemsPinyin = itemsPinyin;
    }

    public String getItemsMemo() {
        return itemsMemo;
    }

    public void setItemsMemo(String itemsMemo) {
        this.itemsMemo = itemsMemo;
    }
}
