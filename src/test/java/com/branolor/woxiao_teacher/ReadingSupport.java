package com.branolor.woxiao_teacher;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.protocol.HomeWork;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the reading-screen tests: the database, list rows, a long press, a homework packet. */
final class ReadingSupport {
    static final int ME = 101;

    private ReadingSupport() {
    }

    static WoXiaoDbHelper db() {
        return WoXiaoDbHelper.getInstance(MyApp.getInstance());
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
