/*
 * Keeps the teacher app's local SQLite data behind one shared helper. Each method gets the
 * database from DBHelper, runs one or a few statements, maps cursor rows to entity objects and
 * closes the database again. Most methods hold the private dbLock monitor, so callers on different
 * threads using the shared instance run their database work one at a time. Rows are kept per
 * logged-in account through own_user_id. chat_list and Custom_Notice_List are summary tables that
 * the message-center queries read alongside notice, homework and contact data. Paged readers take
 * a row count first and build a SQL LIMIT from it, and subscription menus and article packages are
 * stored as Gson JSON text.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.entity.ADListEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.Custom_NoticeEntity;
import com.branolor.woxiao_teacher.entity.Custom_Notice_ListEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.FunctionMenuEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class WoXiaoDbHelper {
    /**
     * Context handed to DBHelper.getInstance on every call; for the shared instance this is
     * whichever Context reached getInstance first, because later Contexts are ignored once the
     * instance exists.
     */
    private Context mContext;

    /**
     * Single Gson used to write FunctionMenu and ArticlePackage lists as JSON text and to parse
     * them back on read.
     */
    Gson gson;
    /**
     * Set once by getInstance and then returned to every later caller, whatever Context they pass.
     */
    public static WoXiaoDbHelper instance;

    /**
     * Zero-length array used only as a monitor. Methods that wrap their work in
     * synchronized(dbLock) exclude each other on this instance, and because Java monitors are
     * re-entrant a pager can call a count method that locks dbLock again without blocking itself.
     */
    private byte[] dbLock = new byte[0];

    /**
     * Only stores the Context and creates the Gson; no database access happens until a method
     * runs.
     */
    public WoXiaoDbHelper(Context mContext) {
        this.mContext = mContext;
        gson = new Gson();
    }

    /**
     * Double-checked creation: the unlocked null test skips the class lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * building two helpers.
     */
    public static WoXiaoDbHelper getInstance(Context mContext) {
        if (instance == null) {
            synchronized (WoXiaoDbHelper.class) {
                if (instance == null) {
                    instance = new WoXiaoDbHelper(mContext);
                }
            }
        }
        return instance;
    }

    // region course操作
    public void addCourse(CourseEntity item) {
        // Inserts one course row. The name is trimmed first, so " Math " is stored as "Math", and
        // a null name throws before any SQL runs.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into Course (courseid,courseName) values (?,?)";
            db.execSQL(sql, new Object[] { item.getCourseID(), item.getCourseName().trim() });
            db.close();
        }
    }

    /**
     * Has no WHERE clause, so every course row is removed, not just those of one user.
     */
    public void deleteCourse() {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from course";
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Reads every course in table order, one CourseEntity per row; an empty table gives an empty
     * list, never null.
     */
    public List<CourseEntity> getCourseList() {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<CourseEntity> courseList = new ArrayList<CourseEntity>();
            String sql = "select courseid,coursename from course";
            Cursor myCursor = db.rawQuery(sql, null);
            while (myCursor.moveToNext()) {
                CourseEntity nItem = new CourseEntity();
                nItem.setCourseID(myCursor.getInt(0));
                nItem.setCourseName(myCursor.getString(1));
                courseList.add(nItem);
            }
            myCursor.close();
            db.close();
            return courseList;
        }
    }

    /**
     * Looks up one course by id. getCount() picks the branch: with no match the method returns
     * null rather than an empty entity, otherwise the first row fills the new CourseEntity.
     */
    public CourseEntity getCourse(int courseID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select courseid,coursename from course where courseID=?";
            Cursor myCursor = db.rawQuery(sql, new String[] { courseID + "" });
            CourseEntity nItem = new CourseEntity();
            if (myCursor.getCount() > 0) {
                if (myCursor.moveToFirst()) {
                    nItem.setCourseID(myCursor.getInt(0));
                    nItem.setCourseName(myCursor.getString(1));
                }
                db.close();
                myCursor.close();
                return nItem;
            } else {
                db.close();
                myCursor.close();
                return null;
            }
        }
    }

    // endregion//

    // region Users操作
    public void addUsers(UserEntity item) {
        // Inserts a Users row stamped with the current time as LastLoginTime in "yyyy-MM-dd
        // HH:mm:ss" form; LoginStatus is bound as its string form by the + "" concatenation.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into users (User_ID,Session_Key,Mobile,Password,LoginStatus,LastLoginTime)"
                    + "values (?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { item.getUserID(),
                    item.getSession_Key(), item.getMobile(),
                    item.getPassword(), item.getLoginStatus() + "",
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss") });
            db.close();
        }
    }

    /**
     * 不能更新手机号
     *
     * @param userid
     * @param teacherName
     * @param sex
     * @param personalMsg
     * @param teacherMobileShort
     */
    public void setUserInfo(int userid, String teacherName, String sex,
                            String personalMsg, String teacherMobileShort) {
        // Rows are matched by User_ID only, so nothing is created when the id is absent; use the
        // six-argument overload when Mobile must change too.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update users set teacherName=?, sex=?,Personal_MSG=?"
                    + ",teachermobileShort=? Where User_ID=?";
            db.execSQL(sql, new Object[] { teacherName, sex, personalMsg,
                    teacherMobileShort, userid });
            db.close();
        }
    }

    /**
     * Same update as the five-argument overload with Mobile added as the first bound value; an
     * unknown User_ID changes no row.
     */
    public void setUserInfo(int userid, String mobile, String teacherName, String sex,
                            String personalMsg, String teacherMobileShort) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update users set mobile=?, teacherName=?, sex=?,Personal_MSG=?"
                    + ",teachermobileShort=? Where User_ID=?";
            db.execSQL(sql, new Object[] { mobile, teacherName, sex, personalMsg,
                    teacherMobileShort, userid });
            db.close();
        }
    }

    /**
     * Refreshes the session, login data and password of a stored user and restamps LastLoginTime
     * with the current time. It never inserts, so the user must already exist from addUsers for
     * this to have effect.
     */
    public void setUsers(UserEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update users set Session_Key=?,mobile=?,password=?,loginstatus=?"
                    + ",lastLoginTime=? Where User_ID=?";
            db.execSQL(sql, new Object[] { item.getSession_Key(),
                    item.getMobile(), item.getPassword(), item.getLoginStatus(),
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    item.getUserID() });
            db.close();
        }
    }

    /**
     * Writes one Users column chosen by Field. The column name and User_ID are spliced into the
     * SQL text while only the value is bound, so Field must be an exact column name of users or
     * execSQL throws.
     */
    public void setUsers(int User_ID, String Field, String vString) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update users set " + Field + "=? Where User_ID=" + User_ID;
            db.execSQL(sql, new Object[] { vString });
            db.close();
        }
    }

    /**
     * Goes through getUsers, so it takes dbLock there; returns "" when the user is absent or its
     * teacher name is null, otherwise the trimmed name.
     */
    public String getUserName(int userID) {
        UserEntity tmpUser = getUsers(userID);
        if (tmpUser == null) {
            return "";
        } else {
            return tmpUser.getTeacherName() != null ? tmpUser.getTeacherName()
                    .trim() : "";
        }
    }

    /**
     * Loads one user by User_ID, or returns null when no row matches. Each NULL text column is
     * replaced with "" so callers can call string methods directly, while LoginStatus and the GPS
     * values come straight from getInt and getFloat.
     */
    public UserEntity getUsers(int userID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db
                    .rawQuery(
                            "select User_ID,Mobile,password,teacherName,Session_Key,sex,LoginStatus,LastLoginTime,GPS_X,GPS_Y,Personal_MSG,teacherMobileShort from users where User_ID=?",
                            new String[] { userID + "" });
            UserEntity nItem = null;
            if (myCursor.getCount() > 0) {
                if (myCursor.moveToFirst()) {
                    nItem = new UserEntity();
                    nItem.setUserID(myCursor.getInt(0));
                    nItem.setMobile(myCursor.getString(1) != null ? myCursor
                            .getString(1) : "");
                    nItem.setPassword(myCursor.getString(2) != null ? myCursor
                            .getString(2) : "");
                    nItem.setTeacherName(myCursor.getString(3) != null ? myCursor
                            .getString(3) : "");
                    nItem.setSession_Key(myCursor.getString(4) != null ? myCursor
                            .getString(4) : "");
                    nItem.setSex(myCursor.getString(5) != null ? myCursor
                            .getString(5) : "");
                    nItem.setLoginStatus(myCursor.getInt(6));
                    nItem.setGps_X(myCursor.getFloat(8));
                    nItem.setGps_Y(myCursor.getFloat(9));
                    nItem.setPersonal_MSG(myCursor.getString(10) != null ? myCursor
                            .getString(10) : "");
                    nItem.setTeacherMobileShort(myCursor.getString(11) != null ? myCursor
                            .getString(11) : "");// 用户手机号码简写
                }
                db.close();
                myCursor.close();
                return nItem;
            } else {
                db.close();
                myCursor.close();
                return null;
            }
        }
    }

    // endregion//
    // region HomeWork 作业
    public void addHomeWork(HomeWorkEntity item) {
        // Stores one homework row with the entity's own readed flag and both date fields. No
        // duplicate test is made here; checkMsgID_Homework is the method that reports an existing
        // msg_id.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into HomeWork (own_user_id,schoolname,sectid,courseid,studname,content,sdate,readed,teacherid,msg_id,sdate2) values(?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { item.getOwn_User_ID(),
                    item.getSchoolName(), item.getSectID(), item.getCourseID(),
                    item.getStudName(), item.getContent(), item.getsDate(),
                    item.getReaded(), item.getTeacherID(), item.getMsg_ID(),
                    item.getsDate2() });
            db.close();
        }
    }

    /**
     * Lists all homework of a user, newest sdate2 first. The inner join with course drops any
     * homework whose courseid has no course row, so a course must be stored before its homework
     * appears here.
     */
    public List<HomeWorkEntity> getHomeWorkList(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<HomeWorkEntity> nList = new ArrayList<HomeWorkEntity>();
            String sql = "select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.own_user_id=? order by homework.sdate2 desc ";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                HomeWorkEntity nItem = new HomeWorkEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSchoolName(myCursor.getString(2));
                nItem.setSectID(myCursor.getInt(3));
                nItem.setCourseID(myCursor.getInt(4));
                nItem.setStudName(myCursor.getString(5));
                nItem.setContent(myCursor.getString(6));
                nItem.setsDate(myCursor.getString(7));
                nItem.setReaded(myCursor.getInt(8));
                nItem.setTeacherID(myCursor.getInt(9));
                nItem.setCourseName(myCursor.getString(10));
                nItem.setMsg_ID(myCursor.getLong(11));
                nItem.setsDate2(myCursor.getLong(12));
                nList.add(nItem);
            }
            myCursor.close();
            db.close();
            return nList;
        }
    }

    /**
     * Counts one user's homework for one course. count(*) always returns exactly one row, so num
     * is only left at 0 when that count is zero.
     */
    public int getHomeWork_Count(int Own_User_ID, int CourseID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db
                    .rawQuery(
                            "select count(*) from Homework where own_user_id=? and courseid=?",
                            new String[] { Own_User_ID + "", CourseID + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return num;
        }
    }

    /**
     * Returns one page of a course's homework, read in ascending sdate2 order but positioned from
     * the newest end. PageIndex counts the records already loaded, and each page holds at most ten
     * rows.
     */
    public List<HomeWorkEntity> getHomeWorkList(int Own_User_ID, int CourseID,
                                                int PageIndex) {
        synchronized (dbLock) {
            int recCount = getHomeWork_Count(Own_User_ID, CourseID);
            // With 25 rows, PageIndex 0 gives sRecNo 15 and limit 15,10 (rows 15 to 24), PageIndex
            // 10 gives limit 5,10, and PageIndex 20 gives sRecNo -5, so the else branch uses limit
            // 0,5 for the oldest five.
            int sRecNo = (recCount - (PageIndex + 10));
            String pageSQL = (sRecNo >= 0) ? ("limit " + sRecNo + ",10")
                    : ("limit 0," + (recCount - PageIndex));

            // The count above opened and closed the database on its own, so the page query opens
            // it again here while still holding dbLock.
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<HomeWorkEntity> nList = new ArrayList<HomeWorkEntity>();
            // The order must stay ascending for the offset computed above to count from the oldest
            // row. Filtering on course.courseid is the same as filtering on homework.courseid
            // through the join.
            String sql = "select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.own_user_id=? and course.courseid=? order by homework.sdate2 asc "
                    + pageSQL;

            Cursor myCursor = db.rawQuery(sql, new String[] {
                    Own_User_ID + "", CourseID + "" });

            while (myCursor.moveToNext()) {
                HomeWorkEntity nItem = new HomeWorkEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSchoolName(myCursor.getString(2));
                nItem.setSectID(myCursor.getInt(3));
                nItem.setCourseID(myCursor.getInt(4));
                nItem.setStudName(myCursor.getString(5));
                nItem.setContent(myCursor.getString(6));
                nItem.setsDate(myCursor.getString(7));
                nItem.setReaded(myCursor.getInt(8));
                nItem.setTeacherID(myCursor.getInt(9));
                nItem.setCourseName(myCursor.getString(10));
                nItem.setMsg_ID(myCursor.getLong(11));
                nItem.setsDate2(myCursor.getLong(12));
                nList.add(nItem);
            }
            myCursor.close();
            db.close();
            return nList;
        }
    }

    /**
     * Fetches one homework by rowid. When nothing matches it still returns the fresh, unfilled
     * HomeWorkEntity created before the lock, so callers cannot test the result for null to detect
     * absence.
     */
    public HomeWorkEntity getHomeWork(int ID) {
        HomeWorkEntity nItem = new HomeWorkEntity();
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.rowid=?";
            Cursor myCursor = db.rawQuery(sql, new String[] { ID + "" });
            if (myCursor.moveToFirst()) {
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSchoolName(myCursor.getString(2));
                nItem.setSectID(myCursor.getInt(3));
                nItem.setCourseID(myCursor.getInt(4));
                nItem.setStudName(myCursor.getString(5));
                nItem.setContent(myCursor.getString(6));
                nItem.setsDate(myCursor.getString(7));
                nItem.setReaded(myCursor.getInt(8));
                nItem.setTeacherID(myCursor.getInt(9));
                nItem.setCourseName(myCursor.getString(10));
                nItem.setMsg_ID(myCursor.getLong(11));
                nItem.setsDate2(myCursor.getLong(12));
            }
            myCursor.close();
            db.close();
            return nItem;
        }
    }

    /**
     * Counts the user's unread homework (readed=0); updateHomeWork sets readed to 1 and so lowers
     * this count.
     */
    public int getHomeWorkNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            int s_count = 0;
            String sql = "select count(*) from homework where own_user_id=? and readed=0 ";
            Cursor s_cursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            if (s_cursor.moveToFirst()) {
                s_count = s_cursor.getInt(0);
            }
            s_cursor.close();
            db.close();
            return s_count;
        }
    }

    /**
     * Removes every homework of one user for one course; both ints are concatenated into the SQL
     * text.
     */
    public void deleteHomeWork(int Own_User_ID, int CourseID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from homework where own_user_id=" + Own_User_ID
                    + " and courseid=" + CourseID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Deletes by rowid, the same value getHomeWorkList and getHomeWork place in setID.
     */
    public void deleteHomeWork(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from homework where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Marks one homework read by rowid; if it was unread, getHomeWorkNotifyNum and
     * getSchoolNotifyNum each drop by one.
     */
    public void updateHomeWork(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update homework set readed=1 where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    // endregion//

    // region Notice 通知
    public int getNoticeNotifyNum(int Own_User_ID) {
        // Counts unread notices of a user, the notice counterpart of getHomeWorkNotifyNum.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            int s_count = 0;
            String sql = "select count(*) from Notice where own_user_id=? and readed=0 ";
            Cursor s_cursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            if (s_cursor.moveToFirst()) {
                s_count = s_cursor.getInt(0);
            }
            s_cursor.close();
            db.close();
            return s_count;
        }
    }

    /**
     * Always stores the notice as unread by binding Readed to 0, whatever the entity holds, and
     * trims the sender name; a null sender name throws before the insert.
     */
    public void addNotice(NoticeEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into Notice (own_user_id,Send_UserName,content,SDate,Readed,msg_id,sdate2,imageIds) values(?,?,?,?,?,?,?,?)";
            db.execSQL(sql,
                    new Object[] { item.getOwn_User_ID(),
                            item.getSend_UserName().trim(), item.getContent(),
                            item.getsDate(), 0, item.getMsg_ID(),
                            item.getsDate2(), item.getImageIDs() });
            db.close();
        }
    }

    /**
     * Lists all notices of a user, newest sdate2 first; ID holds the rowid that getNotice,
     * deleteNotice and updateNotice take.
     */
    public List<NoticeEntity> getNoticesList(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<NoticeEntity> nList = new ArrayList<NoticeEntity>();
            String sql = "select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from Notice where own_user_id=? order by sdate2 desc ";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                NoticeEntity nItem = new NoticeEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSend_UserName(myCursor.getString(2));
                nItem.setContent(myCursor.getString(3));
                nItem.setsDate(myCursor.getString(4));
                nItem.setReaded(myCursor.getInt(5));
                nItem.setMsg_ID(myCursor.getLong(6));
                nItem.setsDate2(myCursor.getLong(7));
                nItem.setImageIDs(myCursor.getString(8));
                nList.add(nItem);
            }
            myCursor.close();
            db.close();
            return nList;
        }
    }

    /**
     * Total notice count of a user, read or unread; getNoticesList uses it to place its page
     * window.
     */
    public int getNotice_Count(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select count(*) from Notice where own_user_id=?";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return num;
        }
    }

    /**
     * Pages notices ten at a time like the homework pager. With 12 notices, PageIndex 0 gives
     * sRecNo 2 and limit 2,10, the newest ten with the oldest of them first; PageIndex 10 gives
     * sRecNo -8 and limit 0,2.
     */
    public List<NoticeEntity> getNoticesList(int Own_User_ID, int PageIndex) {
        synchronized (dbLock) {
            int recCount = getNotice_Count(Own_User_ID);
            int sRecNo = (recCount - (PageIndex + 10));
            String pageSQL = (sRecNo >= 0) ? ("limit " + sRecNo + ",10")
                    : ("limit 0," + (recCount - PageIndex));

            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<NoticeEntity> nList = new ArrayList<NoticeEntity>();
            String sql = "select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from Notice where own_user_id=? order by sdate2 asc " + pageSQL;
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                NoticeEntity nItem = new NoticeEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSend_UserName(myCursor.getString(2));
                nItem.setContent(myCursor.getString(3));
                nItem.setsDate(myCursor.getString(4));
                nItem.setReaded(myCursor.getInt(5));
                nItem.setMsg_ID(myCursor.getLong(6));
                nItem.setsDate2(myCursor.getLong(7));
                nItem.setImageIDs(myCursor.getString(8));
                nList.add(nItem);
            }
            myCursor.close();
            db.close();
            return nList;
        }
    }

    /**
     * Like getHomeWork, a rowid that matches nothing yields an empty NoticeEntity rather than
     * null.
     */
    public NoticeEntity getNotice(int ID) {
        NoticeEntity nItem = new NoticeEntity();
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from notice where rowid=?";
            Cursor myCursor = db.rawQuery(sql, new String[] { ID + "" });
            if (myCursor.moveToFirst()) {
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setSend_UserName(myCursor.getString(2));
                nItem.setContent(myCursor.getString(3));
                nItem.setsDate(myCursor.getString(4));
                nItem.setReaded(myCursor.getInt(5));
                nItem.setMsg_ID(myCursor.getLong(6));
                nItem.setsDate2(myCursor.getLong(7));
                nItem.setImageIDs(myCursor.getString(8));
            }
            myCursor.close();
            db.close();
            return nItem;
        }
    }

    /**
     * Removes every notice of one user; the user id is concatenated into the SQL.
     */
    public void deleteAllNotice(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Notice where own_user_id=" + Own_User_ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Removes one notice by rowid.
     */
    public void deleteNotice(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Notice where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Marks one notice read by rowid, lowering getNoticeNotifyNum and getSchoolNotifyNum if it was
     * unread.
     */
    public void updateNotice(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update Notice set readed=1 where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    // endregion//通知

    // region Message 消息中心显示
    public List<MessagesEntity> getMessageList(int Own_User_ID) {
        // Builds the message-center list from four UNION branches: notices (msgtype 2, noticeNum
        // 1), homework joined to course (msgtype 3, icon id is the course id), parent chats
        // (msgtype 0) and teacher chats (msgtype 1). UNION drops rows that are equal in every
        // column. The outer query orders by the subquery's sdate2 even though sdate2 is not among
        // the returned columns.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<MessagesEntity> mList = new ArrayList<MessagesEntity>();
            String sql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum from ( ";
            // 系统消息
            sql += "select rowid,own_user_id,send_username as title,content,sdate,readed, 2 as msgtype,0 as icon_id ,1 as noticeNum ,sdate2 from Notice where own_user_id=? ";
            sql += "union  ";
            // 作业
            sql += "select homework.rowid,homework.own_user_id,course.coursename as title,homework.content as content,homework.sdate,homework.readed, 3 as msgtype,homework.courseid as icon_id ,1 as noticeNum,sdate2 from homework,course where homework.courseid=course.courseid and own_user_id=? ";
            sql += "union  ";
            // 家长
            sql += "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum,sdate2 from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0 ";
            sql += "union  ";
            // 教师
            sql += "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum,sdate2 from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            sql += ") ";
            sql += "messages order by sdate2 desc";

            // One bind value per UNION branch, in branch order; adding or removing a branch means
            // changing this array too.
            Cursor myCursor = db
                    .rawQuery(
                            sql,
                            new String[] { Own_User_ID + "", Own_User_ID + "",
                                    Own_User_ID + "", Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                MessagesEntity nItem = new MessagesEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setTitle(myCursor.getString(2));
                nItem.setContent(myCursor.getString(3));
                nItem.setsDate(myCursor.getString(4));
                nItem.setReaded(myCursor.getInt(5));
                nItem.setMsg_Type(myCursor.getInt(6));
                nItem.setMsg_Icon_ID(myCursor.getInt(7));
                nItem.setNoticeNum(myCursor.getInt(8));
                mList.add(nItem);
            }
            myCursor.close();
            db.close();
            return mList;
        }
    }

    /**
     * Builds the message center from summary tables: six chat_list branches keyed by targettype (2
     * notice, 3 homework, 0 parent, 1 teacher, 4 sent, 5 info) and one Custom_Notice_List branch
     * as msgtype 6. Every branch has the same twelve columns, so the outer select can read them by
     * position. Rows are ordered newest sdate2 first.
     */
    public List<MessagesEntity> getMessageList2(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<MessagesEntity> mList = new ArrayList<MessagesEntity>();
            String sql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum,icon_url,cnType from ( ";
            // 通知
            sql += "select rowid,own_user_id,'通知' as title,previewmsg as content, lastchatdate as sdate,0 as readed,2 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list where own_user_id=? and targettype=2 ";
            sql += "union  ";
            // 作业
            sql += "select chat_list.rowid,chat_list.own_user_id,course.coursename as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,3 as msgtype,course.courseid as icon_id,chat_list.havenew as noticeNum,chat_list.sdate2 ,'' as icon_url ,'' as cnType from chat_list ,course where chat_list.target_user_id=course.courseid and chat_list.own_user_id=? and chat_list.targettype=3 ";
            sql += "union  ";
            // 家长
            sql += "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0 ";
            sql += "union  ";
            // 教师
            sql += "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            sql += "union  ";
            // 已发送
            sql += "select rowid,own_user_id,'已发送' as title,previewmsg as content, lastchatdate as sdate,0 as readed,4 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType from chat_list where own_user_id=? and targettype=4 ";
            sql += "union  ";
            // 资讯号
            sql += "select rowid,own_user_id,'资讯号' as title,previewmsg as content, lastchatdate as sdate,0 as readed,5 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,'' as icon_url ,'' as cnType  from chat_list where own_user_id=? and targettype=5 ";
            sql += "union  ";
            // 自定义消息
            sql += "select rowid,own_user_id,typeName as title,  previewmsg as content,lastchatdate as sdate,0 as readed,6 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2 ,iconUrl as icon_url,[type] as cnType from custom_notice_list where own_user_id=?";

            sql += ") ";
            sql += "messages order by sdate2 desc";

            // Seven bind values for the seven branch placeholders, all the same user id; their
            // count must follow the branches above.
            Cursor myCursor = db.rawQuery(sql, new String[] { Own_User_ID + "",
                    Own_User_ID + "", Own_User_ID + "", Own_User_ID + "",
                    Own_User_ID + "", Own_User_ID + "", Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                MessagesEntity nItem = new MessagesEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setTitle(myCursor.getString(2));
                nItem.setContent(myCursor.getString(3));
                nItem.setsDate(myCursor.getString(4));
                nItem.setReaded(myCursor.getInt(5));
                nItem.setMsg_Type(myCursor.getInt(6));
                nItem.setMsg_Icon_ID(myCursor.getInt(7));
                nItem.setNoticeNum(myCursor.getInt(8));
                nItem.setIconUrl(myCursor.getString(9));
                nItem.setCnType(myCursor.getString(10));
                mList.add(nItem);
            }
            myCursor.close();
            db.close();
            return mList;
        }
    }

    // endregion

    // region 教师联系人
    public void addContacts_Teacher(Contacts_TeacherEntity item) {
        // Inserts one teacher contact. Every value is bound as a string, with the numeric ids
        // turned into text by concatenation with "".
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into Contacts_Teacher (own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(
                    sql,
                    new String[] { item.getOwn_User_ID() + "",
                            item.getTeacherID() + "", item.getTeacherName(),
                            item.getTeacherMobile(), item.getSex(),
                            item.getPersonal_MSG(), item.getSchoolID() + "",
                            item.getSchoolName(),
                            item.getTeacherName_PinYin_Index(),
                            item.getTeacherName_PinYin(),
                            item.getTeacherMobileShort() });
            db.close();
        }
    }

    /**
     * Updates a teacher contact matched by owner and TeacherID; when that pair is absent no row
     * changes and nothing is inserted.
     */
    public void updateConteacts_Teacher(int Own_User_ID,
                                        Contacts_TeacherEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "UPDATE Contacts_Teacher SET TeacherName=?,TeacherMobile=?,Sex=?,Personal_MSG=?,SchoolID=?,SchoolName=?,TeacherName_PinYin_Index=?,TeacherName_PinYin=?,TeacherMobileShort=? WHERE Own_User_ID=? and TeacherID=?";
            db.execSQL(
                    sql,
                    new Object[] { item.getTeacherName(),
                            item.getTeacherMobile(),item.getSex(),
                            item.getPersonal_MSG(), item.getSchoolID(),
                            item.getSchoolName(),
                            item.getTeacherName_PinYin_Index(),
                            item.getTeacherName_PinYin(),
                            item.getTeacherMobileShort(), Own_User_ID,
                            item.getTeacherID() });
            db.close();
        }
    }

    /**
     * Removes every teacher contact of one owner.
     */
    public void deleteConteacts_Teacher(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Contacts_Teacher where own_user_id=" + Own_User_ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Removes one teacher contact of one owner; both ids are concatenated into the SQL.
     */
    public void deleteConteacts_Teacher(int Own_User_ID, int TeacherID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Contacts_Teacher where own_user_id="
                    + Own_User_ID + " and teacherid=" + TeacherID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Returns the trimmed stored name, or "" when getContacts_Teacher finds no row for the pair.
     */
    public String getTeacherName(int Own_User_ID, int TeacherID) {
        Contacts_TeacherEntity teacherEntity = getContacts_Teacher(
                Own_User_ID, TeacherID);
        if (teacherEntity != null)
            return teacherEntity.getTeacherName().trim();
        else
            return "";
    }

    /**
     * Loads a teacher contact by owner and teacher id, or returns null. If several rows share that
     * pair, the first row the query returns is used.
     */
    public Contacts_TeacherEntity getContacts_Teacher(int Own_User_ID,
                                                      int TeacherID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort from contacts_teacher where own_user_id=? and teacherid=?";
            Cursor myCursor = db.rawQuery(sql, new String[] {
                    Own_User_ID + "", TeacherID + "" });
            Contacts_TeacherEntity item = null;
            if (myCursor.moveToFirst()) {
                item = new Contacts_TeacherEntity();
                item.setOwn_User_ID(myCursor.getInt(0));
                item.setTeacherID(myCursor.getInt(1));
                item.setTeacherName(myCursor.getString(2));
                item.setTeacherMobile(myCursor.getString(3));
                item.setSex(myCursor.getString(4));
                item.setPersonal_MSG(myCursor.getString(5));
                item.setSchoolID(myCursor.getInt(6));
                item.setSchoolName(myCursor.getString(7));
                item.setTeacherName_PinYin_Index(myCursor.getString(8));
                item.setTeacherName_PinYin(myCursor.getString(9));
                item.setTeacherMobileShort(myCursor.getString(10));// 手机号后多位
            }
            myCursor.close();
            db.close();
            return item;
        }
    }

    /**
     * Lists an owner's teacher contacts sorted ascending by the stored teachername_pinyin text; an
     * owner with none gets an empty list.
     */
    public List<Contacts_TeacherEntity> getContacts_TeacherList(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort from contacts_teacher where own_user_id=? order by teachername_pinyin asc";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            List<Contacts_TeacherEntity> items = new ArrayList<Contacts_TeacherEntity>();
            while (myCursor.moveToNext()) {
                Contacts_TeacherEntity item = new Contacts_TeacherEntity();
                item.setOwn_User_ID(myCursor.getInt(0));
                item.setTeacherID(myCursor.getInt(1));
                item.setTeacherName(myCursor.getString(2));
                item.setTeacherMobile(myCursor.getString(3));
                item.setSex(myCursor.getString(4));
                item.setPersonal_MSG(myCursor.getString(5));
                item.setSchoolID(myCursor.getInt(6));
                item.setSchoolName(myCursor.getString(7));
                item.setTeacherName_PinYin_Index(myCursor.getString(8));
                item.setTeacherName_PinYin(myCursor.getString(9));
                item.setTeacherMobileShort(myCursor.getString(10));
                items.add(item);
            }
            myCursor.close();
            db.close();
            return items;
        }
    }

    /**
     * @param Own_User_ID 本人ID
     * @param item        更新家长联系人
     */
    public void updateContacts_Family(int Own_User_ID,
                                      Contacts_FamilyEntity item) {
        // Matches on owner and UserID only, so when one parent has rows for several students,
        // every one of those rows gets the new mobile, name, sex and message.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "UPDATE Contacts_Family SET UserMobile=?,UserName=?,Sex=?,Personal_MSG=? WHERE Own_User_ID=? AND UserID=?";
            Object[] bindArgs = new Object[] { item.getMobile(), item.getUserName(), item.getSex(),
                    item.getPersonal_MSG(), Own_User_ID,
                    item.getUserID() };
            db.execSQL(sql, bindArgs);
            db.close();
        }
    }

    /**
     * 删除所有联系人
     *
     * @param Own_User_ID
     */
    public void deleteContacts_Family(int Own_User_ID) {
        // Removes every parent contact of one owner.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from contacts_family where own_user_id="
                    + Own_User_ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * 删除联系人
     *
     * @param Own_User_ID
     * @param UserID
     * @param StudID
     */
    // 采用userid+studid作为关键标志
    public void deleteContacts_Family(int Own_User_ID, int UserID, int StudID) {
        // Only the row with this UserID and StudID goes; rows for the same parent's other students
        // stay.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from contacts_family where own_user_id="
                    + Own_User_ID + " and userID=" + UserID+" and StudID="+StudID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Inserts one parent contact row for a parent and student pair, the same UserID plus StudID
     * key the three-argument delete uses. Numeric ids are bound as text; classID goes in as the
     * string the entity holds.
     */
    public void addContacts_Family(Contacts_FamilyEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into contacts_family (own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index," +
                "userName_PinYin,studID,appSectID,classID,sectName,studname) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(
                    sql,
                    new String[] { item.getOwn_User_ID() + "",
                            item.getUserID() + "", item.getMobile(),
                            item.getUserName(), item.getSex(),
                            item.getPersonal_MSG(),
                            item.getUserName_PinYin_Index(),
                            item.getUserName_PinYin(),item.getStudID()+"", item.getAppSectID()+"",
                            item.getClassID(),item.getSectName(),item.getStudName()});
            db.close();
        }
    }

    /**
     * Returns the trimmed name from the first matching parent row, or "" when none exists.
     */
    public String getFamilyUserName(int Own_User_ID, int UserID) {
        Contacts_FamilyEntity fEnt = getContacts_Family(Own_User_ID, UserID);
        if (fEnt != null)
            return fEnt.getUserName().trim();
        else
            return "";
    }
    /**
     * Formats the parent name with the student name in brackets: parent "P" with student "S" gives
     * "P(S)". When one parent has several students, only the student of the first row
     * getContacts_Family returns appears.
     */
    public String getFamilyUserNameAndStudName(int Own_User_ID, int UserID) {
        Contacts_FamilyEntity fEnt = getContacts_Family(Own_User_ID, UserID);
        if (fEnt != null)
            return fEnt.getUserName().trim()+"("+fEnt.getStudName().trim()+")";
        else
            return "";
    }

    /**
     * Looks up by owner and UserID only, so for a parent with several students it returns
     * whichever row the query yields first; null when no row matches.
     */
    public Contacts_FamilyEntity getContacts_Family(int Own_User_ID, int UserID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select own_user_id,userID,userMobile,username,sex,personal_msg," +
                "userName_PinYin_Index,userName_PinYin,studID,appSectID," +
                "classID,sectName,studname from contacts_family where own_user_id=? and userid=?";
            Cursor myCursor = db.rawQuery(sql, new String[] {
                    Own_User_ID + "", UserID + "" });
            Contacts_FamilyEntity item = null;
            if (myCursor.moveToFirst()) {
                item = new Contacts_FamilyEntity();
                item.setOwn_User_ID(myCursor.getInt(0));
                item.setUserID(myCursor.getInt(1));
                item.setMobile(myCursor.getString(2));
                item.setUserName(myCursor.getString(3));
                item.setSex(myCursor.getString(4));
                item.setPersonal_MSG(myCursor.getString(5));
                item.setUserName_PinYin_Index(myCursor.getString(6));
                item.setUserName_PinYin(myCursor.getString(7));
                item.setStudID(myCursor.getInt(8));
                item.setAppSectID(myCursor.getInt(9));
                item.setClassID(myCursor.getString(10));
                item.setSectName(myCursor.getString(11));
                item.setStudName(myCursor.getString(12));

            }
            myCursor.close();
            db.close();
            return item;
        }
    }

    /**
     * Lists an owner's parent contacts by username_pinyin, one entry per stored row, so a parent
     * stored with two students appears twice.
     */
    public List<Contacts_FamilyEntity> getContacts_FamilyList(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql ="select own_user_id,userID,userMobile,username,sex,personal_msg," +
                "userName_PinYin_Index,userName_PinYin,studID,appSectID," +
                "classID,sectName,studname from contacts_family where own_user_id=? order by username_pinyin asc";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            List<Contacts_FamilyEntity> items = new ArrayList<Contacts_FamilyEntity>();
            while (myCursor.moveToNext()) {
                Contacts_FamilyEntity item = new Contacts_FamilyEntity();
                item.setOwn_User_ID(myCursor.getInt(0));
                item.setUserID(myCursor.getInt(1));
                item.setMobile(myCursor.getString(2));
                item.setUserName(myCursor.getString(3));
                item.setSex(myCursor.getString(4));
                item.setPersonal_MSG(myCursor.getString(5));
                item.setUserName_PinYin_Index(myCursor.getString(6));
                item.setUserName_PinYin(myCursor.getString(7));
                item.setStudID(myCursor.getInt(8));
                item.setAppSectID(myCursor.getInt(9));
                item.setClassID(myCursor.getString(10));
                item.setSectName(myCursor.getString(11));
                item.setStudName(myCursor.getString(12));
                items.add(item);
            }
            return items;
        }
    }

    // endregion//家长联系人

    // region emchatList
    public void addChat_List(Chat_ListEntity item) {
        // Adds one conversation summary as given. CheckChat_List reports whether a row for the
        // same owner, target and type already exists.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
            db.execSQL(
                    sql,
                    new Object[] { item.getOwn_User_ID(),
                            item.getTarget_User_ID(), item.getTargetType(),
                            item.getLastDateTime(), item.getHaveNew(),
                            item.getPreviewMSG(), item.getsDate2() });
            db.close();
        }
    }

    /**
     * Sets one conversation's unread counter to zero, which removes it from getChat_ListNotifyNum.
     */
    public void clear_HaveNew(int Own_User_ID, int Target_User_ID,
                              int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update chat_list set HaveNew=0 where Own_User_ID=? and Target_User_ID=? and targettype=?";
            db.execSQL(sql, new Object[] { Own_User_ID, Target_User_ID,
                    TargetType });
            db.close();
        }
    }

    /**
     * Lowers one conversation's unread counter by exactly one per call.
     */
    public void update_HaveNew(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update chat_list set HaveNew=HaveNew-1 where Own_User_ID=? and Target_User_ID=? and targettype=?";
            db.execSQL(sql, new Object[] { Own_User_ID, Target_User_ID,
                    TargetType });
            db.close();
        }
    }


    /**
     * Refreshes a conversation summary. Date, preview and sdate2 are replaced, while HaveNew grows
     * by the entity's HaveNew: a stored 2 plus an entity value of 1 gives 3.
     */
    public void updateChat_List(Chat_ListEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update chat_list set LastChatDate=?,HaveNew=HaveNew+?,PreviewMSG=?,sdate2=? where Own_User_ID=? and Target_User_ID=? and targettype=?";
            db.execSQL(
                    sql,
                    new Object[] { item.getLastDateTime(), item.getHaveNew(),
                            item.getPreviewMSG(), item.getsDate2(),
                            item.getOwn_User_ID(), item.getTarget_User_ID(),
                            item.getTargetType() });
            db.close();
        }
    }

    /**
     * Returns how many summary rows match the owner, target and type; 0 means no summary exists
     * yet for that conversation.
     */
    public int CheckChat_List(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select Count(*) from Chat_List where Own_User_ID=? and Target_User_ID=? and TargetType=? ";
            Cursor myCursor = db.rawQuery(sql, new String[] {
                    Own_User_ID + "", Target_User_ID + "", TargetType + "" });
            int iCount = 0;
            while (myCursor.moveToNext()) {
                iCount = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return iCount;
        }
    }

    /**
     * Sums unread counters across a user's conversations, leaving out target types 4 and 5 (sent
     * and info in getMessageList2). The aggregate returns one row, so the loop assigns once.
     */
    public int getChat_ListNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select sum(HaveNew) from Chat_List where Own_User_ID=? and targetType not in(4,5)";
            Cursor s_cursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            int s_count = 0;
            while (s_cursor.moveToNext()) {
                s_count = s_cursor.getInt(0);
            }
            s_cursor.close();
            db.close();
            return s_count;
        }
    }

    /**
     * UNION ALL keeps both count rows even when they are equal: 3 unread homework and 3 unread
     * notices give rows 3 and 3, summed to 6, while plain UNION would merge them into one row and
     * return 3.
     */
    public int getSchoolNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "select count(*) as num from homework where readed=0 and own_user_id=? ";

            sql += "union all ";
            sql += "select count(*) as num from notice where readed=0 and own_user_id=?  ";

            Cursor s_cursor = db.rawQuery(sql, new String[] { Own_User_ID + "",Own_User_ID + "" });
            int s_count = 0;
            while (s_cursor.moveToNext()) {
                s_count += s_cursor.getInt(0);
            }
            s_cursor.close();
            db.close();
            return s_count;
        }
    }

    /**
     * Lists every conversation summary of a user, newest sdate2 first; ID holds the rowid that
     * deleteChat_List(int) takes.
     */
    public List<Chat_ListEntity> getChat_List(int Own_User_ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<Chat_ListEntity> iList = new ArrayList<Chat_ListEntity>();
            String sql = "select rowid,own_user_id,Target_User_ID,TargetType,HaveNew,PreviewMSG,LastChatDate,sdate2 from Chat_List where own_user_id=? order by sdate2 desc ";
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "" });
            while (myCursor.moveToNext()) {
                Chat_ListEntity iItem = new Chat_ListEntity();
                iItem.setID(myCursor.getInt(0));
                iItem.setOwn_User_ID(myCursor.getInt(1));
                iItem.setTarget_User_ID(myCursor.getInt(2));
                iItem.setTargetType(myCursor.getInt(3));
                iItem.setHaveNew(myCursor.getInt(4));
                iItem.setPreviewMSG(myCursor.getString(5));
                iItem.setLastDateTime(myCursor.getString(6));
                iItem.setsDate2(myCursor.getLong(7));
                iList.add(iItem);
            }
            myCursor.close();
            db.close();
            return iList;
        }
    }

    /**
     * Deletes one conversation summary by rowid.
     */
    public void deleteChat_List(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Chat_List where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Deletes the summary of one conversation by owner, target and type; the history rows are
     * removed separately by deleteChat_History.
     */
    public void deleteChat_List(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Chat_List where own_user_id=? and Target_User_ID=? and TargetType=?";
            db.execSQL(sql, new String[] { Own_User_ID + "",
                    Target_User_ID + "", TargetType + "" });
            db.close();
        }
    }

    // endregion//

    // region Chat_History
    public void addChat_History(Chat_HistoryEntity item) {
        // Appends one message to a conversation's history without a duplicate test;
        // checkMsgID_Chat_History reports whether a msg_id is already stored.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into Chat_History (own_user_id,Target_User_ID,TargetType,MSG_Type,InOut,MSG,SDate,msg_id,sdate2) values(?,?,?,?,?,?,?,?,?)";
            db.execSQL(
                    sql,
                    new Object[] { item.getOwn_User_ID(),
                            item.getTarget_User_ID(), item.getTargetType(),
                            item.getMSG_Type(), item.getInOut(), item.getMSG(),
                            item.getSDate(), item.getMsg_ID(), item.getsDate2() });
            db.close();
        }
    }

    /**
     * Clears the whole history of one conversation; its chat_list summary is left in place.
     */
    public void deleteChat_History(int Own_User_ID, int Target_User_ID,int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Chat_History where Own_User_ID=? and Target_User_ID=? and TargetType=?";
            db.execSQL(sql, new String[] { Own_User_ID + "",
                    Target_User_ID + "", TargetType + "" });
            db.close();
        }
    }

    /**
     * Deletes one history message by rowid.
     */
    public void deleteChat_History(int ID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Chat_History where rowid=? ";
            db.execSQL(sql, new String[] { ID + "" });
            db.close();
        }
    }

    /**
     * Within one conversation, rewrites MSG on every MSG_Type 1 row whose current text equals
     * oldMSG. All such rows change together, and no row changes when oldMSG matches none.
     */
    public void setChat_History_Image(int Own_User_ID, int Target_User_ID, int TargetType, String oldMSG, String newMSG) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update Chat_History set MSG=? where MSG_Type=1 and Own_User_ID=? and Target_User_ID=? and TargetType=? and msg=?";
            db.execSQL(sql, new String[] { newMSG, Own_User_ID + "", Target_User_ID + "", TargetType + "", oldMSG });
            db.close();
        }
    }

    /**
     * Pages one conversation in rowid order, 20 messages per page, positioned back from the
     * newest.
     */
    public List<Chat_HistoryEntity> getChat_HistoryList(int Own_User_ID, int Target_User_ID, int TargetType, int PageIndex) {
        synchronized (dbLock) {
            int recCount = getChat_History_Count(Own_User_ID, Target_User_ID,
                    TargetType);
            // With 45 messages, PageIndex 0 gives limit 25,20, PageIndex 20 gives limit 5,20, and
            // PageIndex 40 gives sRecNo -15 so limit 0,5 returns the five oldest.
            int sRecNo = (recCount - (PageIndex + 20));
            String pageSQL = (sRecNo >= 0) ? ("limit " + sRecNo + ",20")
                    : ("limit 0," + (recCount - PageIndex));

            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            List<Chat_HistoryEntity> nList = new ArrayList<Chat_HistoryEntity>();
            String sql = "select rowid,own_user_id,target_user_id,TargetType,MSG_Type,InOut,MSG,sdate,msg_id,sdate2 from Chat_History where own_user_id=? and target_user_id=? and TargetType=? order by rowid asc " + pageSQL;
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "", Target_User_ID + "",TargetType + "" });
            while (myCursor.moveToNext()) {
                Chat_HistoryEntity nItem = new Chat_HistoryEntity();
                nItem.setID(myCursor.getInt(0));
                nItem.setOwn_User_ID(myCursor.getInt(1));
                nItem.setTarget_User_ID(myCursor.getInt(2));
                nItem.setTargetType(myCursor.getInt(3));
                nItem.setMSG_Type(myCursor.getInt(4));
                nItem.setInOut(myCursor.getInt(5));
                nItem.setMSG(myCursor.getString(6));
                nItem.setSDate(myCursor.getString(7));
                nItem.setMsg_ID(myCursor.getLong(8));
                nItem.setsDate2(myCursor.getLong(9));
                nList.add(nItem);
            }
            myCursor.close();
            db.close();
            return nList;
        }
    }

    /**
     * Counts one conversation's history; getChat_HistoryList uses it to place its window.
     */
    public int getChat_History_Count(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db
                    .rawQuery(
                            "select count(*) from Chat_History where own_user_id=? and target_user_id=? and TargetType=?",
                            new String[] { Own_User_ID + "",
                                    Target_User_ID + "", TargetType + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return num;
        }
    }

    // endregion//

    // region msg_id in homework,notice,chat
    public boolean checkMsgID_Homework(int Own_User_ID, long msg_id) {
        // True when the user's homework already holds this msg_id, so a caller can tell whether a
        // message id is already stored.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db.rawQuery(
                    "select count(*) from homework where own_user_id=? and msg_id=? ",
                    new String[] { Own_User_ID + "", msg_id + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            if (num > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Same existence test against the notice table.
     */
    public boolean checkMsgID_Notice(int Own_User_ID, long msg_id) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db.rawQuery(
                    "select count(*) from notice where own_user_id=? and msg_id=? ",
                    new String[] { Own_User_ID + "", msg_id + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            if (num > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Same test against Chat_History, across all of the user's conversations, since the target is
     * not filtered.
     */
    public boolean checkMsgID_Chat_History(int Own_User_ID, long msg_id) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            Cursor myCursor = db.rawQuery(
                    "select count(*) from Chat_History where own_user_id=? and msg_id=? ",
                    new String[] { Own_User_ID + "", msg_id + "" });
            int num = 0;
            if (myCursor.moveToFirst()) {
                num = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            if (num > 0)
                return true;
            else
                return false;
        }
    }

    // endregion//

    // region //从homework和notice中更新到chat_list中
    public void updateMessage() {
        // Rebuilds missing summaries for every stored user. A notice summary (targettype 2) is
        // added only when the user has none, and homework summaries (targettype 3, one per course)
        // only when the user has no targettype 3 row at all. Each new row starts with HaveNew 1.
        // The database is opened once and several cursors stay open over it while inserts run, all
        // closed before the database.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();

        String UserIDs_sql = "select User_ID from Users ";
        Cursor UserIDs_Cursor = db.rawQuery(UserIDs_sql, null);

        Cursor chat_list_Count;
        Cursor homework_max;
        Cursor notice_top1;

        String Query_chat_list_Count = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
        // Groups a user's homework by courseid. Each selected value is a maximum taken per column
        // inside the group, and max(own_user_id) is simply the user id because the WHERE fixes it.
        String Query_homework_max = "select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid";
        // This reads the single newest Notice row of the user by sdate2. It supplies the notice
        // summary.
        String Query_notice_top1 = "select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1";
        // This is the chat_list insert used by both passes. Its column order must match the
        // argument arrays built below.
        String Insert_chat_list = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";

        while (UserIDs_Cursor.moveToNext()) {
            // 重新建立家校通知
            chat_list_Count = db
                    .rawQuery(Query_chat_list_Count, new String[] {
                            2 + "", UserIDs_Cursor.getInt(0) + "" });
            // count(*) returns exactly one row, so this body runs once per user for the notice
            // pass.
            while (chat_list_Count.moveToNext()) {
                if (chat_list_Count.getInt(0) <= 0) {
                    notice_top1 = db
                            .rawQuery(
                                    Query_notice_top1,
                                    new String[] { UserIDs_Cursor.getInt(0) + "" });
                    if (notice_top1.moveToFirst()) {
                        // notice_top1.getInt(0) fills both own_user_id and Target_User_ID, so a
                        // notice summary's target equals its owner.
                        db.execSQL(
                                Insert_chat_list,
                                new Object[] {
                                        notice_top1.getInt(0),
                                        notice_top1.getInt(0),
                                        2,
                                        DateUtils.getDateToString(
                                                notice_top1.getString(1),
                                                "yyyy-MM-dd HH:mm:ss"), 1,
                                        notice_top1.getString(2),
                                        notice_top1.getLong(3) });
                    }
                    notice_top1.close();
                }
            }
            chat_list_Count.close();

            // 重新建立作业通知
            chat_list_Count = db
                    .rawQuery(Query_chat_list_Count, new String[] {
                            3 + "", UserIDs_Cursor.getInt(0) + "" });
            while (chat_list_Count.moveToNext()) {
                if (chat_list_Count.getInt(0) <= 0) {
                    homework_max = db
                            .rawQuery(
                                    Query_homework_max,
                                    new String[] { UserIDs_Cursor.getInt(0) + "" });
                    // Adds one summary per course group with Target_User_ID set to the courseid,
                    // which getMessageList2 joins to course for the title; a user with no homework
                    // gets no rows here.
                    while (homework_max.moveToNext()) {
                        db.execSQL(
                                Insert_chat_list,
                                new Object[] {
                                        homework_max.getInt(0),
                                        homework_max.getInt(1),
                                        3,
                                        DateUtils.getDateToString(
                                                homework_max.getString(2),
                                                "yyyy-MM-dd HH:mm:ss"), 1,
                                        homework_max.getString(3),
                                        homework_max.getLong(4) });
                    }
                    homework_max.close();
                }
            }
            chat_list_Count.close();
        }
        UserIDs_Cursor.close();
        db.close();
    }

    // endregion //

    // 设置客户端显示模块
    public void setCustomModuleJson(int own_userid, int moduleType,
                                    String moduleJson) {
        // Upserts one JSON string per owner and jsonType: a count query chooses update when a row
        // exists and insert otherwise, so this method never adds a second row for a pair that
        // already has one.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();

        String chk_sql = "select count(*) from CustomModuleJson where own_user_id=? and jsonType=?";
        Cursor cursor = db.rawQuery(chk_sql, new String[] { own_userid + "",
                moduleType + "" });
        // 取得检测结果
        int rec_count = 0;
        if (cursor.moveToFirst()) {
            rec_count = cursor.getInt(0);
        }
        if (rec_count > 0) {
            String sqlStr = "update CustomModuleJson set jsonStr=? where  own_user_id=? and jsonType=?";
            db.execSQL(sqlStr, new Object[] { moduleJson, own_userid,
                    moduleType });
        } else {
            String sqlStr = "insert into CustomModuleJson (own_user_id,jsonType,JsonStr) values (?,?,?)";
            db.execSQL(sqlStr, new Object[] { own_userid, moduleType,
                    moduleJson });
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the stored JSON for the owner and type, or "" when no row exists.
     */
    public String getCustomModuleJson(int own_userid, int moduleType) {
        SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
        String moduleStr = "";
        String chk_sql = "select jsonStr from CustomModuleJson where own_user_id=? and jsonType=?";
        Cursor cursor = db.rawQuery(chk_sql, new String[] { own_userid + "",
                moduleType + "" });
        if (cursor.moveToNext()) {
            moduleStr = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return moduleStr;
    }

    // 获取联系人表中的所有班级
    public List<Integer> getContactsFamilyOfAppSectID(int Own_User_ID) {
        // Lists each distinct appSectID and classid pair of an owner as one integer; an owner with
        // no parent contacts gets an empty list.
        SQLiteDatabase db = DBHelper.getInstance(mContext)
                .getWritableDatabase();
        String sql = "select appSectID,classid from Contacts_Family where own_user_id=? group by appSectID,classid";
        Cursor myCursor = db.rawQuery(sql, new String[] { Own_User_ID + "" });
        List<Integer> items = new ArrayList<Integer>();
        while (myCursor.moveToNext()) {
            // appSectID与classid拼接后解析为整数
            items.add(Integer.valueOf(myCursor.getInt(0) + myCursor.getString(1)));
        }
        return items;
    }

    // region 广告模块getADWelCome
    /**
     * 获取adtype=0的欢迎广告
     */
    public ADListEntity getADWelCome() {
        // The loop overwrites adItem on each row, so with several adtype 0 rows the last one read
        // is returned; null when there is none.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            ADListEntity adItem = null;
            Cursor mCursor = db.rawQuery("select adid,adtype,adplaytime,adImageURL,adURL from adlist where adtype=0", null);
            while (mCursor.moveToNext()) {
                adItem = new ADListEntity();
                adItem.setAdID(mCursor.getInt(0));
                adItem.setAdType(mCursor.getInt(1));
                adItem.setAdPlayTime(mCursor.getInt(2));
                adItem.setAdImageURL(mCursor.getString(3));
                adItem.setAdURL(mCursor.getString(4));
            }
            return adItem;
        }
    }

    /**
     * Returns all ads of one type in table order, or an empty list when none match.
     */
    public List<ADListEntity> getADList(int adtype) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            Cursor mCursor = db.rawQuery("select adid,adtype,adplaytime,adImageURL,adURL from adlist where adtype=?",
                    new String[] { adtype + "" });
            List<ADListEntity> adItems = new ArrayList<ADListEntity>();
            while (mCursor.moveToNext()) {
                ADListEntity itm = new ADListEntity();
                itm.setAdID(mCursor.getInt(0));
                itm.setAdType(mCursor.getInt(1));
                itm.setAdPlayTime(mCursor.getInt(2));
                itm.setAdImageURL(mCursor.getString(3));
                itm.setAdURL(mCursor.getString(4));
                adItems.add(itm);
            }
            return adItems;
        }
    }

    /**
     * Inserts one ad row with the entity's own ADID.
     */
    public void addADList(ADListEntity adItem) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "insert into ADList (ADID,ADType,ADPlayTime,ADImageURL,ADURL) values (?,?,?,?,?)";
            db.execSQL(sql, new Object[] { adItem.getAdID(),
                    adItem.getAdType(), adItem.getAdPlayTime(),
                    adItem.getAdImageURL(), adItem.getAdURL() });
            db.close();
        }
    }

    /**
     * Removes ads by ADID.
     */
    public void delADList(int adID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from ADLIST where adid=?";
            db.execSQL(sql, new Object[] { adID });
            db.close();
        }
    }

    /**
     * Removes every ad of one type.
     */
    public void delADListOfADType(int adType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from ADLIST where adtype=?";
            db.execSQL(sql, new Object[] { adType });
            db.close();
        }
    }

    // endregion

    // region 订阅 逻辑

    /**
     * 添加订阅号
     *
     * @param item
     */
    public void addSubscription(SubScriptionEntity item) {
        // Stores a subscription with its FunctionMenu list written by Gson as JSON text;
        // getSubscription parses it back with a TypeToken so the list element type is kept.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "insert into SubScription (Own_User_ID,Target_User_ID,SubscriptionID,[Type],[Name],Memo,Tags,Owner,Tel,Email,Address,Icon,FunctionMenu,LastUpdateInfo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(
                sql,
                new Object[]{item.getOwn_User_ID(), item.getTarget_User_ID(),
                    item.getSubscriptionID(), item.getType(),
                    item.getName(), item.getMemo(), item.getTags(),
                    item.getOwner(), item.getTel(), item.getEmail(),
                    item.getAddress(), item.getIcon(),
                    gson.toJson(item.getFunctionMenu()),
                    item.getLastUpdateInfo()});
            db.close();
        }
    }

    /**
     * Removes one subscription of an owner and target by its string id.
     */
    public void delSubscription(int own_UserID, int target_userID,
                                String subscriptionID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from SubScription where own_user_id=? and target_user_id=? and subscriptionID=?";
            db.execSQL(sql, new Object[]{own_UserID, target_userID,
                subscriptionID});
            db.close();
        }
    }

    /**
     * 删除Own_User_ID对应的所有订阅号
     *
     * @param own_UserID   用户登录ID
     * @param target_userID 被关注用户ID
     */
    public void delAllSubscription(int own_UserID, int target_userID) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from SubScription where own_user_id=? and target_user_id=?";
            db.execSQL(sql, new Object[]{own_UserID, target_userID});
            db.close();
        }
    }

    /**
     * 修改订阅信息
     *
     * @param item
     */
    public void setSubscription(SubScriptionEntity item) {
        // Rewrites every descriptive column of a subscription, again storing FunctionMenu as Gson
        // JSON. Owner, target and subscriptionID only select the row and stay unchanged.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "update Subscription set [type]=?,[Name]=?,Memo=?,Tags=?,Owner=?,Tel=?,Email=?,Address=?,Icon=?,FunctionMenu=?,LastUpdateInfo=? where own_user_id=? and target_user_id=? and subscriptionID=?";
            db.execSQL(sql,
                new Object[]{item.getType(),
                    item.getName(), item.getMemo(), item.getTags(),
                    item.getOwner(), item.getTel(), item.getEmail(),
                    item.getAddress(), item.getIcon(),
                    gson.toJson(item.getFunctionMenu()),
                    item.getLastUpdateInfo(), item.getOwn_User_ID(),
                    item.getTarget_User_ID(), item.getSubscriptionID()});
            db.close();
        }
    }

    /**
     * @param own_UserID       当前登录用户ID
     * @param target_userID     订阅号用户对应的ID
     * @param subscriptionID 订阅号编号
     * @return
     */
    public SubScriptionEntity  getSubscription(int own_UserID, int target_userID, String subscriptionID) {
        // Loops over matches and keeps the last, so when several rows share the key the last one
        // read is returned; null when none. The subscriptionID read back is trimmed.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select rowid,Own_User_ID,Target_User_ID,SubscriptionID,[Type],[Name],Memo,Tags,Owner,Tel,Email,Address,Icon,FunctionMenu,LastUpdateInfo from SubScription " +
                "where own_user_id=? and target_user_id=? and subscriptionID=?";
            Cursor myCursor = db.rawQuery(sql, new String[] { own_UserID + "",target_userID + "" ,subscriptionID});
            SubScriptionEntity item = null;
            while (myCursor.moveToNext()) {
                item = new SubScriptionEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setTarget_User_ID(myCursor.getInt(2));
                item.setSubscriptionID(myCursor.getString(3).trim());
                item.setType(myCursor.getInt(4));
                item.setName(myCursor.getString(5));
                item.setMemo(myCursor.getString(6));
                item.setTags(myCursor.getString(7));
                item.setOwner(myCursor.getString(8));
                item.setTel(myCursor.getString(9));
                item.setEmail(myCursor.getString(10));
                item.setAddress(myCursor.getString(11));
                item.setIcon(myCursor.getString(12));
                String strMenu=myCursor.getString(13);
                // Gson writes a null menu list as the text "null" and parses that text back to
                // null, so an absent menu survives the round trip as null.
                List<FunctionMenuEntity>  menus=gson.fromJson(strMenu,
                    new TypeToken<List<FunctionMenuEntity>>(){}.getType());
                item.setFunctionMenu(menus);
                item.setLastUpdateInfo(myCursor.getLong(14));
            }
            myCursor.close();
            db.close();
            return item;
        }
    }

    /**
     * 添加最新的新闻
     *
     * @param item
     */
    public void addSubscriptionNewPackage(SubscriptionPackageEntity item) {
        // Stores one news package: the article list becomes Gson JSON text and news is stored as
        // given.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "insert into Subscription_NewsPackage (Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,publishtime) values (?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{item.getOwn_User_ID(), item.getTarget_User_ID(),
                    item.getSubscriptionID(), item.getNews(),
                    gson.toJson(item.getPackages()), item.getPublishTime()});
            db.close();
        }
    }

    /**
     * @param own_UserID       当前用户ID
     * @param target_userID     订阅号老板对应的用户ID
     * @param subscriptionID 订阅号ID
     */
    public void delSubscriptionNewPackage(int own_UserID, int target_userID, String subscriptionID) {
        // Deletes the package rows of one subscription of the owner and target.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from Subscription_NewsPackage where own_user_id=? and target_user_id=? and subscriptionID=?";
            db.execSQL(sql, new Object[]{own_UserID, target_userID, subscriptionID});
            db.close();
        }
    }

    /**
     * 删除订阅号关联的所有新闻
     *
     * @param own_UserID   当前用户ID
     * @param target_userID 订阅号老板对应的用户ID
     */
    public void delAllSubscriptionNewPackage(int own_UserID, int target_userID) {
        // Matches owner and target only, so packages of every subscriptionID under that target go.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from Subscription_NewsPackage where own_user_id=? and target_user_id=?";
            db.execSQL(sql, new Object[]{own_UserID, target_userID});
            db.close();
        }
    }

    /**
     * 更新最新的新闻
     *
     * @param item
     */
    public void setSubscriptionNewPackage(SubscriptionPackageEntity item) {
        // Adds to news instead of replacing it (stored 2 plus 3 gives 5), while the article JSON
        // and publish time are replaced outright.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update Subscription_NewsPackage set news=news+?,ArticlePackage=?,PublishTime=? where own_user_id=? and target_user_id=? and subscriptionID=?";
            db.execSQL(sql, new Object[]{item.getNews(), gson.toJson(item.getPackages()), item.getPublishTime(),
                    item.getOwn_User_ID(), item.getTarget_User_ID(), item.getSubscriptionID()});
            db.close();
        }
    }

    /**
     * @param own_UserID       当前用户ID
     * @param target_userID     订阅号老板对应的用户ID
     * @param subscriptionID 订阅号ID
     * @return
     */
    public SubscriptionPackageEntity  getSubscriptionNewPackage(int own_UserID, int target_userID,
                                                                String subscriptionID) {
        // Returns one subscription's package with its article JSON parsed into a list, or null
        // when none. With several matching rows the last one read is returned.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select rowid,Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,PublishTime from Subscription_NewsPackage " +
                "where own_user_id=? and target_user_id=? and subscriptionID=?";
            Cursor myCursor = db.rawQuery(sql,
                    new String[]{own_UserID + "",target_userID + "" ,subscriptionID});
            SubscriptionPackageEntity item = null;
            while (myCursor.moveToNext()) {
                item = new SubscriptionPackageEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setTarget_User_ID(myCursor.getInt(2));
                item.setSubscriptionID(myCursor.getString(3).trim());
                item.setNews(myCursor.getInt(4));
                String strList=myCursor.getString(5).toString();
                List<ArticlePackageEntity> news=gson.fromJson(strList,
                    new TypeToken<List<ArticlePackageEntity>>(){}.getType());
                item.setPackages(news);
                item.setPublishTime(myCursor.getLong(6));
            }
            myCursor.close();
            db.close();
            return item;
        }
    }

    /**
     * 按news、发布时间降序获取新闻
     *
     * @param own_UserID       当前用户ID
     * @param target_userID     订阅号老板对应的用户ID
     * @return
     */
    public List<SubscriptionPackageEntity> getSubscriptionNewPackageList(int own_UserID, int target_userID) {
        // With no direction on news, the ORDER BY sorts news ascending and only publishtime
        // descending, so rows with news 0 come before rows with news 3, and equal news values are
        // ordered newest first.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select rowid,Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,PublishTime from Subscription_NewsPackage " +
                "where own_user_id=? and target_user_id=? order by news,publishtime desc";
            Cursor myCursor = db.rawQuery(sql,
                    new String[]{own_UserID + "", target_userID + ""});
            List<SubscriptionPackageEntity> items = new ArrayList<SubscriptionPackageEntity>();
            while (myCursor.moveToNext()) {
                SubscriptionPackageEntity item = new SubscriptionPackageEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setTarget_User_ID(myCursor.getInt(2));
                item.setSubscriptionID(myCursor.getString(3).trim());
                item.setNews(myCursor.getInt(4));
                String strList=myCursor.getString(5).toString();
                List<ArticlePackageEntity> news=gson.fromJson(strList,
                    new TypeToken<List<ArticlePackageEntity>>(){}.getType());
                item.setPackages(news);
                item.setPublishTime(myCursor.getLong(6));
                items.add(item);
            }
            myCursor.close();
            db.close();
            return items;
        }
    }

    /**
     *订阅号进入,修改新闻条数
     *
     * @param own_UserID       当前用户ID
     * @param target_userID     订阅号老板对应的用户ID
     * @param subscriptionID 订阅号ID
     * @param news           新闻条数
     */
    public void updateSubscriptionNewPackage_news(int own_UserID, int target_userID, String subscriptionID, int news) {
        // Overwrites news with an exact value, where setSubscriptionNewPackage adds to it.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update Subscription_NewsPackage set news=? where own_user_id=? and target_user_id=? and subscriptionID=?";
            db.execSQL(sql, new Object[]{news, own_UserID,target_userID, subscriptionID});
            db.close();
        }
    }

    /**
     * WKB操作
     */
    public void insertWKB(int ownUserID,String keyID,String title,String fileName,Long sDate)
    {
        // Inserts a WKB row with states 0; author, description, section, course and price are
        // filled later by updateWKB.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "insert into WKB (own_user_id,keyID,title,fileName,sdate,states) values (?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{ownUserID,keyID,title,fileName,sDate,0});
            db.close();
        }
    }

    /**
     * Matches on keyID alone, so every owner's row with that keyID gets the new author, title,
     * description, section, course and price.
     */
    public void updateWKB(WKBEntity item) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update wkb set Auther=?,Title=?,Description=? ,SectID=?,SectName=? ,CourseID=? ,Price=?  where keyID=?";
            db.execSQL(
                    sql,
                    new Object[] { item.getAuther(), item.getTitle(),
                            item.getDescription(), item.getSectID(),item.getSectName(),item.getCourseID(), item.getPrice(),item.getKeyID()});
            db.close();
        }
    }

    /**
     * Deletes by keyID alone, across all owners.
     */
    public void deleteWKB(String keyID){
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql="delete from wkb where keyID=?";
            db.execSQL(sql, new Object[]{keyID});
            db.close();
        }
    }

    /**
     * Lists an owner's WKB rows by states then sdate, both descending. NULL text columns become
     * "", and numeric columns at or below zero are reported as 0, so a stored SectID of -1 is read
     * as 0. FileName is copied into the entity's file path.
     */
    public List<WKBEntity> getWKBList(int ownUserID){
        synchronized ( dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            List<WKBEntity> wkbList = new ArrayList<WKBEntity>();
            String sql = "select rowid,Own_User_ID,Auther,Title,FileName,Description ,SectID ,CourseID,SDate ,Price ,States,keyID,sectName from WKB where own_user_id=? order by states desc,sdate desc" ;
            Cursor myCursor = db.rawQuery(sql,
                    new String[]{ownUserID + ""});
            while (myCursor.moveToNext()) {
                WKBEntity item = new WKBEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setAuther(myCursor.getString(2) != null ? myCursor.getString(2) : "");
                item.setTitle(myCursor.getString(3) != null ? myCursor.getString(3) : "");
                item.setFilePath(myCursor.getString(4) != null ? myCursor.getString(4) : "");
                item.setDescription(myCursor.getString(5) != null ? myCursor.getString(5) : "");
                item.setSectID(myCursor.getInt(6) > 0 ? myCursor.getInt(6) : 0);
                item.setCourseID(myCursor.getInt(7) > 0 ? myCursor.getInt(7) : 0);
                item.setsDate(myCursor.getLong(8)>0 ? myCursor.getLong(8) : 0);
                item.setPrice((myCursor.getDouble(9) > 0 ? myCursor.getDouble(9) : 0));
                item.setStates(myCursor.getInt(10) > 0 ? myCursor.getInt(10) : 0);
                item.setKeyID(myCursor.getString(11));
                item.setSectName(myCursor.getString(12));
                wkbList.add(item);
            }
            myCursor.close();
            db.close();
            return wkbList;
        }
    }

    /**
     * Same mapping as getWKBList for one owner and keyID; null when absent, and the last row read
     * when several match.
     */
    public WKBEntity getWKB(int ownUserID,String keyID){
        synchronized ( dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select rowid,Own_User_ID,Auther,Title,FileName,Description ,SectID ,CourseID,SDate ,Price ,States,keyID,sectName from WKB where own_user_id=? and keyID=?" ;
            Cursor myCursor = db.rawQuery(sql,
                    new String[]{ownUserID + "",keyID});
            WKBEntity item = null;
            while (myCursor.moveToNext()) {
                item=new WKBEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setAuther(myCursor.getString(2) != null ? myCursor.getString(2) : "");
                item.setTitle(myCursor.getString(3) != null ? myCursor.getString(3) : "");
                item.setFilePath(myCursor.getString(4) != null ? myCursor.getString(4) : "");
                item.setDescription(myCursor.getString(5) != null ? myCursor.getString(5) : "");
                item.setSectID(myCursor.getInt(6) > 0 ? myCursor.getInt(6) : 0);
                item.setCourseID(myCursor.getInt(7) > 0 ? myCursor.getInt(7) : 0);
                item.setsDate(myCursor.getLong(8)>0 ? myCursor.getLong(8) : 0);
                item.setPrice((myCursor.getDouble(9) > 0 ? myCursor.getDouble(9) : 0));
                item.setStates(myCursor.getInt(10) > 0 ? myCursor.getInt(10) : 0);
                item.setKeyID(myCursor.getString(11));
                item.setSectName(myCursor.getString(12));
            }
            myCursor.close();
            db.close();
            return item;
        }
    }

    // endregion

    // region  自定义推送消息模块Custom_Notice / Custom_Notice_List

    public void addCustomNotice(Custom_NoticeEntity item) {
        // Inserts one custom notice as unread, with a trimmed sender name, its type string and its
        // target URL.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "insert into Custom_Notice (own_user_id,Send_UserName,content,SDate,Readed,msg_id,sdate2,ImageIds,[type],toUrl) values(?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(
                    sql,
                    new Object[] { item.getOwn_User_ID(),
                            item.getSend_UserName().trim(), item.getContent(),
                            item.getsDate(), 0, item.getMsg_ID(),
                            item.getsDate2(), item.getImageIDs(),
                            item.getType(),item.getToUrl() });
            db.close();
        }
    }

    /**
     * Counts an owner's custom notices of one type; getCustomNotices uses it to place its page
     * window.
     */
    public int checkCustomNotice(int Own_User_ID, String iType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select Count(*) from Custom_Notice where Own_User_ID=? and [Type]=? ";
            Cursor myCursor = db.rawQuery(sql, new String[] { Own_User_ID + "", iType });
            int iCount = 0;
            while (myCursor.moveToNext()) {
                iCount = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return iCount;
        }
    }

    /**
     * Counts Custom_Notice_List summary rows for an owner and type, so 0 means no summary exists
     * yet for that type.
     */
    public int checkCustomNoticeList(int Own_User_ID, String iType) {
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "select Count(*) from Custom_Notice_List where Own_User_ID=? and [Type]=? ";
            Cursor myCursor = db.rawQuery(sql, new String[] { Own_User_ID + "", iType });
            int iCount = 0;
            while (myCursor.moveToNext()) {
                iCount = myCursor.getInt(0);
            }
            myCursor.close();
            db.close();
            return iCount;
        }
    }

    // 只插入一条记录，不需要批量插入
    public void addCustom_Notice_List(Custom_Notice_ListEntity item) {
        // Adds one summary row for a custom type with the entity's starting HaveNew.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "insert into Custom_Notice_List (own_user_id,[Type],TypeName,IconUrl,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { item.getOwn_User_ID(), item.getType(),
                item.getTypeName(), item.getIconUrl(),
                item.getLastDateTime(), item.getHaveNew(),
                item.getPreviewMSG(), item.getsDate2() });
            db.close();
        }
    }

    // 修改自定义列表的最新数据
    public void updateCustom_Notice_List(Custom_Notice_ListEntity item) {
        // Adds the entity's HaveNew to the stored counter (stored 4 plus 1 gives 5) and replaces
        // date, preview, sdate2, type name and icon for the owner and type.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update Custom_Notice_List set LastChatDate=?,HaveNew=HaveNew+?,PreviewMSG=?,sdate2=?,TypeName=?,IconUrl=? where Own_User_ID=? and [Type]=? ";
            db.execSQL(sql, new Object[] { item.getLastDateTime(), item.getHaveNew(), item.getPreviewMSG(), item.getsDate2(),
                item.getTypeName(), item.getIconUrl(), item.getOwn_User_ID(), item.getType() });
            db.close();
        }
    }

    // 修改自定义列表-阅读的已加1项设置为已阅
    public void update_Custom_Notice_HaveNew(int Own_User_ID, String iType) {
        // Lowers the type's unread counter by one per call.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update Custom_Notice_List set HaveNew=HaveNew-1 where Own_User_ID=? and [Type]=?";
            db.execSQL(sql, new Object[] { Own_User_ID, iType });
            db.close();
        }
    }

    //删除所有自定义消息
    public void deleteCustomNotice(int Own_User_ID, String iType) {
        // The owner id is concatenated into the SQL while the type string is bound as a parameter.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from Custom_Notice where own_user_id="
                + Own_User_ID + " and [type] =?";
            db.execSQL(sql, new Object[] { iType });
            db.close();
        }
    }

    //删除自定义消息
    public void deleteCustomNotice(int ID) {
        // Deletes one custom notice by rowid.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "delete from Custom_Notice where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    //更新自定义消息
    public void updateCustomNotice(int ID) {
        // Sets readed on one custom notice; the HaveNew counter in Custom_Notice_List is changed
        // separately by update_Custom_Notice_HaveNew.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            String sql = "update Custom_Notice set readed=1 where rowid=" + ID;
            db.execSQL(sql);
            db.close();
        }
    }

    // 删除自定义列表
    public void deleteCustomNoticeList(int Own_User_ID,String iType) {
        // Deletes the summary row of one custom type; the notices themselves stay until
        // deleteCustomNotice removes them.
        synchronized (dbLock) {
            SQLiteDatabase db = DBHelper.getInstance(mContext)
                    .getWritableDatabase();
            String sql = "delete from Custom_Notice_List where own_user_id=? and [type]=?";
            db.execSQL(sql,
                    new String[]{Own_User_ID + "", iType + ""});
            db.close();
        }
    }

    /**
     * Pages custom notices of one type ten at a time in ascending sdate2, positioned back from the
     * newest like the notice pager.
     */
    public List<Custom_NoticeEntity> getCustomNotices(int Own_User_ID,String iType,int PageIndex) {
        synchronized ( dbLock) {
            int recCount = checkCustomNotice(Own_User_ID,iType);
            // With 15 notices, PageIndex 0 gives sRecNo 5 and limit 5,10, and PageIndex 10 gives
            // sRecNo -5 so limit 0,5 returns the oldest five.
            int sRecNo = (recCount - (PageIndex + 10));
            String pageSQL = (sRecNo >= 0) ? ("limit " + sRecNo + ",10")
                    : ("limit 0," + (recCount - PageIndex));

            SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
            List<Custom_NoticeEntity> noticeList = new ArrayList<Custom_NoticeEntity>();
            String sql = "select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds,[Type],[ToUrl] from Custom_Notice where own_user_id=? and [Type]=? order by sdate2 asc " + pageSQL;
            Cursor myCursor = db.rawQuery(sql,
                    new String[] { Own_User_ID + "",iType });
            while (myCursor.moveToNext()) {
                Custom_NoticeEntity item = new Custom_NoticeEntity();
                item.setId(myCursor.getInt(0));
                item.setOwn_User_ID(myCursor.getInt(1));
                item.setSend_UserName(myCursor.getString(2));
                item.setContent(myCursor.getString(3));
                item.setsDate(myCursor.getString(4));
                item.setReaded(myCursor.getInt(5));
                item.setMsg_ID(myCursor.getLong(6));
                item.setsDate2(myCursor.getLong(7));
                item.setImageIDs(myCursor.getString(8));
                item.setType(myCursor.getString(9));
                item.setToUrl(myCursor.getString(10));
                noticeList.add(item);
            }
            myCursor.close();
            db.close();
            return noticeList;
        }
    }

    // endregion//

}
