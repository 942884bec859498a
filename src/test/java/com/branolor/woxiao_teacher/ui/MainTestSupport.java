package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main-screen tests: log in through the login screen, and the server's admin route. */
final class MainTestSupport {
    static final int ME = 101;

    private MainTestSupport() {
    }

    /**
     * Starts the app (WelcomeActivity makes its folders on the SD card and opens the login screen), logs in as
     * 王芳 (101), waits until the contacts are stored, and returns the intent that opens MainActivity.
     */
    static Intent login() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        final LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        login.pause().stop().destroy();     // finishAffinity closes the login screen
        TestSupport.waitFor("contacts", () -> WoXiaoDbHelper.getInstance(MyApp.getInstance()).getContacts_Family(ME, 201) != null);
        return main;
    }

    /** Logs in and shows the main screen. */
    static MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, login()).setup().get();
    }

    /** GET /admin with the given name, value pairs on the server; returns the JSON answer. */
    static String admin(Server server, String... pairs) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL("http://127.0.0.1:" + server.getWebPort() + "/admin?" + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
