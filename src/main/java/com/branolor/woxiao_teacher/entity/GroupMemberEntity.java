/*
 * Holds one group member's ID, name, two pinyin forms of the name and a check flag; it does not
 * implement Serializable.
 */
package com.branolor.woxiao_teacher.entity;

public class GroupMemberEntity {
    private int memberID;
    private String memberName;
    private String memberName_PinYin;
    private String memberName_PinYin_Index;
    /**
     * Starts false and changes only through setIsCheck.
     */
    private boolean isCheck = false;

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        // Null becomes an empty string, so after this call getMemberName never returns null; the
        // pinyin setters below do no such replacement and can store null.
        this.memberName = (memberName == null) ? "" : memberName;
    }

    public String getMemberName_PinYin() {
        return memberName_PinYin;
    }

    public void setMemberName_PinYin(String memberName_PinYin) {
        this.memberName_PinYin = memberName_PinYin;
    }

    public String getMemberName_PinYin_Index() {
        return memberName_PinYin_Index;
    }

    public void setMemberName_PinYin_Index(String memberName_PinYin_Index) {
        this.memberName_PinYin_Index = memberName_PinYin_Index;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
