package com.branolor.woxiao_teacher;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.Server;

import static java.nio.charset.StandardCharsets.UTF_8;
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

    /** The server the running test started. */
    private static Server current;

    private TestSupport() {
    }

    /** Starts the server on free loopback ports and points the app at it; makes the app's folders. */
    public static Server startServer() throws Exception {
        resetSingletons();
        // the app's folders, as WelcomeActivity makes them (StartTest runs the start itself)
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        File root = new File(MyApp.getInstance().getCacheDir(), ".appvendor/campus_teacher");
        new File(root, "icon").mkdirs();
        pref.setAppSDCardPath(root.getPath());
        pref.setAppIconPath(root.getPath() + "/icon");
        Server server = Server.start(0, 0);
        current = server;
        System.setProperty("woxiao.im", "127.0.0.1:" + server.getImPort());
        System.setProperty("woxiao.web", "http://127.0.0.1:" + server.getWebPort());
        return server;
    }

    /** Stops the app's socket and the server. */
    public static void stop(Server server) {
        if (MyServerHandler.self != null && MyServerHandler.self.getSocketClient() != null) {
            MyServerHandler.self.closeConnectServer();   // not in use any more: no reconnects into the next test
        }
        server.stop();
        resetSingletons();
    }

    /**
     * Points the app's web requests at a server that answers each of them with this body (a reply
     * the replacement server never gives) and adds each one's path and first query item to asked.
     */
    public static HttpServer webAnswering(final String body, final List<String> asked) throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            asked.add(exchange.getRequestURI().getPath() + "?" + (query == null ? "" : query.split("&")[0]));
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        web.start();
        System.setProperty("woxiao.web", "http://127.0.0.1:" + web.getAddress().getPort());
        return web;
    }

    /** Stops that server and points the app at the replacement server again. */
    public static void stopAnswering(HttpServer web) {
        web.stop(0);
        System.setProperty("woxiao.web", "http://127.0.0.1:" + current.getWebPort());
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
     * Logs in through LoginActivity (the agreement accepted), waits until it opens MainActivity and
     * the log-in's download chain is done, then closes it as the app does.
     */
    public static void login(String mobile, String password) throws Exception {
        final MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        pref.setUserAgreement(true);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        c.pause().stop().destroy();
        // the chain sends TerminalReadied after the teacher contacts; then only the parents and the avatars are left
        final int uid = pref.getUserID();
        waitFor("TerminalReadied", () -> current.getData().terminalReadied.contains(uid));
        waitForHttp();
        // forget the screens the log-in opened, so that tests see only what they start
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
    }

    /** Runs the main looper until no HTTP call is queued or running and nothing is left to deliver. */
    public static void waitForHttp() throws Exception {
        Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        final Dispatcher d = ((OkHttpClient) f.get(OkHttpClientManager.getInstance())).getDispatcher();
        final int[] quiet = {0};
        waitFor("HTTP done", () -> {
            boolean idle = d.getRunningCallCount() + d.getQueuedCallCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    /**
     * The app's own start: WelcomeActivity opens the login screen, where 王芳 logs in; returns the
     * intent that opens MainActivity, once the login screen has closed as the app closes it.
     */
    public static Intent startAndLogIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        final LoginActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        c.pause().stop().destroy();     // finishAffinity closes the login screen
        return main;
    }

    /** Another phone: a socket that has sent the Login packet for this teacher; the caller reads the replies. */
    public static Socket imLogin(Server server, String mobile) throws Exception {
        Socket socket = new Socket("127.0.0.1", server.getImPort());
        ByteBuffer login = ByteBuffer.allocate(169).order(ByteOrder.LITTLE_ENDIAN).putInt(169).putInt(1).putInt(1)
                .put(Arrays.copyOf(mobile.getBytes(UTF_8), 64)).put(Arrays.copyOf(PASSWORD.getBytes(UTF_8), 84))
                .putInt(1).put((byte) 1).putInt(0);
        socket.getOutputStream().write(login.array());
        return socket;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    public static void longPressAndLift(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the teacher 王芳 in (see login(mobile, password)). */
    public static void login() throws Exception {
        login(MOBILE, PASSWORD);
    }

    /** Calls the server's admin route with these name/value pairs and returns its answer. */
    public static String admin(Server server, String... nameValues) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + server.getWebPort() + "/admin" + query);
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Forgets the singletons that hold the previous test's Context, socket or main-looper Handler. */
    public static void resetSingletons() {
        clear(MyServerHandler.class, "self");
        clear(WoXiaoDbHelper.class, "instance");
        clear(DBHelper.class, "instance");
        clear(OkHttpClientManager.class, "mInstance");
    }

    /** Sets the static field to null. */
    static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
