/*
 * Pairs an admin flag with a list of SignName entries, each holding one sender name.
 */
package com.branolor.woxiao_teacher.entity;

import java.util.List;

public class TeacherSignEntity {
    private boolean isAdmin;
    private List<SignName> signs;

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public List<SignName> getSigns() {
        return signs;
    }

    public void setSigns(List<SignName> signs) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // through getSigns.
        this.signs = signs;
    }

    /**
     * A non-static inner class, so each SignName needs an enclosing TeacherSignEntity to be
     * created.
     */
    public class SignName {
        private String sendUserName;

        public String getSendUserName() {
            return sendUserName;
        }

        public void setSendUserName(String sendUserName) {
            this.sendUserName = sendUserName;
        }
    }
}
