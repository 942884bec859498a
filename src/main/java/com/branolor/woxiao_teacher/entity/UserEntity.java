/*
 * Plain holder for the logged-in teacher's row, with getters and setters and no logic or checks.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * The logged-in teacher, one row of the Users table.
 */
public class UserEntity {
    private int userID;
    private String mobile;
    private String password;
    private String teacherName;
    /**
     * Separate from the Session_Key value in MySharedPreference: this setter only assigns the
     * field and updates nothing else.
     */
    private String session_Key;
    private String sex;
    /**
     * An int whose values this class does not limit.
     */
    private int loginStatus;
    /**
     * gps_X and gps_Y have setters but no getters, so they can be stored but not read back through
     * this class. As floats they hold about seven significant digits, so a coordinate such as
     * 116.3974 keeps about four decimal places.
     */
    private float gps_X;
    private float gps_Y;
    private String personal_MSG;
    /**
     * The short mobile number is kept apart from mobile, and neither is derived from the other.
     */
    private String teacherMobileShort;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setGps_X(float gps_X) {
        this.gps_X = gps_X;
    }

    public void setGps_Y(float gps_Y) {
        this.gps_Y = gps_Y;
    }

    public String getPersonal_MSG() {
        return personal_MSG;
    }

    public void setPersonal_MSG(String personal_MSG) {
        this.personal_MSG = personal_MSG;
    }

    public String getTeacherMobileShort() {
        return teacherMobileShort;
    }

    public void setTeacherMobileShort(String teacherMobileShort) {
        this.teacherMobileShort = teacherMobileShort;
    }
}
