/*
 * Tests the screen that lists school notices of one custom type; the screen is backed by the local
 * database and fed by a test server. Each notice is pushed through the server's admin endpoint,
 * the app stores it, and the screen pages through the stored notices, refreshes and picks up new
 * arrivals. Helpers build an admin notice query and open the screen for the type score. Tests
 * check paging by ten, the empty list, and each row's copy, open, picture and delete actions.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.entity.Custom_NoticeEntity;
import com.branolor.woxiao_teacher.ui.CustomNoticeActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

import static com.branolor.woxiao_teacher.ReadingSupport.ME;
import static com.branolor.woxiao_teacher.ReadingSupport.db;
import static com.branolor.woxiao_teacher.ReadingSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School notices of a custom type (with an extension): the type's list, its paging, arrivals and row actions. */
@RunWith(RobolectricTestRunner.class)
public class CustomNoticeTest {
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

    /**
     * Builds the admin query as alternating keys and values: a notice to ME with the given text, a
     * time whose minute is the given one (minute 5 gives 08:05:00) so notices sort in sending
     * order, then the type and its display name. Extra pairs, such as a link or image ids, are
     * appended.
     */
    private void custom(String type, String text, int minute, String... more) throws Exception {
        List<String> q = new ArrayList<>(Arrays.asList("do", "notice", "to", "" + ME, "text", text,
                "date", String.format("20240105 08:%02d:00", minute), "type", type, "typeName", "成绩通知"));
        q.addAll(Arrays.asList(more));
        TestSupport.admin(server, q.toArray(new String[0]));
    }

    private CustomNoticeActivity open() {
        // The screen reads its type and its title from these two extras.
        return Robolectric.buildActivity(CustomNoticeActivity.class, new Intent(MyApp.getInstance(), CustomNoticeActivity.class)
                .putExtra("CUSTOM_TYPE", "score").putExtra("CUSTOM_TYPENAME", "成绩通知")).setup().get();
    }

    @Test
    public void typeListPagesByItsOwnCountAndTakesArrivingNoticesOfItsType() throws Exception {
        // Eleven notices are sent at minutes 1 to 11; the wait ends once all of them are stored
        // for this user and type.
        for (int i = 1; i <= 11; i++) custom("score", "成绩" + i, i);
        TestSupport.waitFor("11 stored", () -> db().checkCustomNotice(ME, "score") == 11);

        CustomNoticeActivity screen = open();
        final ListView list = screen.findViewById(R.id.id_message_detailforlist_listview);
        assertEquals("成绩通知", ((TextView) screen.findViewById(R.id.id_action_bar_title)).getText().toString());
        // The first page holds ten notices; one pull loads the eleventh, which is the oldest and
        // goes to position 0.
        assertEquals(10, list.getAdapter().getCount());
        screen.onRefresh();
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("成绩1", ((Custom_NoticeEntity) list.getAdapter().getItem(0)).getContent());
        // A second pull finds nothing older, so it only shows a toast.
        screen.onRefresh();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("没有更多的成绩通知了.", ShadowToast.getTextOfLatestToast());

        // A notice of another type is stored but not listed; only the score notice grows the list
        // to 12, and it is appended at the end.
        custom("club", "社团活动", 30);
        custom("score", "期末成绩", 31);
        TestSupport.waitFor("the new notice listed", () -> list.getAdapter().getCount() == 12);
        assertEquals("期末成绩", ((Custom_NoticeEntity) list.getAdapter().getItem(11)).getContent());
        assertEquals(1, db().checkCustomNotice(ME, "club"));
    }

    @Test
    public void anEmptyTypeListShowsWhatAPullFindsAndWhatArrivesAfter() throws Exception {
        CustomNoticeActivity screen = open();
        final ListView list = screen.findViewById(R.id.id_message_detailforlist_listview);
        // a notice of the type is stored while the list is open and empty; a pull shows it
        Custom_NoticeEntity stored = new Custom_NoticeEntity();
        stored.setOwn_User_ID(ME);
        stored.setSend_UserName("明德实验小学");
        stored.setContent("补考成绩");
        stored.setsDate("2024-01-05 08:01:00");
        // sDate2 carries the same time as sDate, in epoch milliseconds.
        stored.setsDate2(1704412860000L);
        stored.setType("score");
        db().addCustomNotice(stored);
        screen.onRefresh();
        assertEquals(1, list.getAdapter().getCount());
        custom("score", "期末成绩", 31);
        TestSupport.waitFor("the new notice listed", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void menuTapAndPictureActOnThePressedRow() throws Exception {
        // The first notice has a link and one image id; the second has only a link.
        custom("score", "期中成绩单", 1, "toUrl", "http://school.example/score/1", "images", "9001");
        custom("score", "体测成绩", 2, "toUrl", "http://school.example/score/2");
        TestSupport.waitFor("2 stored", () -> db().checkCustomNotice(ME, "score") == 2);
        CustomNoticeActivity screen = open();
        ListView list = screen.findViewById(R.id.id_message_detailforlist_listview);
        // Rows with a link show a prompt to open the details.
        assertEquals("点击查看详情>>", ((TextView) row(list, 0).findViewById(R.id.id_txt_teachername)).getText().toString());

        // each row's menu and tap act on that row, whichever row was bound last
        ClipboardManager cm = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        String[] texts = {"期中成绩单", "体测成绩"};
        // For each row, long press then menu item 0 copies that row's own text, and a tap opens
        // that row's own link and starts nothing else.
        for (int i = 0; i < 2; i++) {
            ReadingSupport.longPress(row(list, i).findViewById(R.id.id_txt_content));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(texts[i], cm.getPrimaryClip().getItemAt(0).getText().toString());
            ReadingSupport.tap(row(list, i).findViewById(R.id.id_txt_content));
            Intent web = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://school.example/score/" + (i + 1), web.getStringExtra("OPEN_URL"));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        // The first row's image strip; tapping its first picture opens the preview with a server
        // image URL built from the id 9001.
        LinearLayout strip = row(list, 0).findViewById(R.id.id_linear_image);
        strip.getChildAt(0).findViewById(R.id.id_view_gridview_image).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPegerZomeImageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(((List<?>) preview.getSerializableExtra("IMAGES_URI")).get(0).toString().endsWith("NIMG?t=2&i=9001"));

        // Menu item 1 deletes after a confirmation: the row leaves the list and the database keeps
        // only the other notice.
        ReadingSupport.longPress(row(list, 0).findViewById(R.id.id_txt_content));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("体测成绩", db().getCustomNotices(ME, "score", 0).get(0).getContent());
    }
}
