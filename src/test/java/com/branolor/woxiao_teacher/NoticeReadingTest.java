/*
 * Sends notices to the logged-in teacher 101 through the test server's admin interface and waits
 * until they are stored. It then exercises MessageDetailForList, MessageDetail and the picture
 * preview under Robolectric. notice() dates every notice on one day at 08:mm, so the minute sets
 * their order, and it appends any extra name-value pairs, such as the image IDs. The tests cover
 * paging 10 at a time and read receipts reaching the server. They also cover copying, deleting,
 * opening links and pictures from rows, and downloading a thumbnail.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.ui.MessageDetail;
import com.branolor.woxiao_teacher.ui.MessageDetailForList;
import com.branolor.woxiao_teacher.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

import static com.branolor.woxiao_teacher.ReadingSupport.ME;
import static com.branolor.woxiao_teacher.ReadingSupport.db;
import static com.branolor.woxiao_teacher.ReadingSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school's notices: the stream with its paging and row actions, one notice, the picture preview. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadingTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private void notice(String text, int minute, String... more) throws Exception {
        // Builds the name-value pairs for TestSupport.admin: action, recipient, text and date,
        // followed by the extras in the order given.
        List<String> q = new ArrayList<>(Arrays.asList("do", "notice", "to", "" + ME, "text", text,
                "date", String.format("20240105 08:%02d:00", minute)));
        q.addAll(Arrays.asList(more));
        TestSupport.admin(server, q.toArray(new String[0]));
    }

    private static NoticeEntity item(ListView list, int i) {
        // Positions count from the oldest loaded notice, so the newest loaded one is last.
        return (NoticeEntity) list.getAdapter().getItem(i);
    }

    @Test
    public void streamShowsNewestPageLoadsOlderOnPullAndTakesNewNotices() throws Exception {
        for (int i = 1; i <= 12; i++) notice("通知" + i, i);
        // Notices arrive over the socket asynchronously, so the test waits for the stored count
        // before opening the screen.
        TestSupport.waitFor("12 notices stored", () -> db().getNotice_Count(ME) == 12);

        MessageDetailForList screen = Robolectric.buildActivity(MessageDetailForList.class).setup().get();
        final ListView list = screen.findViewById(R.id.id_message_detailforlist_listview);
        // 10 of the 12 are on the first page, with the newest last at position 9.
        assertEquals(10, list.getAdapter().getCount());
        final NoticeEntity newest = item(list, 9);
        assertEquals("通知12", newest.getContent());
        // the newest, on screen, is marked read here and on the server
        TestSupport.waitFor("read receipt", () -> server.getData().message(newest.getMsg_ID()).rcpt(1, ME).read);
        assertEquals(1, db().getNotice(newest.getID()).getReaded());

        // The first refresh loads the two older notices and puts 通知1 at position 0. The second
        // finds none, shows the toast and turns pull-to-refresh off.
        screen.onRefresh();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("通知1", item(list, 0).getContent());
        screen.onRefresh();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("没有更多的通知了.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.id_message_detailforlist_swiperefreshlayout)).isEnabled());

        notice("新通知", 30);
        // The new notice comes through the server, so the test polls until the open list grows to
        // 13.
        TestSupport.waitFor("the new notice listed", () -> list.getAdapter().getCount() == 13);
        assertEquals("新通知", item(list, 12).getContent());
    }

    @Test
    public void rowsCopyDeleteOpenTheirLinkAndPictures() throws Exception {
        // With minute 1 this notice is row 0. Its text starts with a link, and it carries two
        // image IDs joined by "|".
        notice("http://www.example.com/a 请看活动安排", 1, "images", "9001|9002");
        notice("明天放假", 2);
        TestSupport.waitFor("2 notices stored", () -> db().getNotice_Count(ME) == 2);
        MessageDetailForList screen = Robolectric.buildActivity(MessageDetailForList.class).setup().get();
        ListView list = screen.findViewById(R.id.id_message_detailforlist_listview);

        // Item 0 of the long-press dialog copies the whole text to the clipboard, link included.
        ReadingSupport.longPress(row(list, 0).findViewById(R.id.id_txt_content));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager cm = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.example.com/a 请看活动安排", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A single tap on the text opens WebAppActivity with only the URL, cut off at the first
        // space.
        ReadingSupport.tap(row(list, 0).findViewById(R.id.id_txt_content));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/a", web.getStringExtra("OPEN_URL"));

        // The strip holds one thumbnail per image ID. Clicking the second one passes index 1 and
        // the URI list, whose second entry ends in ID 9002.
        LinearLayout strip = row(list, 0).findViewById(R.id.id_linear_image);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.id_view_gridview_image).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPegerZomeImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("IMAGE_INDEX", -1));
        assertTrue(((List<?>) preview.getSerializableExtra("IMAGES_URI")).get(1).toString().endsWith("NIMG?t=1&i=9002"));

        // Item 1 on the second row, confirmed with the positive button, deletes that notice from
        // the list and the database, leaving only the linked one.
        ReadingSupport.longPress(row(list, 1).findViewById(R.id.id_txt_content));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db().getNotice_Count(ME));
        assertEquals("http://www.example.com/a 请看活动安排", db().getNoticesList(ME, 0).get(0).getContent());
    }

    @Test
    public void aNoticePictureIsFetchedFromTheSchoolServer() throws Exception {
        notice("看图", 1, "images", "9001");     // #ee8800 in school.json
        TestSupport.waitFor("notice stored", () -> db().getNotice_Count(ME) == 1);
        MessageDetailForList screen = Robolectric.buildActivity(MessageDetailForList.class).setup().get();
        LinearLayout strip = row(screen.findViewById(R.id.id_message_detailforlist_listview), 0).findViewById(R.id.id_linear_image);
        final ImageView thumb = strip.getChildAt(0).findViewById(R.id.id_view_gridview_image);
        TestSupport.waitFor("the orange picture", () -> {
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));   // Picasso's batches
            if (!(thumb.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The centre pixel passes when its three channel differences add up to less than 24.
            // For example, (0xe8, 0x88, 0x08) sums to 6 + 0 + 8 = 14 and passes.
            return Math.abs(Color.red(pixel) - 0xee) + Math.abs(Color.green(pixel) - 0x88) + Math.abs(Color.blue(pixel)) < 24;
        });
    }

    @Test
    public void oneNoticeShowsItsItemAndMarksItRead() throws Exception {
        notice("周五开家长会", 1);
        TestSupport.waitFor("notice stored", () -> db().getNotice_Count(ME) == 1);
        // The database ID is passed to MessageDetail as the string extra MSG_ID.
        int id = db().getNoticesList(ME, 0).get(0).getID();
        MessageDetail screen = Robolectric.buildActivity(MessageDetail.class,
                new Intent(MyApp.getInstance(), MessageDetail.class).putExtra("MSG_ID", "" + id)).setup().get();
        assertEquals("周五开家长会", ((TextView) screen.findViewById(R.id.id_txt_content)).getText().toString());
        // A school notice shows the school's name in the sender field, and opening it sets the
        // read flag to 1.
        assertEquals("明德实验小学", ((TextView) screen.findViewById(R.id.id_txt_teacherName)).getText().toString());
        assertEquals(1, db().getNotice(id).getReaded());
    }

    @Test
    public void previewStartsAtTheGivenPictureAndSwipes() {
        // Needs no server: three made-up URIs and a start index of 1 are enough for the pager.
        ArrayList<String> uris = new ArrayList<>(Arrays.asList("http://x/NIMG?i=1", "http://x/NIMG?i=2", "http://x/NIMG?i=3"));
        ViewPegerZomeImageActivity screen = Robolectric.buildActivity(ViewPegerZomeImageActivity.class,
                new Intent(MyApp.getInstance(), ViewPegerZomeImageActivity.class)
                        .putExtra("IMAGES_URI", uris).putExtra("IMAGE_INDEX", 1)).setup().get();
        ViewPager pager = screen.findViewById(R.id.id_zoomimage_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Scrolling right moves from page 1 to page 2, the last of the three.
        pager.arrowScroll(View.FOCUS_RIGHT);
        assertEquals(2, pager.getCurrentItem());
    }
}
