/*
 * Stores one teacher contact under an owning user ID: the teacher's ID and name, two pinyin forms
 * of the name, two mobile number strings, sex, a personal message and a school ID and name. Each
 * field has a getter and setter that return or store the value exactly as given. It implements
 * Serializable and holds only primitives and Strings, so instances serialize as a whole.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class Contacts_TeacherEntity implements Serializable {
    private int own_User_ID;
    private int teacherID;
    /**
     * The two pinyin fields are set separately and nothing here derives them from teacherName, so
     * changing the name alone leaves both pinyin values stale.
     */
    private String teacherName;
    private String teacherName_PinYin;
    private String teacherName_PinYin_Index;
    /**
     * teacherMobile and teacherMobileShort are independent Strings; setting one never fills in or
     * checks the other.
     */
    private String teacherMobile;
    private String teacherMobileShort;
    /**
     * sex is a free String; no fixed set of values is enforced here.
     */
    private String sex;
    private String personal_MSG;
    /**
     * SchoolID and SchoolName are likewise independent, and the class does not keep them matched.
     */
    private int SchoolID;
    private String SchoolName;


    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherMobile() {
        return teacherMobile;
    }

    public void setTeacherMobile(String teacherMobile) {
        this.teacherMobile = teacherMobile;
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

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int schoolID) {
        SchoolID = schoolID;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getTeacherName_PinYin_Index() {
        return teacherName_PinYin_Index;
    }

    public void setTeacherName_PinYin_Index(String teacherName_PinYin_Index) {
        this.teacherName_PinYin_Index = teacherName_PinYin_Index;
    }

    public String getTeacherName_PinYin() {
        return teacherName_PinYin;
    }

    public void setTeacherName_PinYin(String teacherName_PinYin) {
        this.teacherName_PinYin = teacherName_PinYin;
    }

    public String getTeacherMobileShort() {
        return teacherMobileShort;
    }

    public void setTeacherMobileShort(String teacherMobileShort) {
        this.teacherMobileShort = teacherMobileShort;
    }
}
