package com.branolor.woxiao_teacher;

import android.os.Looper;
import android.widget.EditText;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: the replacement server started in-process with the app pointed at it,
 * waiting on the main looper while the socket and HTTP threads work, and a fresh set of the app's
 * singletons for each test (Robolectric gives each test a new Application).
 */
public final class TestSupport {

    /** The teacher 王芳 (id 101) of stubs/server/school.json. */
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "abc12345";

    private TestSupport() {
    }

    /** Starts the server on free loopback ports and points the app at it. */
    public static Server startServer() throws Exception {
        resetSingletons();
        Server server = Server.start(0, 0);
        System.setProperty("woxiao.im", "127.0.0.1:" + server.getImPort());
        System.setProperty("woxiao.web", "http://127.0.0.1:" + server.getWebPort());
        return server;
    }

    /** Stops the server and the app's socket. */
    public static void stop(Server server) {
        if (MyServerHandler.self != null && MyServerHandler.self.getSocketClient() != null) {
            MyServerHandler.self.getSocketClient().Close();
        }
        server.stop();
        resetSingletons();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the app at its start screen (which makes the SD-card folders) and logs in as MOBILE
     * through the login screen; returns once it has opened the main screen (not started here) and
     * the login's data chain has stored the own profile.
     */
    public static void login() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        final MyApp app = MyApp.getInstance();
        waitFor("the profile after log-in", () -> activity.isFinishing() && app.getMySharedPreference().getUserID() != 0
                && !"".equals(WoXiaoDbHelper.getInstance(app).getUserName(app.getMySharedPreference().getUserID())));
        // forget the screens the start and the log-in opened
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            shadowOf(app).getNextStartedActivity();
        }
    }

    /** Forgets the singletons that hold the previous test's Context, socket or main-looper Handler. */
    public static void resetSingletons() {
        clear(MyServerHandler.class, "self");
        clear(WoXiaoDbHelper.class, "instance");
        clear(DBHelper.class, "instance");
        clear(OkHttpClientManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
