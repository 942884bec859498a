/*
 * Shared setup for the main-screen tests: a fresh in-process server started before each test and
 * stopped after it. A login helper also waits until contacts are synced into the local database.
 * Other helpers inject traffic through the server's admin route, addressed to user ME, and find
 * message-list rows by title. The db field is set only by login, so a subclass must call login or
 * main before using it.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.widget.ListView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.ShadowFileImageDecoder;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.MessagesEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/** The main-screen tests: the server in-process, the app started and logged in as 王芳 (101), the admin route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public abstract class MainTestBase {
    /**
     * The user id the tests log in as; admin appends it as the recipient of everything it injects.
     */
    static final int ME = 101;
    Server server;
    WoXiaoDbHelper db;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stop(server);
    }

    /** Starts the app (WelcomeActivity sets its folders), logs in, waits for the contacts; returns MainActivity's intent. */
    Intent login() throws Exception {
        Intent main = TestSupport.startAndLogIn();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        // Contacts arrive after login; waiting for parent 201 ensures later chat and row lookups
        // find that contact.
        TestSupport.waitFor("contacts", () -> db.getContacts_Family(ME, 201) != null);
        return main;
    }

    MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, login()).setup().get();
    }

    /**
     * Opens a chat with parent 201, target type 0 and its title, with the extras a list click
     * passes.
     */
    ChatActivity chatWith201() {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("TargetID", 201)
                .putExtra("TargetType", 0).putExtra("Title", "刘洋")).setup().get();
    }

    /**
     * Copies the key/value pairs and appends "to" and ME, so ("do", "im") becomes ("do", "im",
     * "to", "101") before TestSupport sends it.
     */
    void admin(String... pairs) throws Exception {
        String[] to = Arrays.copyOf(pairs, pairs.length + 2);
        to[pairs.length] = "to";
        to[pairs.length + 1] = "" + ME;
        TestSupport.admin(server, to);
    }

    void im(int from, String text) throws Exception {
        admin("do", "im", "from", "" + from, "text", text);
    }

    /**
     * The icon address points at the in-process server's web port, so the icon request is answered
     * locally.
     */
    void customNotice() throws Exception {
        admin("do", "notice", "text", "menu", "type", "menu", "typeName", "食堂",
                "iconUrl", "http://127.0.0.1:" + server.getWebPort() + "/none.png", "toUrl", "");
    }

    /**
     * Returns the adapter item with this title, or null when position finds none.
     */
    static MessagesEntity row(ListView list, String title) {
        int i = position(list, title);
        return i < 0 ? null : (MessagesEntity) list.getAdapter().getItem(i);
    }

    /**
     * A linear scan over the adapter returns the first matching title's index, or -1.
     */
    static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MessagesEntity) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
