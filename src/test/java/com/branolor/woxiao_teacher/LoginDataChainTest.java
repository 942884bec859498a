/*
 * Checks what MyHttpHandler's chain stores in WoXiaoDbHelper after login, and what it leaves
 * behind when the chain fails. The first test logs in against the test server and waits for the
 * avatar files. It then reads courses, profile and contacts from the database and waits for the
 * server to record the terminal as readied. The other two tests call initData and getCrsClass
 * directly, against a server that refuses the session key, a stopped server, or a web stub that
 * answers with an error object. The Events subscriber counts the failures.
 */
package com.branolor.woxiao_teacher;

import android.content.Context;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data the app loads over HTTP once the teacher has logged in (MyHttpHandler's init chain). */
@RunWith(RobolectricTestRunner.class)
public class LoginDataChainTest {
    private Server server;
    private WoXiaoDbHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /** Start -> login screen -> log in as 王芳 (101); returns the icon folder. */
    private File logIn() throws Exception {
        TestSupport.startAndLogIn();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        // The icon folder comes from the stored preference, which is where the avatar files are
        // written.
        return new File(MyApp.getInstance().getMySharedPreference().getAppIconPath());
    }

    @Test
    public void loginLoadsClassesProfileContactsAndAvatarsThenReadiesTheTerminal() throws Exception {
        final File icons = logIn();
        // Eight avatars, for users 101 to 104 and 201 to 204; the wait below only ends once every
        // one of them exists as a file.
        final String[] avatars = {"icon_1_101.jpg", "icon_1_102.jpg", "icon_1_103.jpg", "icon_1_104.jpg",
                "icon_0_201.jpg", "icon_0_202.jpg", "icon_0_203.jpg", "icon_0_204.jpg"};
        // The downloads finish asynchronously, so the test polls for the files before it reads the
        // database.
        TestSupport.waitFor("avatars", () -> {
            for (String a : avatars) if (!new File(icons, a).isFile()) return false;
            return true;
        });
        assertEquals(4, db.getCourseList().size());
        UserEntity me = db.getUsers(101);
        assertEquals("王芳", me.getTeacherName());
        assertEquals("6101", me.getTeacherMobileShort());
        assertEquals("用心教好每一个孩子", me.getPersonal_MSG());
        List<Contacts_TeacherEntity> teachers = db.getContacts_TeacherList(101);
        assertEquals(3, teachers.size());
        List<Contacts_FamilyEntity> families = db.getContacts_FamilyList(101);
        assertEquals(4, families.size());
        for (Contacts_FamilyEntity f : families) {
            // Each family row's section ID and class ID, joined as text, must give 301 or 302; on
            // failure the assertion message shows the joined value.
            assertTrue(f.getAppSectID() + f.getClassID(), Arrays.asList("301", "302").contains(f.getAppSectID() + f.getClassID()));
        }
        // The last check is that the server has recorded terminal 101 as readied.
        TestSupport.waitFor("TerminalReadied", () -> server.getData().terminalReadied.contains(101));
    }

    @Test
    public void aBadSessionKeyOrAStoppedServerReachesTheErrorPathAndWritesNothing() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File icons = new File(ctx.getFilesDir(), "icon");
        icons.mkdirs();
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // Sets by hand what login would set: a session key the server refuses, user 101 and an
        // icon folder, so the chain can run without logging in.
        pref.setSessionKey("bad");
        pref.setUserID(101);
        pref.setAppIconPath(icons.getPath());
        db = WoXiaoDbHelper.getInstance(ctx);
        // The subscriber is registered before any request is made, so no event is missed.
        Events events = new Events();
        MyApp.getInstance().getUiEventBus().register(events);
        MyHttpHandler http = new MyHttpHandler(ctx);

        // the server answers "null" to every step of the chain and 404 to the avatar
        http.initData("bad", 1);
        http.getCrsClass("bad");
        TestSupport.waitForHttp();
        // One null event in total from this round: the class list reports its failure, while the
        // chain's own steps add no counted event.
        assertEquals(1, events.nulls);

        // no server: the chain stops at its first step, the class list reports its failure
        server.stop();
        // With the server stopped, the same two calls add one more counted event, bringing the
        // total to 2.
        http.initData("bad", 1);
        http.getCrsClass("bad");
        TestSupport.waitForHttp();
        assertEquals(2, events.nulls);

        // Neither round stored any courses, profile, contacts or avatar files.
        assertTrue(db.getCourseList().isEmpty());
        assertEquals(null, db.getUsers(101));
        assertTrue(db.getContacts_TeacherList(101).isEmpty());
        assertTrue(db.getContacts_FamilyList(101).isEmpty());
        assertEquals(0, icons.list().length);
    }

    @Test
    public void anErrorObjectInsteadOfAListEndsThatStepAndTheChainGoesOn() throws Exception {
        List<String> asked = new ArrayList<String>();
        // The stub records each request path in asked and answers every request with the same
        // error object.
        HttpServer web = TestSupport.webAnswering("{\"error\":\"busy\"}", asked);
        try {
            MyApp.getInstance().getMySharedPreference().setSessionKey("k");
            Events events = new Events();
            MyApp.getInstance().getUiEventBus().register(events);
            MyHttpHandler http = new MyHttpHandler(RuntimeEnvironment.getApplication());
            http.initData("k", 1);
            http.getCrsClass("k");
            TestSupport.waitForHttp();
            // courses, profile, teachers, families: each step goes on to the next; the class list reports its failure
            for (String step : new String[]{"CommandID=1", "CommandID=6", "CommandID=2", "CommandID=3", "CommandID=7"}) {
                assertTrue(asked.toString(), asked.contains("/Woxiao_WebService/GetJSON?" + step));
            }
            assertEquals(1, events.nulls);
        } finally {
            TestSupport.stopAnswering(web);
        }
    }

    /**
     * Counts only failure reports, meaning an HttpEvent whose what is 1 and whose object is null;
     * every other event is ignored.
     */
    public static class Events {
        int nulls;

        public void onEventMainThread(MyServerEvent event) {
            if (event instanceof HttpEvent && event.getWhat() == 1 && ((HttpEvent) event).getObj() == null) nulls++;
        }
    }

}
