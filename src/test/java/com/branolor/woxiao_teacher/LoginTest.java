/*
 * Runs the full login against the test server started in setUp. It types the mobile number and
 * password into LoginActivity, clicks login and waits for the asynchronous result. The success
 * test checks that MainActivity is started and that preferences hold user 101, a session key and
 * the login name. It also checks that the socket client is authenticated, that the users row
 * matches, and that the server got a push token. The failure test checks that the server's error
 * text appears in an alert titled 登录提示, with no session and no next screen.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void logInWithMobileAndPasswordOpensTheMainScreen() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();

        // Login completes off the click, so the test polls until an activity start is queued and
        // only then takes it.
        TestSupport.waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        assertEquals(101, pref.getUserID());
        // Any non-empty key passes here; the key must also equal the one stored in the users row
        // below.
        assertTrue(!"".equals(pref.getSessionKey()));
        assertEquals(TestSupport.MOBILE, pref.getLoginName());
        assertTrue(MyServerHandler.getInstance(activity).getSocketClient().isAuth);

        UserEntity user = WoXiaoDbHelper.getInstance(activity).getUsers(101);
        assertNotNull("users row", user);
        assertEquals(pref.getSessionKey(), user.getSession_Key());
        assertEquals(1, user.getLoginStatus());
        // The push token recorded for teacher 101 is expected to equal the mobile number used to
        // log in.
        TestSupport.waitFor("push token", () -> TestSupport.MOBILE.equals(server.getData().teacher(101).pushToken));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorText() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong999");
        activity.findViewById(R.id.btn_login).performClick();

        // Polls until the latest alert carries the login title, so an earlier dialog cannot
        // satisfy the wait.
        TestSupport.waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误", shadowOf(dialog).getMessage().toString());
        // A refused login leaves the session key empty, the socket not online and no activity
        // started.
        assertEquals("", MyApp.getInstance().getMySharedPreference().getSessionKey());
        assertFalse(MyServerHandler.getInstance(activity).getSocketClient().isOnLine);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
