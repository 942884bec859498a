/*
 * Opens the login screen with singletons reset before and after each test, fills both fields and
 * clicks login, then checks which hint toast appears. No server is started, and the absence of any
 * dialog shows that the screen stopped before connecting.
 */
package com.branolor.woxiao_teacher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.branolor.woxiao_teacher.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's own checks, made before it opens a connection. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Both fields are set on every call, so each check starts from exactly the given pair.
     */
    private void login(String user, String pwd) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyUserNameOrPasswordShowsItsHint() {
        // A user name of spaces only counts as empty and brings the user name hint; a password of
        // one space brings the password hint.
        login("  ", TestSupport.PASSWORD);
        assertEquals(activity.getString(R.string.login_username_hint), ShadowToast.getTextOfLatestToast());
        login(TestSupport.MOBILE, " ");
        assertEquals(activity.getString(R.string.login_password_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkShowsTheNoNetworkTip() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection, so even valid credentials
        // stop at the no-network tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        login(TestSupport.MOBILE, TestSupport.PASSWORD);
        assertEquals(activity.getString(R.string.nonetwork_tips), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
