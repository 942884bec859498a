/*
 * Describes one class within a section of a school, plus a check flag, as mutable data read and
 * written through getters and setters. The three name setters turn a null argument into an empty
 * string, so once set those names never read back as null; before any set call they are still
 * null. It is Serializable with only primitive, boolean and String fields.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class CrsClassEntity implements Serializable {

    private int schoolID;
    private int sectID;
    /**
     * classID is a String while schoolID, sectID and appSectID are ints, so comparing class IDs
     * needs equals rather than ==.
     */
    private String classID;
    private int appSectID;
    private String sectName;
    private String className;
    private String cu_ClassName;
    /**
     * Starts false and changes only through setIsCheck.
     */
    private boolean isCheck = false;

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public int getAppSectID() {
        return appSectID;
    }

    public void setAppSectID(int appSectID) {
        this.appSectID = appSectID;
    }

    public String getSectName() {
        return sectName;
    }

    public void setSectName(String sectName) {
        this.sectName = (sectName == null) ? "" : sectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = (className == null) ? "" : className;

    }

    public String getCu_ClassName() {
        return cu_ClassName;
    }

    public void setCu_ClassName(String cu_ClassName) {
        this.cu_ClassName = (cu_ClassName == null) ? "" : cu_ClassName;

    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
