/*
 * Robolectric tests for three screens: the about activity's title, version line and privacy link;
 * the settings placeholder's title and back button; and the about fragment's log-out flow. The
 * log-out test runs against an in-process server started through TestSupport and always stopped in
 * a finally block. It logs in first so that a session exists on both the client and the server. It
 * then confirms the log-out dialog and checks that the client clears its stored session key,
 * starts login as a fresh task and the server drops the session.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the settings placeholder and the old about tab's log-out. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the lookups below.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于学优", ((TextView) about.findViewById(R.id.id_action_bar_title)).getText().toString());
        // The expected text is built from the app-name string resource plus " 1.0", so the
        // assertion follows whatever that resource holds.
        assertEquals(about.getString(R.string.app_name) + " 1.0",
                ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        // Only the page name is checked, with endsWith, so the test holds whatever base address
        // the app puts in front of it.
        assertTrue(web.getStringExtra("OPEN_URL").endsWith("privacy_protocol_tea.html"));
        assertEquals("学优", web.getStringExtra("TITLE"));
    }

    @Test
    public void settingsShowsItsTitleAndBackCloses() {
        MySettings settings = Robolectric.buildActivity(MySettings.class).setup().get();
        assertEquals("设置", ((TextView) settings.findViewById(R.id.id_action_bar_title)).getText().toString());
        settings.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutsFragmentAsksAndLogsOut() throws Exception {
        Server server = TestSupport.startServer();
        try {
            TestSupport.login();
            // The key is read before log-out because log-out empties the stored key, and the
            // server check at the end needs the old value.
            final String key = MyApp.getInstance().getMySharedPreference().getSessionKey();
            assertNotNull(server.getData().bySession(key));
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // commitNow attaches the fragment synchronously, so its views can be looked up on the
            // very next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutsFragment()).commitNow();
            assertEquals(host.getString(R.string.about),
                    ((TextView) host.findViewById(R.id.id_top_bar_include_about).findViewById(R.id.id_action_bar_title)).getText().toString());

            host.findViewById(R.id.btn_loginout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Draining the main looper runs the work posted by the confirm button before the
            // started activity, the finishing state and the key are checked.
            shadowOf(Looper.getMainLooper()).idle();

            Intent login = shadowOf(host).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Exact equality means the login screen must start in a new task that clears the old
            // one, with no other flag set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            assertTrue(host.isFinishing());
            assertEquals("", MyApp.getInstance().getMySharedPreference().getSessionKey());
            // The server ends the session asynchronously, so it is polled rather than asserted at
            // once.
            TestSupport.waitFor("the session to end on the server", () -> server.getData().bySession(key) == null);
        } finally {
            TestSupport.stop(server);
        }
    }
}
