package com.branolor.woxiao_teacher.entity;

/**
 * One department or personal group, as the web API lists it.
 */
public class GroupEntity {
    private int groupID;
    private String groupName;
    private int groupMemberCount;

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }
}
