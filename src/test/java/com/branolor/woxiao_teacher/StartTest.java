package com.branolor.woxiao_teacher;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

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
        Field db = DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        assertNotNull(db.get(null));
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.appvendor/campus_teacher";
        assertEquals(root, pref.getAppSDCardPath());
        assertEquals(root + "/icon", pref.getAppIconPath());
        assertTrue(new File(root + "/icon").isDirectory());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LOGIN", next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithStoredSessionKeyOpensTheMainScreen() {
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
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("msgType", "notice");
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(AndroidPopupActivity.EXTRA_TITLE, "新通知")
                .putExtra(AndroidPopupActivity.EXTRA_SUMMARY, "明天放假")
                .putExtra(AndroidPopupActivity.EXTRA_MAP, extras);
        Robolectric.buildActivity(WelcomeActivity.class, intent).setup();

        assertEquals(1, ShadowLog.getLogsForTag("OnMiPushSysNoticeOpened").size());
        String log = ShadowLog.getLogsForTag("OnMiPushSysNoticeOpened").get(0).msg;
        assertEquals(" title: 新通知, content: 明天放假, extMap: {msgType=notice}", log);
    }

    @Test
    public void testUiShowsTheExtendInfo() {
        TestUI activity = Robolectric.buildActivity(TestUI.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
        assertTrue(text, text.contains(android.os.Build.MODEL) && text.contains("Android " + android.os.Build.VERSION.RELEASE));
    }
}
