/*
 * Tests the app's IM socket session against a local test server, and every test starts logged in.
 * endApp closes the connection and resets the app's singletons while keeping preferences. startApp
 * relaunches through the welcome screen into the main screen and its core service; together the
 * two act out a process restart. Other tests fire the heartbeat alarm broadcast, switch the
 * server's IM reachability, or use its admin commands to drop or log out the user. They then poll
 * the socket client's flags and the server's session table.
 */
package com.branolor.woxiao_teacher;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.net.SocketClient;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM session after log-in: resume with the stored key, heartbeat, reconnect, log out, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Server server;
    private Application app;
    /**
     * The app's preference store, which survives endApp and holds the session key and user id that
     * the tests check.
     */
    private MySharedPreference pref;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        pref = MyApp.getInstance().getMySharedPreference();
        // Every test begins logged in, so the handler already has a socket client.
        TestSupport.login();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /** The app's process ends: the connection closes, the singletons go, the preferences stay. */
    private Socket endApp() throws Exception {
        // Kept so callers can check that a later connection uses a new socket.
        final Socket old = MyServerHandler.self.getSocketClient().socket;
        MyServerHandler.self.closeConnectServer();
        // The close is confirmed before the singletons are reset.
        TestSupport.waitFor("old socket closed", () -> old.isClosed());
        TestSupport.resetSingletons();
        return old;
    }

    /** The app starts again from its launcher screen with the stored session. */
    private void startApp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 1700 ms of main-thread time covers the welcome screen's delayed hand-off to the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sets up CoreService so it runs in the test; the loop below checks that the main screen
        // also asked to start it.
        Robolectric.setupService(CoreService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        boolean coreService = false;
        for (Intent started : shadowOf(main).getAllStartedServices()) {
            coreService |= CoreService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("CoreService started", coreService);
    }

    @Test
    public void startWithStoredSessionAuthenticatesWithTheStoredKey() throws Exception {
        // Read before the restart, to show the same key is reused afterwards.
        String key = pref.getSessionKey();
        Socket old = endApp();
        startApp();

        final SocketClient client = MyServerHandler.self.getSocketClient();
        TestSupport.waitFor("authenticated by Connect", () -> client.isAuth);
        // A new socket shows the restart made a fresh connection.
        assertTrue(client.socket != old);
        assertEquals(key, pref.getSessionKey());
        // The server maps the reused key to teacher 101.
        assertEquals(101, server.getData().bySession(key).teacherID);
    }

    @Test
    public void aStoredKeyTheServerRefusesIsClearedAndLeadsToTheLoginScreen() throws Exception {
        // the session ends on the server while the app is away
        endApp();
        // Ends the session on the server while the app has no connection, so the stored key is
        // stale at restart.
        TestSupport.admin(server, "do", "logout", "user", "101");
        startApp();

        TestSupport.waitFor("login screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The refused key and the user id are cleared from preferences.
        assertEquals("", pref.getSessionKey());
        assertEquals(0, pref.getUserID());
        assertFalse(MyServerHandler.self.getSocketClient().isAuth);
    }

    @Test
    public void heartbeatIsAnsweredAndADroppedConnectionIsResumed() throws Exception {
        Robolectric.setupService(CoreService.class);
        final SocketClient client = MyServerHandler.self.getSocketClient();
        Socket first = client.socket;
        // the alarm's broadcast, as the heartbeat alarm set at log-in sends it (Robolectric may already
        // have fired that alarm once, so the count starts from what the server has seen)
        Intent alarm = new Intent(app, MyBroadcastReceiver.class).setAction("com.yimingkeji.xueyou.alarm");
        final int before = server.getData().heartbeats;
        // the handler's count of unanswered heartbeats, which a reply read on the socket's thread resets
        final Field unanswered = MyServerHandler.class.getDeclaredField("activeNum");
        unanswered.setAccessible(true);
        // more heartbeats than the three the handler lets go unanswered
        for (int i = 1; i <= 4; i++) {
            app.sendBroadcast(alarm);
            final int sent = before + i;
            // Both conditions must hold: the server counted this heartbeat, and the reply reset
            // the handler's counter to 0.
            TestSupport.waitFor("heartbeat " + i + " answered", () -> server.getData().heartbeats == sent
                    && unanswered.getInt(MyServerHandler.self) == 0);
        }
        // Answered heartbeats kept the counter at 0, so the connection was not replaced.
        assertSame(first, client.socket);
        assertTrue(client.isOnLine);

        // The server closes the connection, and the client has to reconnect on its own with the
        // stored key.
        TestSupport.admin(server, "do", "drop", "user", "101");
        TestSupport.waitFor("reconnected and authenticated", () -> client.socket != first && client.isAuth);
        assertTrue(first.isClosed());
        // The stored key still names a live server session after the reconnect.
        assertTrue(server.getData().bySession(pref.getSessionKey()) != null);
    }

    @Test
    public void afterTheReconnectsGaveUpTheHeartbeatLogsInAgainOnceTheServerIsBack() throws Exception {
        Robolectric.setupService(CoreService.class);
        // Opened with the LOGIN_ACTIVITY action; the test reads its network banner and banner
        // text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("LOGIN_ACTIVITY")).setup().get();
        final View banner = main.findViewById(R.id.id_rl_network);
        final TextView text = main.findViewById(R.id.id_rl_network_txt);
        final SocketClient client = MyServerHandler.self.getSocketClient();
        // With the IM port unreachable, reconnects fail until the client drops its socket and the
        // banner shows the network-unavailable text.
        server.setImReachable(false);
        TestSupport.waitFor("given up", () -> client.socket == null && "网络不可用...".equals(text.getText().toString()));

        server.setImReachable(true);
        // One heartbeat alarm is enough to log in again once the server is reachable.
        app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class).setAction("com.yimingkeji.xueyou.alarm"));
        TestSupport.waitFor("logged in again", () -> client.isAuth && server.isOnline(101) && banner.getVisibility() == View.GONE);
    }

    @Test
    public void logOutSendsExitClearsTheSessionAndClosesTheSocket() throws Exception {
        final String key = pref.getSessionKey();
        final SocketClient client = MyServerHandler.self.getSocketClient();
        final Socket socket = client.socket;
        MyServerHandler.self.login_Exit(key);

        // The server ending the session shows the exit reached it.
        TestSupport.waitFor("session ended on the server", () -> server.getData().bySession(key) == null);
        assertEquals("", pref.getSessionKey());
        assertEquals(0, pref.getUserID());
        TestSupport.waitFor("socket closed", () -> socket.isClosed());
        assertFalse(client.isOnLine);
        // onUse goes false along with the closed socket.
        assertFalse(MyServerHandler.self.onUse);
    }

    @Test
    public void forcedLogoutSendsTheUserToTheLoginScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("LOGIN_ACTIVITY")).setup().get();
        String key = pref.getSessionKey();
        // Logs the user out from the server side while the app stays connected.
        TestSupport.admin(server, "do", "logout", "user", "101");

        TestSupport.waitFor("login screen", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", pref.getSessionKey());
        assertNull(server.getData().bySession(key));
        assertFalse(MyServerHandler.self.getSocketClient().isOnLine);
    }
}
