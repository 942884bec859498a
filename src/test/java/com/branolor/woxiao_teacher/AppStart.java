/*
 * Runs the app once from its welcome screen against a server started inside the test, and saves a
 * picture of each screen it reaches. The server's two ports are passed to the app through the
 * woxiao.im and woxiao.web system properties. Up to five activities are then followed in turn:
 * each gets two seconds of main-looper time and is drawn to a PNG. The next started intent, if
 * there is one, is then built and set up as the next activity.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the replacement server, points the app at it, starts the launcher
 * activity in Robolectric (the phone) and follows the screens it opens, writing a PNG of each under
 * target/screens/. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Server server = Server.start(0, 0);
        // The ports actually in use are read back from the server, so the properties point at this
        // run's server.
        System.setProperty("woxiao.im", "127.0.0.1:" + server.getImPort());
        System.setProperty("woxiao.web", "http://127.0.0.1:" + server.getWebPort());
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The walk ends after five screens, or earlier when a screen starts nothing.
            for (int n = 1; activity != null && n <= 5; n++) {
                // Two seconds of simulated main-looper time let delayed posts run before the
                // picture is taken and the next intent is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
                save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
                activity = next == null ? null
                        : (Activity) Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            }
        } finally {
            // The server is stopped even if building or saving a screen throws.
            server.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Fixed 720x1280 exact specs give every PNG the same size, whatever display Robolectric
        // reports.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
