/*
 * Serializable pair of a course id and name, so one course can be passed whole as an Intent or
 * Bundle extra. It has no logic and no checks.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * One course (subject) of the school.
 */
public class CourseEntity implements Serializable {
    private int courseID;
    private String courseName;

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
}
