/*
 * Drives the app's start screen. Each test builds WelcomeActivity (or TestUI) and checks what the
 * start leaves behind: the database helper singleton, the storage folders recorded in shared
 * preferences, the next activity started once the main looper has idled, a version-1 database
 * upgraded in place, and the log line for a push-notification launch. setUp and tearDown both
 * reset the singletons through TestSupport, so one test's helper instances and stored session key
 * don't reach the next. setUp also marks external storage as mounted before any activity is built.
 */
package com.branolor.woxiao_teacher;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the splash screen, the push-notification entry and TestUI. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void startWithoutSessionMakesDatabaseAndFoldersThenOpensLogin() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The helper keeps its single instance in a private static field named "instance", read
        // here by reflection. A non-null value shows that starting the screen created the database
        // helper.
        Field db = DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        assertNotNull(db.get(null));
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // The expected root is built from the shadowed external storage directory. The icon path
        // is that root plus "/icon", and the folder must exist on disk, not only in the
        // preferences.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.appvendor/campus_teacher";
        assertEquals(root, pref.getAppSDCardPath());
        assertEquals(root + "/icon", pref.getAppIconPath());
        assertTrue(new File(root + "/icon").isDirectory());

        // Advances simulated time by 1.7 s so that a delayed hand-off posted during setup runs
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LOGIN", next.getAction());
        assertTrue(activity.isFinishing());
    }

    /** A database left by the app's first version gets every later upgrade step at the start. */
    @Test
    public void startUpgradesADatabaseSeveralVersionsBehindStepByStep() {
        // Creates the app's database file by raw SQL with the version-1 tables, so the start has
        // to take the helper's upgrade path instead of creating the schema.
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("xueyou_teacher_db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE [Course] ([CourseID] INT, [CourseName] NVARCHAR2(10))");
        old.execSQL("CREATE TABLE [HomeWork] ([Own_User_ID] INT, [SchoolName] NVARCHAR2(30), [SectID] INT, [CourseID] int,"
                + " [StudName] NVARCHAR2(30), [Content] TEXT, [SDate] DATETIME, [Readed] INT, [TeacherID] INT)");
        old.execSQL("CREATE TABLE [Notice] ([Own_User_ID] INT, [Send_UserName] NVARCHAR2(40), [Content] TEXT, [SDate] DATETIME, [Readed] INT)");
        old.execSQL("CREATE TABLE [Users] ([User_ID] INT, [Mobile] char(11), [Password] VARCHAR(80), [TeacherName] NVARCHAR2(50),"
                + " [Session_Key] VARCHAR(36), [Icon] IMAGE, [Sex] VARCHAR(2), [LoginStatus] TINYINT, [LastLoginTime] DATETIME,"
                + " [GPS_X] FLOAT, [GPS_Y] FLOAT, [Personal_MSG] [NVARCHAR2(100)])");
        // Gives the upgrade steps data to carry over: one user and one unread notice, both for
        // user 101. The notice must come back as the type-2 message checked below.
        old.execSQL("insert into Users (User_ID, Mobile, TeacherName) values (101, '13800000001', '王芳')");
        old.execSQL("insert into Notice values (101, '教务处', '明天放假', '2026-12-01 08:00:00', 0)");
        // The open helper compares this stored version with its own. Closing the file releases it
        // before the app opens it.
        old.setVersion(1);
        old.close();

        // Building the start screen opens the database and runs every step from version 1 upward.
        // Each check below touches a table or column named in its trailing comment.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(ctx);
        List<MessagesEntity> messages = db.getMessageList2(101); // chat list (v3), custom notices (v12)
        assertEquals(2, messages.size()); // the notice row and the sent-notices row, made at v7
        String notice = null;
        // Type 2 picks the notice out of the two rows. If no row matches, notice stays null and
        // the assertion fails.
        for (MessagesEntity m : messages) if (m.getMsg_Type() == 2) notice = m.getContent();
        assertEquals("明天放假", notice);
        assertEquals(1, db.getNoticesList(101).size()); // Msg_ID, SDate2 (v5), ImageIDs (v11)
        assertEquals("", db.getUsers(101).getTeacherMobileShort()); // v6
        assertTrue(db.getWKBList(101).isEmpty()); // v10
        assertTrue(db.getContacts_TeacherList(101).isEmpty()); // v2
    }

    @Test
    public void startWithStoredSessionKeyOpensTheMainScreen() {
        // A stored session key sends the start down the logged-in path. It marks the server
        // handler in use and starts MainActivity with the action WELCOME_ACTIVITY instead of
        // LOGIN.
        MyApp.getInstance().getMySharedPreference().setSessionKey("k-1");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));

        assertTrue(MyServerHandler.getInstance(activity).onUse);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WELCOME_ACTIVITY", next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedFromPushNotificationReportsTitleSummaryAndExtras() {
        // The title, summary and extras map go under the push SDK's popup-activity keys, as a tap
        // on a notification delivers them.
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("msgType", "notice");
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(AndroidPopupActivity.EXTRA_TITLE, "新通知")
                .putExtra(AndroidPopupActivity.EXTRA_SUMMARY, "明天放假")
                .putExtra(AndroidPopupActivity.EXTRA_MAP, extras);
        Robolectric.buildActivity(WelcomeActivity.class, intent).setup();

        // Exactly one line must be logged under the tag. Its text joins the title, the summary and
        // the map's toString.
        assertEquals(1, ShadowLog.getLogsForTag("OnMiPushSysNoticeOpened").size());
        String log = ShadowLog.getLogsForTag("OnMiPushSysNoticeOpened").get(0).msg;
        assertEquals(" title: 新通知, content: 明天放假, extMap: {msgType=notice}", log);
    }

    @Test
    public void testUiShowsTheExtendInfo() {
        // The label must contain the device model and the Android release. The whole text doubles
        // as the assertion's failure message.
        TestUI activity = Robolectric.buildActivity(TestUI.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
        assertTrue(text, text.contains(android.os.Build.MODEL) && text.contains("Android " + android.os.Build.VERSION.RELEASE));
    }
}
