package com.branolor.woxiao_teacher;

import com.squareup.picasso.Picasso;

/**
 * The app as the tests start it (robolectric.properties): Robolectric creates the Application again
 * for each test in one process, where Picasso keeps the singleton the test before set; it is
 * forgotten before MyApp sets its own.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        TestSupport.clear(Picasso.class, "singleton");
        super.onCreate();
    }
}
