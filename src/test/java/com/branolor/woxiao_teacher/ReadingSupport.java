package com.branolor.woxiao_teacher;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.protocol.HomeWork;
import com.branolor.woxiao_teacher.ui.LoginActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the reading-screen tests: log in, post through the server's admin route, a homework packet. */
final class ReadingSupport {
    static final int ME = 101;

    private ReadingSupport() {
    }

    static WoXiaoDbHelper db() {
        return WoXiaoDbHelper.getInstance(MyApp.getInstance());
    }

    /** Logs 王芳 in through the login screen and waits for the courses and colleagues to be stored. */
    static void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("login and base data", () -> MyApp.getInstance().getMySharedPreference().getUserID() == ME
                && db().getCourse(2) != null && !"".equals(db().getTeacherName(ME, 102)));
        while (shadowOf(login).getNextStartedActivity() != null) {
            // forget the main screen the log-in started
        }
    }

    /** GET /admin?do=...; the pairs are name, value, name, value... */
    static String admin(Server server, String... pairs) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return get("http://127.0.0.1:" + server.getWebPort() + "/admin" + q);
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The row view of a list position (the row must be on screen). */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger held on the view until the long press fires. */
    static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One tap on the view, confirmed as no double tap. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A HomeWork packet (command 0x17) as the IM server lays it out. */
    static HomeWork homework(long msgID, int classKey, int courseID, String text, String date) {
        byte[] msg = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(142 + msg.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(142 + msg.length).putInt(0x17).putInt(1).putLong(msgID).put((byte) 1).putInt(102);
        b.put(slot("明德实验小学", 40)).putInt(classKey).putInt(courseID).put(slot("刘小雨", 40));
        b.putInt(msg.length).put(msg).put(slot(date, 17)).put(slot("", 8));
        return new HomeWork(b.array());
    }

    private static byte[] slot(String s, int n) {
        byte[] out = new byte[n];
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }
}
