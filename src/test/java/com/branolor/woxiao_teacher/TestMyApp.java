package com.branolor.woxiao_teacher;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app as the tests start it (robolectric.properties): Robolectric creates the Application again
 * for each test in one process, where Picasso keeps the singleton the test before set; it is
 * forgotten before MyApp sets its own.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
