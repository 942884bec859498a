/*
 * Plain Serializable holder for one parent-contact row, with a getter and setter for each field
 * and no logic. Because it is Serializable, a whole row can be passed as an Intent or Bundle
 * extra.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * One parent contact of own_User_ID, with the child (studID, studName) and the child's class. The same parent appears once per child. Parsed by Gson from the web API and stored in Contacts_Family (mobile is the UserMobile column).
 */
public class Contacts_FamilyEntity implements Serializable {
    /**
     * The account the row belongs to, kept on every row next to the contact's own userID.
     */
    private int own_User_ID;
    private int userID;
    private String mobile;
    private String userName;
    private String sex;
    private String personal_MSG;
    /**
     * The two pinyin fields are set separately from userName. Nothing here derives them from it,
     * so they are only as current as whatever last set them.
     */
    private String userName_PinYin_Index;
    private String userName_PinYin;
    /**
     * userID names the parent and studID the child. Since a parent appears once per child, userID
     * repeats across rows, and only the pair userID plus studID tells rows apart.
     */
    private int studID;
    private int appSectID;
    /**
     * classID is a String while appSectID is an int, so classID must be compared as text.
     */
    private String classID;
    private String sectName;
    private String studName;

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonal_MSG() {
        return personal_MSG;
    }

    public void setPersonal_MSG(String personal_MSG) {
        this.personal_MSG = personal_MSG;
    }

    public String getUserName_PinYin_Index() {
        return userName_PinYin_Index;
    }

    public void setUserName_PinYin_Index(String userName_PinYin_Index) {
        this.userName_PinYin_Index = userName_PinYin_Index;
    }

    public String getUserName_PinYin() {
        return userName_PinYin;
    }

    public void setUserName_PinYin(String userName_PinYin) {
        this.userName_PinYin = userName_PinYin;
    }

    public int getStudID() {
        return studID;
    }

    public void setStudID(int studID) {
        this.studID = studID;
    }

    public int getAppSectID() {
        return appSectID;
    }

    public void setAppSectID(int appSectID) {
        this.appSectID = appSectID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getSectName() {
        return sectName;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public String getStudName() {
        return studName;
    }

    public void setStudName(String studName) {
        this.studName = studName;
    }
}
