/*
 * Defines the app's local SQLite schema and migrates older copies of it. It has tables for
 * courses, homework, notices, users, teacher and family contacts, a chat list and history, custom
 * module JSON, ads, subscriptions and their news packages, WKB records, and custom notices.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet. It calls onUpgrade
 * when the stored version is below DATABASE_VERSION, and onUpgrade runs a chain of version-gated
 * steps. One of those steps, updateSDate2, fills the numeric SDate2 timestamps from the text dates
 * and then seeds default Chat_List rows for each user. getInstance hands out one shared helper.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branolor.woxiao_teacher.util.DateUtils;

import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * with the stored value as oldVersion. Each new value therefore needs its own `if (oldVersion
     * < N)` block, and the same DDL must also be added to onCreate.
     */
    private static final int DATABASE_VERSION = 12;
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates in the app's database
     * directory.
     */
    private static final String DataBase = "xueyou_teacher_db";

    /**
     * Shared helper created lazily by getInstance. Only the Context from the first call is used;
     * contexts passed on later calls are ignored.
     */
    private static DBHelper instance;

    /**
     * The constructor is public, so callers can also build helpers of their own next to the shared
     * instance. Each one opens the same file name at the same version.
     */
    public DBHelper(Context context) {
        super(context, DataBase, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards. The null check
     * is not synchronized.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }

        return instance;
    }

    /**
     * Runs only for a brand-new file. SQLiteOpenHelper runs it inside a transaction, so an
     * exception in any statement rolls the whole schema back and leaves the version unset. Each
     * index is created right after its table because CREATE INDEX needs the table to exist. SQLite
     * does not enforce the lengths in declared types such as NVARCHAR2(10).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Course gets no index, unlike most tables below.
        String sql = "CREATE TABLE [Course] ("
                + "  [CourseID] INT,"
                + "  [CourseName] NVARCHAR2(10)"
                + ")";
        db.execSQL(sql);

        // SDate holds the text date and SDate2 its numeric millisecond form. updateSDate2 fills
        // SDate2 for rows where it is null and later sorts and aggregates on it.
        sql = "CREATE TABLE [HomeWork] ("
                + "  [Own_User_ID] INT,"
                + "  [SchoolName] NVARCHAR2(30),"
                + "  [SectID] INT,"
                + "  [CourseID] int,"
                + "  [StudName] NVARCHAR2(30),"
                + "  [Content] TEXT,"
                + "  [SDate] DATETIME,"
                + "  [Readed] INT,"
                + "  [TeacherID] INT ,[Msg_ID] INTEGER ,[SDate2] INTEGER)";
        db.execSQL(sql);

        // Composite index matching lookups by owner, optionally narrowed or ordered by SDate.
        sql = "CREATE INDEX [IX_HomeWork] ON [HomeWork] ([Own_User_ID], [SDate])";
        db.execSQL(sql);

        // Notice has the same date pair as HomeWork. updateSDate2 reads its newest row by sdate2
        // to seed the type 2 chat-list entry.
        sql = "CREATE TABLE [Notice] ("
                + "  [Own_User_ID] INT,"
                + "  [Send_UserName] NVARCHAR2(40),"
                + "  [Content] TEXT,"
                + "  [SDate] DATETIME,"
                + "  [Readed] INT ,[Msg_ID] INTEGER ,[SDate2] INTEGER,[imageIds] TEXT)";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Notice] ON [Notice] ([Own_User_ID], [SDate])";
        db.execSQL(sql);

        // updateSDate2 reads User_ID from this table to decide whose default chat-list rows to
        // create.
        sql = "CREATE TABLE [Users] ("
                + "  [User_ID] INT,"
                + "  [Mobile] char(11),"
                + "  [Password] VARCHAR(80),"
                + "  [TeacherName] NVARCHAR2(50),"
                + "  [Session_Key] VARCHAR(36),[TeacherMobileShort] [char(11)],  "
                + " [Icon] IMAGE,"
                + "  [Sex] VARCHAR(2),"
                + "  [LoginStatus] TINYINT,"
                + "  [LastLoginTime] DATETIME,"
                + "  [GPS_X] FLOAT,"
                + "  [GPS_Y] FLOAT, [Personal_MSG] [NVARCHAR2(100)])";
        db.execSQL(sql);

        // Must stay identical to the step for versions below 2 in onUpgrade. It already includes
        // TeacherMobileShort, which is why the version-6 step skips adding it when that first step
        // ran.
        sql = "CREATE TABLE [Contacts_Teacher] ("
                + "  [Own_User_ID] INT,  "
                + " [TeacherID] INT,  "
                + " [TeacherName] [NVARCHAR2(30)],"
                + "[TeacherMobile] [char(11)], [TeacherMobileShort] [char(11)],  "
                + " [Sex] [VARCHAR(2)], [Personal_MSG]  [NVARCHAR2(100)],[SchoolID] INT,[SchoolName] [NVARCHAR2(20)],[TeacherName_PinYin_Index] [NVARCHAR2(1)],[TeacherName_PinYin] [NVARCHAR2(30)])";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
        db.execSQL(sql);

        // Also recreated unchanged by the step for versions below 2.
        sql = "CREATE TABLE [Contacts_Family] ("
                + "[Own_User_ID] int,"
                + "[UserID] int,"
                + "[UserMobile] [char(11)],"
                + "[UserName] [Nvarchar2(30)],"
                + "[sex] [varchar(2)],"
                + "[Personal_MSG]  [NVARCHAR2(100)],"
                + "[UserName_PinYin_Index] [NVARCHAR2(1)],"
                + "[UserName_PinYin] [NVARCHAR2(30)],"
                + "[StudID] int ,"
                + "[appSectID] int,"
                + "[ClassID] [char(3)],"
                + "[SectName][NVARCHAR2(30)],"
                + "[StudName][NVARCHAR2(30)])";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
        db.execSQL(sql);

        // TargetType decides what Target_User_ID means. In rows seeded by updateSDate2, types 2
        // and 4 store the owner's own user id, while type 3 stores a course id.
        sql = "CREATE TABLE [Chat_List] ("
                + "  [Own_User_ID] INT,"
                + "  [Target_User_ID] INT,"
                + "  [TargetType] TINYINT,"
                + "  [LastChatDate] DATETIME,"
                + "  [HaveNew] INT,"
                + "  [PreviewMSG] NVARCHAR2(20),"
                + "[SDate2] INTEGER)";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
        db.execSQL(sql);

        // Index on owner, target and date, for per-conversation history lookups. Sdate here names
        // the SDate column because SQLite identifiers are case-insensitive.
        sql = "CREATE TABLE [Chat_History] ("
                + "  [Own_User_ID] INT,  "
                + " [Target_User_ID] INT,"
                + "  [TargetType] TINYINT, "
                + "  [MSG_Type] TINYINT,"
                + "  [InOut] TINYINT,"
                + "  [MSG] TEXT,"
                + "  [SDate] DATETIME ,[Msg_ID] INTEGER ,[SDate2] INTEGER)";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
        db.execSQL(sql);

        // Indexed by owner only. JsonType separates several stored documents of one user.
        sql = "CREATE TABLE [CustomModuleJson] ("
                + "[Own_User_ID] INT, "
                + "[JsonType] INT, "
                + "[JsonStr] TEXT)";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
        db.execSQL(sql);

        // Indexed by ADType rather than by owner, because ad rows carry no owner column.
        sql = "CREATE TABLE [ADList] ("
                + "[ADID] INT,"
                + "[ADType] INT,"
                + "[ADPlayTime] INT,"
                + "[ADImageURL] [NVARCHAR2(255)],"
                + "[ADURL] [NVARCHAR2(255)])";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_ADList] ON [ADList] ([ADType])";
        db.execSQL(sql);

        // Indexed on the SubscriptionID string, not on the owner.
        sql = "CREATE TABLE [Subscription] ("
                + "[Own_User_ID] INT,"//拥有者
                + "[Target_User_ID] INT,"//目标用户
                + "[SubscriptionID] [CHAR(36)],"//订阅号ID
                + "[Type] [INT],"//订阅号类别
                + "[Name] [NVARCHAR2(255)],"//订阅号名称
                + "[Memo] [NVARCHAR2(255)],"//备注
                + "[Tags] [NVARCHAR2(255)],"//标签
                + "[Owner] [NVARCHAR2(255)],"//主管人
                + "[TEL] [NVARCHAR2(11)],"//电话
                + "[EMail][NVARCHAR2(255)],"//邮件
                + "[Address] [NVARCHAR2(255)],"//地址
                + "[Icon] [NVARCHAR2(255)],"
                + "[FunctionMenu] [TEXT],"
                + "[LastUpdateInfo] [INTEGER])";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])";
        db.execSQL(sql);

        // Shares SubscriptionID with Subscription and is indexed on it the same way.
        sql = "CREATE TABLE [Subscription_NewsPackage] ("
                + "[Own_User_ID] INT,"//拥有者
                + "[Target_User_ID] INT,"//目标用户
                + "[SubscriptionID] [CHAR(36)],"//订阅号ID
                + "[News] INT,"//文章
                + "[ArticlePackage] [TEXT],"//订阅号文章包列表
                + "[PublishTime] [INTEGER])";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])";
        db.execSQL(sql);

        // Several column names here are not bracketed. SQLite treats them the same as the
        // bracketed ones.
        sql = "CREATE TABLE [WKB] ("
                + "[Own_User_ID] int,"//拥有者
                + "[keyID] [CHAR(36)]," //微课编号
                + "[Auther] NVARCHAR2(50),"//作者
                + "[Title] NVARCHAR2(50),"//标题
                + "[FileName] [TEXT]," //文件
                + "Description [TEXT]," //说明
                + "[SectID] INT,"//年级
                + "[SectName] NVARCHAR2(50),"//年级名称
                + "[CourseID] INT," //课程
                + "[States] INT,"//状态
                + "SDate INTEGER,"//日期
                + "Price [DOUBLE])";//价格
        db.execSQL(sql);
        sql = "CREATE INDEX [IX_WKB] ON [WKB] ([Own_User_ID])";
        db.execSQL(sql);

        // Same columns as Notice, plus Type and ToUrl. Must match the version-12 step in
        // onUpgrade.
        sql = "CREATE TABLE [Custom_Notice] ("
                + "[Own_User_ID] INT,"
                + "  [Send_UserName] NVARCHAR2(40),"
                + "  [Content] TEXT,"
                + "  [SDate] DATETIME,"
                + "  [Readed] INT,"
                + "[Msg_ID] INTEGER ,[SDate2] INTEGER ,[ImageIDs] TEXT, [Type] [NVARCHAR2(40)],[ToUrl] [NVARCHAR2(255)]) ";
        db.execSQL(sql);
        sql = "CREATE INDEX [IX_Custom_Notice] ON [Custom_Notice] ([Own_User_ID])";
        db.execSQL(sql);


        // Same layout as Chat_List, but each row is keyed by a Type string instead of a target
        // user id.
        sql = "CREATE TABLE [Custom_Notice_List] ("
                + "  [Own_User_ID] INT,"
                + "[Type] [NVARCHAR2(40)],"
                + "[TypeName] [NVARCHAR2(40)],"
                + "[IconUrl] [NVARCHAR2(255)],"
                + " [LastChatDate] DATETIME,"
                + "  [HaveNew] INT,"
                + "  [PreviewMSG] NVARCHAR2(20) ,[SDate2] INTEGER)";
        db.execSQL(sql);

        sql = "CREATE INDEX [IX_Custom_Notice_List] ON [Custom_Notice_List] ([Own_User_ID])";
        db.execSQL(sql);
    }

    /**
     * SQLiteOpenHelper wraps this in a transaction as well. If any step throws, every step rolls
     * back and the stored version stays at oldVersion, so the next open retries from the same
     * point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "";

        // Logs both versions to standard output before any step runs.
        System.out.println("upgrade a database:" + oldVersion + "    " + newVersion);

        // SQLiteOpenHelper only calls onUpgrade when the versions differ, so this check only
        // matters for direct calls.
        if (oldVersion != newVersion) {
            // Each step recreates tables or columns that exist in onCreate. Its DDL has to match
            // onCreate for the same table, or upgraded databases will end up with a different
            // shape from fresh ones. The steps run in turn from oldVersion up, so a database several
            // versions behind gets every later step.
            if (oldVersion < 2) {
                // Reached only from version 1, so this table is created here together with
                // TeacherMobileShort.
                sql = "CREATE TABLE [Contacts_Teacher] ("
                        + "  [Own_User_ID] INT,  "
                        + " [TeacherID] INT,  "
                        + " [TeacherName] [NVARCHAR2(30)],"
                        + "[TeacherMobile] [char(11)], [TeacherMobileShort] [char(11)],  "
                        + "[Sex] [VARCHAR(2)], [Personal_MSG]  [NVARCHAR2(100)],[SchoolID] INT,[SchoolName] [NVARCHAR2(20)],[TeacherName_PinYin_Index] [NVARCHAR2(1)],[TeacherName_PinYin] [NVARCHAR2(30)])";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
                db.execSQL(sql);

                sql = "CREATE TABLE [Contacts_Family] ("
                        + "[Own_User_ID] int,"
                        + "[UserID] int,"
                        + "[UserMobile] [char(11)],"
                        + "[UserName] [Nvarchar2(30)],"
                        + "[sex] [varchar(2)],"
                        + "[Personal_MSG]  [NVARCHAR2(100)],"
                        + "[UserName_PinYin_Index] [NVARCHAR2(1)],"
                        + "[UserName_PinYin] [NVARCHAR2(30)],"
                        + "[StudID] int ,"
                        + "[appSectID] int,"
                        + "[ClassID] [char(3)],"
                        + "[SectName][NVARCHAR2(30)],"
                        + "[StudName][NVARCHAR2(30)])";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
                db.execSQL(sql);
            }
            if (oldVersion < 3) {
                // Chat_List and Chat_History are created here with SDate2, but Chat_History gets
                // no Msg_ID. The version-5 step adds Msg_ID whatever the old version was.
                sql = "CREATE TABLE [Chat_List] ("
                        + "  [Own_User_ID] INT,"
                        + "  [Target_User_ID] INT,"
                        + "  [TargetType] TINYINT,"
                        + "  [LastChatDate] DATETIME,"
                        + "  [HaveNew] INT,"
                        + "  [PreviewMSG] NVARCHAR2(20),"
                        + "[SDate2] INTEGER)";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
                db.execSQL(sql);

                sql = "CREATE TABLE [Chat_History] ("
                        + "  [Own_User_ID] INT,  "
                        + " [Target_User_ID] INT,"
                        + "  [TargetType] TINYINT, "
                        + "  [MSG_Type] TINYINT,"
                        + "  [InOut] TINYINT,"
                        + "  [MSG] TEXT,"
                        + "  [SDate] DATETIME ,[SDate2] INTEGER)";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
                db.execSQL(sql);
            }
            if (oldVersion < 4) {
                // Clears both chat tables for any database older than 4. When the previous step
                // has just created them, this removes nothing.
                sql = "delete from chat_history";
                db.execSQL(sql);

                sql = "delete from chat_list";
                db.execSQL(sql);
            }
            if (oldVersion < 5) {
                // ALTER TABLE ADD COLUMN fails if the column already exists. That is why the chat
                // SDate2 additions below are skipped when the version-3 step created those tables.
                // For example, from version 1 step 3 makes the chat tables with SDate2 and step 5
                // skips both chat SDate2 alters. From version 3 or 4, step 5 adds them.
                sql = "ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
                db.execSQL(sql);

                sql = "ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
                db.execSQL(sql);

                if (oldVersion >= 3) { // else the step above created the chat tables with SDate2
                    sql = "ALTER TABLE Chat_List ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                }

                // Runs for every old version below 5, because no earlier step creates Chat_History
                // with Msg_ID.
                sql = "ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
                if (oldVersion >= 3) {
                    sql = "ALTER TABLE Chat_History ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                }
            }
            if (oldVersion < 6) {
                // Added to Users on every upgrade from below 6. Unlike Contacts_Teacher, no
                // earlier step creates Users.
                sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                db.execSQL(sql);
                if (oldVersion >= 2) { // else the first step created Contacts_Teacher with it
                    sql = "ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                }
            }
            if (oldVersion < 7) {
                // Placed after the version-5 step, so by now every table that updateSDate2 queries
                // has an SDate2 column.
                updateSDate2(db);
            }
            if (oldVersion < 8) {
                // CustomModuleJson first appears at version 8. The DDL is the same as in onCreate.
                sql = "CREATE TABLE [CustomModuleJson] ("
                        + "[Own_User_ID] INT, "
                        + "[JsonType] INT, "
                        + "[JsonStr] TEXT)";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                db.execSQL(sql);
            }
            if (oldVersion < 9) {
                // Version 9 adds the ad table and both subscription tables, each with its index.
                sql = "CREATE TABLE [ADList] ("
                        + "[ADID] INT,"
                        + "[ADType] INT,"
                        + "[ADPlayTime] INT,"
                        + "[ADImageURL] [NVARCHAR2(255)],"
                        + "[ADURL] [NVARCHAR2(255)])";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_ADList] ON [ADList] ([ADType])";
                db.execSQL(sql);

                sql = "CREATE TABLE [Subscription] ("
                        + "[Own_User_ID] INT,"//拥有者
                        + "[Target_User_ID] INT,"//目标用户
                        + "[SubscriptionID] [CHAR(36)]," //订阅号ID
                        + "[Type] [INT],"//订阅号类别
                        + "[Name] [NVARCHAR2(255)],"//订阅号名称
                        + "[Memo] [NVARCHAR2(255)],"//备注
                        + "[Tags] [NVARCHAR2(255)]," //标签
                        + "[Owner] [NVARCHAR2(255)],"//主管人
                        + "[TEL] [NVARCHAR2(11)]," //电话
                        + "[EMail][NVARCHAR2(255)],"//邮件
                        + "[Address] [NVARCHAR2(255)],"//地址
                        + "[Icon] [NVARCHAR2(255)]," //图标
                        + "[FunctionMenu] [TEXT]," //功能
                        + "[LastUpdateInfo] [INTEGER])";

                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])";
                db.execSQL(sql);

                sql = "CREATE TABLE [Subscription_NewsPackage] ("
                        + "[Own_User_ID] INT,"//拥有者
                        + "[Target_User_ID] INT,"//目标用户
                        + "[SubscriptionID] [CHAR(36)],"//订阅号ID
                        + "[News] INT,"//文章
                        + "[ArticlePackage] [TEXT],"//订阅号文章包列表
                        + "[PublishTime] [INTEGER])";//文章收到时间
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])";
                db.execSQL(sql);
            }
            if (oldVersion < 10) {
                // Version 10 adds WKB. The column list must match onCreate.
                sql = "CREATE TABLE [WKB] ("
                        + "[Own_User_ID] int,"//拥有者
                        + "[keyID] [CHAR(36)]," //微课编号
                        + "[Auther] NVARCHAR2(50),"//作者
                        + "[Title] NVARCHAR2(50),"//标题
                        + "[FileName] [TEXT]," //文件
                        + "Description [TEXT]," //说明
                        + "[SectID] INT,"//年级
                        + "[SectName] NVARCHAR2(50),"//年级名称
                        + "[CourseID] INT," //课程
                        + "[States] INT,"//状态
                        + "SDate INTEGER,"//日期
                        + "Price [DOUBLE])"; //价格
                db.execSQL(sql);
                sql = "CREATE INDEX [IX_WKB] ON [WKB] ([Own_User_ID])";
                db.execSQL(sql);
            }
            if (oldVersion < 11) {
                // onCreate spells this column imageIds. SQLite column names are case-insensitive,
                // so both paths end up with the same column.
                sql = "ALTER TABLE [Notice] ADD COLUMN ImageIDs Text";
                db.execSQL(sql);
            }
            if (oldVersion < 12) {
                // Version 12 adds the two custom-notice tables. It matches DATABASE_VERSION, so
                // the next schema change needs a new block after this one.
                sql = "CREATE TABLE [Custom_Notice] ("
                        + "[Own_User_ID] INT,"
                        + "  [Send_UserName] NVARCHAR2(40),"
                        + "  [Content] TEXT,"
                        + "  [SDate] DATETIME,"
                        + "  [Readed] INT,"
                        + "[Msg_ID] INTEGER ,[SDate2] INTEGER ,[ImageIDs] TEXT, [Type] [NVARCHAR2(40)],[ToUrl] [NVARCHAR2(255)]) ";
                db.execSQL(sql);
                sql = "CREATE INDEX [IX_Custom_Notice] ON [Custom_Notice] ([Own_User_ID])";
                db.execSQL(sql);


                sql = "CREATE TABLE [Custom_Notice_List] ("
                        + "  [Own_User_ID] INT,"
                        + "[Type] [NVARCHAR2(40)],"
                        + "[TypeName] [NVARCHAR2(40)],"
                        + "[IconUrl] [NVARCHAR2(255)],"
                        + " [LastChatDate] DATETIME,"
                        + "  [HaveNew] INT,"
                        + "  [PreviewMSG] NVARCHAR2(20) ,[SDate2] INTEGER)";
                db.execSQL(sql);
                sql = "CREATE INDEX [IX_Custom_Notice_List] ON [Custom_Notice_List] ([Own_User_ID])";
                db.execSQL(sql);
            }

        }
    }

    /**
     * Called by the version-7 step with the transaction that onUpgrade holds. It first turns the
     * text dates of four tables into millisecond SDate2 values. It then gives each user the type
     * 2, 3 and 4 chat-list rows they lack.
     */
    public void updateSDate2(SQLiteDatabase db) {

        // Only rows with a null SDate2 are selected. Running it again leaves already-filled rows
        // alone.
        Cursor cursor = db.rawQuery("select rowid,sdate from Homework where SDate2 is null", null);

        while (cursor.moveToNext()) {
            // The text date is parsed with the pattern "yyyy-MM-dd HH:mm:ss", and getTime gives
            // milliseconds since the epoch. For the row with rowid 7, for example, this runs
            // "update Homework set sdate2=<millis> where rowid=7".
            db.execSQL("update Homework set sdate2=" + DateUtils.getStringToDate(cursor.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + cursor.getInt(0));
        }
        cursor.close();

        cursor = db.rawQuery("select rowid,sdate from Notice where SDate2 is null", null);

        while (cursor.moveToNext()) {
            db.execSQL("update Notice set sdate2=" + DateUtils.getStringToDate(cursor.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + cursor.getInt(0));
        }
        cursor.close();

        cursor = db.rawQuery("select rowid,sdate from Chat_History where SDate2 is null", null);

        while (cursor.moveToNext()) {
            db.execSQL("update Chat_History set sdate2=" + DateUtils.getStringToDate(cursor.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + cursor.getInt(0));
        }
        cursor.close();

        // Chat_List has no SDate, so its timestamp comes from LastChatDate instead.
        cursor = db.rawQuery("select rowid,lastchatdate from Chat_List where SDate2 is null", null);

        while (cursor.moveToNext()) {
            db.execSQL("update Chat_List set sdate2=" + DateUtils
                    .getStringToDate(cursor.getString(1), "yyyy-MM-dd HH:mm:ss").getTime()
                    + " where rowid=" + cursor.getInt(0));
        }
        cursor.close();

        // Create the default chat list entries (notice, homework, sent notices) for each user that lacks them
        cursor = db.rawQuery("select User_ID from Users ", null);
        // One pass per Users row, using that User_ID for all three chat-list types.
        while (cursor.moveToNext()) {
            // count(*) always returns exactly one row, so the loop body runs once. A count of 0
            // means this user has no type 2 row yet.
            Cursor countCursor = db.rawQuery("select count(*) from Chat_List where TargetType=? and own_user_id=?", new String[]{"2", "" + cursor.getInt(0)});
            while (countCursor.moveToNext()) {
                if (countCursor.getInt(0) <= 0) {
                    // Picks the user's newest notice by sdate2. This only works because the
                    // backfill above has already filled sdate2.
                    Cursor noticeCursor = db.rawQuery("select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1", new String[]{"" + cursor.getInt(0)});
                    // A user with no notices gets no type 2 row.
                    if (noticeCursor.moveToFirst()) {
                        // For type 2, Target_User_ID repeats the owner's id, HaveNew is 1, and the
                        // notice content becomes the preview.
                        db.execSQL("insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                                new Object[]{noticeCursor.getInt(0), noticeCursor.getInt(0),
                                        2, DateUtils.getDateToString(noticeCursor.getString(1), "yyyy-MM-dd HH:mm:ss"), 1, noticeCursor.getString(2), noticeCursor.getLong(3)});
                    }
                    noticeCursor.close();
                }
            }
            countCursor.close();

            countCursor = db.rawQuery("select count(*) from Chat_List where TargetType=? and own_user_id=?", new String[]{"3", "" + cursor.getInt(0)});
            while (countCursor.moveToNext()) {
                if (countCursor.getInt(0) <= 0) {
                    // Groups by course, so each course gets one row. Each max() is taken on its
                    // own, so the date, content and sdate2 in a row need not come from the same
                    // homework entry.
                    Cursor homeworkCursor = db.rawQuery("select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid", new String[]{"" + cursor.getInt(0)});
                    while (homeworkCursor.moveToNext()) {
                        // Target_User_ID takes the course id here. For example, a user with
                        // homework in courses 1 and 3 gets two type 3 rows, with targets 1 and 3.
                        db.execSQL("insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                                new Object[]{homeworkCursor.getInt(0), homeworkCursor.getInt(1),
                                        3, DateUtils.getDateToString(homeworkCursor.getString(2), "yyyy-MM-dd HH:mm:ss"), 1, homeworkCursor.getString(3), homeworkCursor.getLong(4)});
                    }
                    homeworkCursor.close();
                }
            }
            countCursor.close();


            countCursor = db.rawQuery("select count(*) from Chat_List where TargetType=? and own_user_id=?", new String[]{"4", "" + cursor.getInt(0)});
            while (countCursor.moveToNext()) {
                if (countCursor.getInt(0) <= 0) {
                    // Type 4 is inserted whenever it is missing, even when the user has no data.
                    // It gets a fixed preview text, the current formatted time as LastChatDate,
                    // and the current millis as sdate2.
                    db.execSQL("insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                            new Object[]{cursor.getInt(0), cursor.getInt(0),
                                    4, DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), 1, "[已发送的通知与状态报告]",
                                    new Date().getTime()});
                }
            }
            countCursor.close();
        }
        // Closed only after every user has been handled. Each inner cursor is closed inside the
        // loop.
        cursor.close();
    }
}
