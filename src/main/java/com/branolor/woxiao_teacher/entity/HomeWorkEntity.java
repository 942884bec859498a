/*
 * Plain holder for one homework row, with a getter and setter for each field and no logic or
 * checks. It carries the sending teacher, the course, the school, section and student names, the
 * text, the send time in two forms, and a read flag.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * One homework received by own_User_ID. courseName is filled only by the queries that join Course.
 */
public class HomeWorkEntity {
    /**
     * ID is an int and msg_ID a long; the two are separate values. Narrowing msg_ID into an int
     * can lose its high bits.
     */
    private int ID;
    private int own_User_ID;
    private String schoolName;
    private int sectID;
    private int courseID;
    /**
     * Stays null on rows built without the Course join, so check it before showing it.
     */
    private String courseName;
    private String studName;
    private String content;
    /**
     * sDate holds the send time as text and sDate2 as a long. Each has its own setter and neither
     * updates the other.
     */
    private String sDate;
    private long sDate2;
    /**
     * An int flag; nothing here limits its values.
     */
    private int readed;
    private int teacherID;
    private long msg_ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public int getCourseID() {
        return courseID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getStudName() {
        return studName;
    }

    public void setStudName(String studName) {
        this.studName = studName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }
}
