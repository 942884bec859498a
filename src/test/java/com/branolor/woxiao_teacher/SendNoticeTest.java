/*
 * Drives the notice-to-parents screen under Robolectric against a local test server. Each test
 * opens the screen through open(), which waits for the server's signature list, then sets the
 * range through the range dialog and, for classes, the class picker. It optionally turns on the
 * important switch and adds pictures, then sends. Assertions read both the screen, which resets
 * after a success, and the messages the server stored. The cases cover the important-quota rules
 * for admins and non-admins, the validation toasts, a failed upload, and a draft that survives
 * closing the screen until a send clears it.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.ui.MyClsClassSelectorActivity;
import com.branolor.woxiao_teacher.ui.SendNotice;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices to parents (SendNotice): range, signature, important quota, pictures, the server's ack, drafts. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /**
     * Signatures load asynchronously, and callers read or change the sender field, so open()
     * returns only once that field is non-empty.
     */
    private SendNotice open() throws Exception {
        final SendNotice a = Robolectric.buildActivity(SendNotice.class).setup().get();
        TestSupport.waitFor("signatures", () -> !"".equals(text(a, R.id.id_sendnotice_tv_sendname)));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the class picker from the range row and checks the classes at these positions. */
    private static void pickClasses(SendNotice a, final int... rows) throws Exception {
        Sending.pick(a, MyClsClassSelectorActivity.class, picker -> {
            ListView list = picker.findViewById(R.id.id_myclass_selector_listview);
            CheckBox all = picker.findViewById(R.id.ck_all);
            all.setChecked(true);
            all.setChecked(false);
            // row() lays the list out first, so the row views exist and can be clicked.
            for (int row : rows) Sending.row(list, row).performClick();
            ((Button) picker.findViewById(R.id.id_myclass_selector_include).findViewById(R.id.id_action_bar_btn_right)).performClick();
        });
    }

    @Test
    public void adminSendsToPickedClassesWithPicturesAsImportant() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        // Clears any chat-list row for these keys, so the single row counted at the end can only
        // come from this send.
        db.deleteChat_List(101, 101, 4);
        final SendNotice a = open();
        assertEquals("王老师", text(a, R.id.id_sendnotice_tv_sendname));

        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        Sending.choose(1);                                    // 按班级
        pickClasses(a, 0);                                    // 三(1)班 = 301
        assertTrue(text(a, R.id.id_sendnotice_tv_sect).contains("三(1)班"));

        a.findViewById(R.id.id_sendnotice_btn_sendname).performClick();
        Sending.choose(2);                                    // the server's signatures
        assertEquals("三年级组", text(a, R.id.id_sendnotice_tv_sendname));

        Switch important = a.findViewById(R.id.id_sendnotice_btn_switch);
        important.setChecked(true);                           // an admin needs no quota check

        GridView grid = a.findViewById(R.id.id_sendnotice_gridview);
        // Position 0 is the add tile, which opens the picture picker.
        shadowOf(grid).performItemClick(0);
        Sending.pickPictures(a, 2);
        // Two pictures plus the add tile make three grid items.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.id_sendnotice_et_content)).setText("明天春游，请准备午餐");
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        TestSupport.waitFor("the ack", () -> "发送成功".equals(Sending.alertMessage()));

        List<SchoolData.Msg> sent = Sending.stored(server, "familyNotice");
        assertEquals(1, sent.size());
        SchoolData.Msg m = sent.get(0);
        assertEquals("明天春游，请准备午餐", m.text);
        assertEquals("三年级组", m.senderName);
        // The range is the picked class id as text.
        assertEquals("301", m.range);
        // With the switch on, reserve is stored as "999".
        assertEquals("999", m.reserve);
        assertEquals(2, m.imageIDs.split("\\|").length);
        assertEquals(Arrays.asList(201, 202), Sending.recipients(m));

        // After the ack the form resets: the range is empty, the switch is off, the content is
        // empty, and the grid holds only its add tile (count 1).
        assertEquals("", text(a, R.id.id_sendnotice_tv_sect));
        assertFalse(important.isChecked());
        assertEquals("", text(a, R.id.id_sendnotice_et_content));
        assertEquals(1, grid.getAdapter().getCount());
        // Exactly one chat-list row now exists for the keys cleared at the start.
        assertEquals(1, db.CheckChat_List(101, 101, 4));
    }

    @Test
    public void importantIsCheckedAgainstTheQuotaOfANonAdmin() throws Exception {
        TestSupport.login("13800000002", TestSupport.PASSWORD);                         // 李明: heads 401 only, quota 2
        final SendNotice a = open();
        Switch important = a.findViewById(R.id.id_sendnotice_btn_switch);

        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();   // no admin: the class picker at once
        pickClasses(a, 0);                                    // 302
        important.setChecked(true);
        // Class 302 is not one this teacher heads, so the server refuses and the switch turns back
        // off.
        TestSupport.waitFor("the refusal", () -> Sending.alertMessage() != null && Sending.alertMessage().contains("没有此权限"));
        assertFalse(important.isChecked());

        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        pickClasses(a, 1);                                    // 401, which he heads
        important.setChecked(true);
        // The loading dialog closes once the quota check returns; only then is the switch state
        // final.
        TestSupport.waitFor("the quota check", () -> LoadingDialog.mDialog == null);
        assertTrue(important.isChecked());

        ((EditText) a.findViewById(R.id.id_sendnotice_et_content)).setText("家长会改到周五");
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        TestSupport.waitFor("the ack", () -> "发送成功".equals(Sending.alertMessage()));
        SchoolData.Msg m = Sending.stored(server, "familyNotice").get(0);
        assertEquals("401", m.range);
        assertEquals("999", m.reserve);
        // The important send used one of the teacher's quota of 2, leaving 1.
        assertEquals(1, server.getData().teacher(102).importantQuota);
    }

    @Test
    public void noRangeNoTextAndAFailedUploadSendNothing() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        SendNotice a = open();
        EditText content = a.findViewById(R.id.id_sendnotice_et_content);
        content.setText("运动会照片");
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        // The range is checked before the text, so a send with no range stops here even though
        // text is present.
        assertEquals("请选择发送范围...", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        Sending.choose(0);                                    // 发全校
        assertEquals("发全校", text(a, R.id.id_sendnotice_tv_sect));
        // Whitespace alone counts as no content.
        content.setText("  ");
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        assertEquals("请输入通知内容...", ShadowToast.getTextOfLatestToast());

        shadowOf((GridView) a.findViewById(R.id.id_sendnotice_gridview)).performItemClick(0);
        Sending.pickPictures(a, 1);
        content.setText("运动会照片");
        // Set only now, after the range, text and picture steps, so that the upload is the only
        // step that meets the unreachable web base.
        System.setProperty("woxiao.web", "http://127.0.0.1:1");     // the upload cannot reach the server
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        TestSupport.waitFor("the failed upload", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Runs a second of queued main-thread work, so a late send would reach the store before
        // the emptiness check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Sending.stored(server, "familyNotice").isEmpty());
    }

    @Test
    public void anUnreadablePictureFailsTheSendAndTheNextSendCarriesOnlyItsOwnPicture() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        SendNotice a = open();
        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        Sending.choose(0);                                    // 发全校
        ((EditText) a.findViewById(R.id.id_sendnotice_et_content)).setText("运动会");
        GridView grid = a.findViewById(R.id.id_sendnotice_gridview);
        // The helper sends twice; the first send fails on the unreadable picture, so only the
        // second is stored, with one image.
        Sending.unreadablePictureThenOneInEditMode(a, grid);
        Sending.onlyTheAddTile(grid);
        List<SchoolData.Msg> sent = Sending.stored(server, "familyNotice");
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).imageIDs.split("\\|").length);
    }

    @Test
    public void aDraftIsKeptUntilSentAndACancelledRangeChoiceKeepsTheRange() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ActivityController<SendNotice> first = Robolectric.buildActivity(SendNotice.class).setup();
        ((EditText) first.get().findViewById(R.id.id_sendnotice_et_content)).setText("草稿：周三家长会");
        // Three seconds of main-thread time let the screen keep the typed draft before it is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        first.pause().stop().destroy();

        SendNotice a = open();
        assertEquals("草稿：周三家长会", text(a, R.id.id_sendnotice_et_content));
        // The counter reads the draft's 8 characters out of 500.
        assertEquals("8/500", text(a, R.id.id_sendnotice_tv_content_count));
        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        Sending.choose(0);                                    // 发全校
        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(1);                           // 按班级, then 取消: the range stays the whole school
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the dismissal run before the range row is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.id_sendnotice_btn_sect).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(1);                           // 按班级, then back: the same
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        TestSupport.waitFor("the ack", () -> "发送成功".equals(Sending.alertMessage()));
        // Both abandoned class choices left the whole-school range in place, stored as
        // "all_school".
        assertEquals("all_school", Sending.stored(server, "familyNotice").get(0).range);
        // Gives the screen time to drop the kept draft after the send, so the fresh screen below
        // opens empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("", text(open(), R.id.id_sendnotice_et_content));
    }
}
