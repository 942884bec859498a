/*
 * Wraps one private SharedPreferences file and gives typed getters and setters over fixed keys.
 * Every setter writes with commit(), which blocks the calling thread until the value is stored, so
 * a read right after a write sees the new value. A key that was never written reads as the default
 * named in its getter: 0 for numbers and false for flags. Callers must take those defaults to mean
 * "not set".
 */
package com.branolor.woxiao_teacher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置: the login session, the app's folders and the few flags the screens keep.
 */
public class MySharedPreference {
    /**
     * The name of the preferences file. Changing it leaves every value saved under the old name
     * unread.
     */
    private static final String NAME = "woxiao_teacher";

    private SharedPreferences sp;

    public MySharedPreference(Context context) {
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getSessionKey() {
        return sp.getString("Session_Key", "");
    }

    public void setSessionKey(String sessionKey) {
        // commit() is synchronous and returns whether the write succeeded. The result is ignored
        // here, and calling it on the UI thread costs a disk write.
        sp.edit().putString("Session_Key", sessionKey).commit();
    }

    public int getUserID() {
        return sp.getInt("UserID", 0);
    }

    public void setUserID(int userID) {
        sp.edit().putInt("UserID", userID).commit();
    }

    public String getLoginName() {
        return sp.getString("LoginName", "");
    }

    public void setLoginName(String loginName) {
        sp.edit().putString("LoginName", loginName).commit();
    }

    public String getAppSDCardPath() {
        return sp.getString("AppSDCardPath", "");
    }

    public void setAppSDCardPath(String path) {
        sp.edit().putString("AppSDCardPath", path).commit();
    }

    public String getAppIconPath() {
        return sp.getString("AppIconPath", "");
    }

    public void setAppIconPath(String path) {
        sp.edit().putString("AppIconPath", path).commit();
    }

    /** 是否需要刷新家长通讯录 */
    public boolean getUpdateContactsFamily() {
        return sp.getBoolean("UpdateContactsFamily", false);
    }

    public void setUpdateContactsFamily(boolean update) {
        sp.edit().putBoolean("UpdateContactsFamily", update).commit();
    }

    /** 最后收到消息的时间 "yyyy-MM-dd HH:mm:ss" */
    public String getLastMessageTime() {
        return sp.getString("LastMessageTime", "");
    }

    public void setLastMessageTime(String time) {
        sp.edit().putString("LastMessageTime", time).commit();
    }

    /** 是否已同意用户协议 */
    public boolean getUserAgreement() {
        return sp.getBoolean("UserAgreement", false);
    }

    public void setUserAgreement(boolean agree) {
        sp.edit().putBoolean("UserAgreement", agree).commit();
    }

    /**
     * 上次发作业的课程和班级: SessionTime (long, 0 = none), CourseID (int), CourseName,
     * ClassID (int), ClassName.
     */
    public Map<String, Object> getHomeWorkSession() {
        // Builds a new map on each call from five separate keys. The values are boxed, so callers
        // must cast: SessionTime to Long and the two ids to Integer. When nothing has been saved,
        // the map holds SessionTime 0 and both ids 0.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("SessionTime", sp.getLong("HW_SessionTime", 0));
        map.put("CourseID", sp.getInt("HW_CourseID", 0));
        map.put("CourseName", sp.getString("HW_CourseName", ""));
        map.put("ClassID", sp.getInt("HW_ClassID", 0));
        map.put("ClassName", sp.getString("HW_ClassName", ""));
        return map;
    }

    public void setHomeWorkSession(int courseID, String courseName, int classID, String className, long time) {
        // All five keys go through one editor and one commit, so they are stored together and a
        // reader never sees the course from one save next to the class from another. The time is
        // the last parameter but is written first; the order of puts does not matter.
        sp.edit().putLong("HW_SessionTime", time)
                .putInt("HW_CourseID", courseID)
                .putString("HW_CourseName", courseName)
                .putInt("HW_ClassID", classID)
                .putString("HW_ClassName", className)
                .commit();
    }
}
