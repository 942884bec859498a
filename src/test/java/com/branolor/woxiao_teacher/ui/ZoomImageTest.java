package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.util.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ZoomImageTest {
    private Server server;
    private WoXiaoDbHelper db;
    private MySharedPreference pref;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        MainTestSupport.login();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        pref = MyApp.getInstance().getMySharedPreference();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void avatarFromAContactDetailOpensFullSize() throws Exception {
        final File icon = ToolUtils.getIconToFile(MyApp.getInstance(), pref.getAppIconPath(), 1, 102);
        TestSupport.waitFor("the colleague's avatar", icon::exists);
        TeacherDetail_Activity detail = Robolectric.buildActivity(TeacherDetail_Activity.class,
                new Intent().putExtra("Entity", db.getContacts_Teacher(MainTestSupport.ME, 102))).setup().get();
        detail.findViewById(R.id.id_contacts_detail_icon).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals("HEAD", zoom.getAction());

        ZoomImageActivity activity = shows(zoom, icon);
        activity.findViewById(R.id.id_zoomimage_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatImageOpensFullSize() throws Exception {
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "", "image", "9001");
        TestSupport.waitFor("the picture message", () -> db.getChat_History_Count(MainTestSupport.ME, 201, 0) == 1);
        Intent open = new Intent().putExtra("TargetID", 201).putExtra("TargetType", 0).putExtra("Title", "刘洋");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        shadowOf(chat.getMainLooper()).idle();
        history.getChildAt(0).findViewById(R.id.id_chat_item_image_left_tv_content).performClick();
        Intent zoom = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("CHATIMG", zoom.getAction());

        shows(zoom, new File(pref.getAppSDCardPath() + "/101/ChatImg/0201/9001.jpg"));
    }

    /** Opens the zoom screen and waits until it shows the picture of the file at its own size. */
    private static ZoomImageActivity shows(Intent zoom, File picture) throws Exception {
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.id_zoomimage_iv);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertTrue(size.outWidth > 0);
        // Picasso hands its decoded pictures over in batches 200 ms apart (on the clock, which idleFor moves).
        TestSupport.waitFor("the picture", () -> {
            shadowOf(image.getContext().getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == size.outWidth;
        });
        return activity;
    }
}
