/*
 * Drives the notice-to-colleagues screen under Robolectric against a local test server. Each test
 * picks a range mode from the range dialog, usually fills a picker screen through Sending.pick,
 * sends, and reads the stored message's mode, range and recipients. One test also keeps a raw
 * socket logged in as another teacher and reads what the server pushes to it, showing that online
 * recipients get the notice at once. Other cases cover groups shown as tags, a teacher without
 * groups, a department choice and the important quota.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.branolor.woxiao_teacher.ui.MyGroupActivity;
import com.branolor.woxiao_teacher.ui.PublicSelectorGroupItems;
import com.branolor.woxiao_teacher.ui.PublicSelectorItems;
import com.branolor.woxiao_teacher.ui.SendTeacherNotice;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices to colleagues (SendTeacherNotice): whole school, departments, groups, picked people; the pickers. */
@RunWith(RobolectricTestRunner.class)
public class SendTeacherNoticeTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private static String text(SendTeacherNotice a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the content, presses send and polls until the success alert shows; the caller must
     * already have chosen a range.
     */
    private static void send(SendTeacherNotice a, String content) throws Exception {
        ((EditText) a.findViewById(R.id.id_sendteachernotice_et_content)).setText(content);
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        TestSupport.waitFor("the ack", () -> "发送成功".equals(Sending.alertMessage()));
    }

    /** Another teacher's phone, online: logs in over the socket and keeps what the server pushes. */
    private static ByteArrayOutputStream onlineTeacher(Server s, String mobile) throws Exception {
        final Socket socket = TestSupport.imLogin(s, mobile);
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            try (Socket c = socket) {
                InputStream in = c.getInputStream();
                byte[] buf = new byte[4096];
                // Writes hold the buffer's lock because the test thread reads it at the same time,
                // so readers must lock it too.
                for (int n; (n = in.read(buf)) > 0; ) synchronized (got) { got.write(buf, 0, n); }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a read that is still blocked does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return got;
    }

    @Test
    public void pickedPeopleGetItAndTheOnlineOnesAtOnce() throws Exception {
        // Connected before the sender logs in, so the push can be caught as it happens.
        final ByteArrayOutputStream phone103 = onlineTeacher(server, "13800000003");
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        final SendTeacherNotice a = Robolectric.buildActivity(SendTeacherNotice.class).setup().get();

        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        Sending.choose(3);                                    // 具体对象
        Sending.pick(a, PublicSelectorItems.class, picker -> {
            ListView list = picker.findViewById(R.id.id_selectoritems_listview);
            EditText filter = picker.findViewById(R.id.id_selectoritems_filter);
            // Three colleagues are listed before any filter is applied.
            assertEquals(3, list.getCount());
            // A Latin-letter filter narrows the list to one row.
            filter.setText("li");
            assertEquals(1, list.getAdapter().getCount());
            Sending.row(list, 0).findViewById(R.id.id_view_selector_itme_rl).performClick();   // 李明
            // A new filter does not drop the earlier pick; both people end up as recipients.
            filter.setText("张");
            Sending.row(list, 0).findViewById(R.id.id_view_selector_itme_rl).performClick();   // 张伟
            picker.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        });
        assertEquals("李明,张伟", text(a, R.id.id_sendteachernotice_tv_range));
        // The drawer text counts the picked people.
        assertEquals("共发送2人", text(a, R.id.id_sendteachernotice_drawer_tv));
        // One tag per picked person.
        assertEquals(2, ((TagFlowLayout) a.findViewById(R.id.id_sendteachernotice_TagFlowLayout)).getChildCount());

        send(a, "下午三点教研会");
        SchoolData.Msg m = Sending.stored(server, "teacherNotice").get(0);
        // Mode 3 is the picked-people mode chosen above.
        assertEquals(3, m.mode);
        assertEquals("王芳", m.senderName);
        assertEquals(Arrays.asList(102, 103), Sending.recipients(m));
        // Pushed bytes are decoded as UTF-8 and searched for the content, under the buffer's lock.
        TestSupport.waitFor("the push to 张伟", () -> {
            synchronized (phone103) {
                return new String(phone103.toByteArray(), StandardCharsets.UTF_8).contains("下午三点教研会");
            }
        });
        // A successful send clears the range.
        assertEquals("", text(a, R.id.id_sendteachernotice_tv_range));
    }

    @Test
    public void anUnreadablePictureFailsTheSendAndTheNextSendCarriesOnlyItsOwnPicture() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        SendTeacherNotice a = Robolectric.buildActivity(SendTeacherNotice.class).setup().get();
        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        Sending.choose(0);                                    // 发全校同事
        ((EditText) a.findViewById(R.id.id_sendteachernotice_et_content)).setText("运动会");
        // Unlike the other screens' tests, this one does not check the grid afterwards, only the
        // stored message.
        Sending.unreadablePictureThenOneInEditMode(a, (GridView) a.findViewById(R.id.id_sendteachernotice_gridview));
        assertEquals(1, Sending.stored(server, "teacherNotice").size());
        assertEquals(1, Sending.stored(server, "teacherNotice").get(0).imageIDs.split("\\|").length);
    }

    @Test
    public void aGroupShowsItsMembersAsTags() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        final SendTeacherNotice a = Robolectric.buildActivity(SendTeacherNotice.class).setup().get();

        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        Sending.choose(2);                                    // 按分组
        Sending.pick(a, PublicSelectorGroupItems.class, picker -> {
            ListView list = picker.findViewById(R.id.id_selectoritems_listview);
            Sending.row(list, 0).findViewById(R.id.id_view_selector_itme_rl).performClick();
            picker.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        });
        // The range field shows the picked group's name.
        assertEquals("三年级班主任", text(a, R.id.id_sendteachernotice_tv_range));
        assertEquals("共发送2人", text(a, R.id.id_sendteachernotice_drawer_tv));

        a.findViewById(R.id.id_sendteachernotice_btn_drawer).performClick();
        final TagFlowLayout tags = a.findViewById(R.id.id_sendteachernotice_TagFlowLayout);
        // Opening the drawer loads the group's members asynchronously, so the test polls for the
        // tags.
        TestSupport.waitFor("the members", () -> tags.getChildCount() == 2);
        assertEquals("李明", ((TextView) tags.getChildAt(0)).getText().toString());

        send(a, "本周五交教案");
        SchoolData.Msg m = Sending.stored(server, "teacherNotice").get(0);
        assertEquals(2, m.mode);
        // The range holds the picked group's id as text.
        assertEquals("11", m.range);
        assertEquals(Arrays.asList(102, 103), Sending.recipients(m));
    }

    @Test
    public void withoutGroupsMyGroupsOpensAndADepartmentTakesTheQuota() throws Exception {
        TestSupport.login("13800000004", TestSupport.PASSWORD);                         // 陈静: no groups, in 数学组, quota 1
        final SendTeacherNotice a = Robolectric.buildActivity(SendTeacherNotice.class).setup().get();

        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        Sending.choose(2);
        // Without groups, choosing group mode starts the group screen instead of a picker, and the
        // range stays empty.
        TestSupport.waitFor("my groups", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MyGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", text(a, R.id.id_sendteachernotice_tv_range));

        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        Sending.choose(1);                                    // 按部门
        Sending.pick(a, PublicSelectorGroupItems.class, picker -> {
            ListView list = picker.findViewById(R.id.id_selectoritems_listview);
            Sending.row(list, 1).findViewById(R.id.id_view_selector_itme_rl).performClick();   // 数学组
            picker.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        });
        assertEquals("数学组", text(a, R.id.id_sendteachernotice_tv_range));
        a.findViewById(R.id.id_sendteachernotice_btn_range).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);                           // 按分组, then back: still the department
        d.onBackPressed();
        // Lets the dialog dismissal run before the switch is used.
        shadowOf(Looper.getMainLooper()).idle();

        Switch important = a.findViewById(R.id.id_sendteacher_btn_switch);
        important.setChecked(true);
        // Waits for the quota check to finish before reading the switch.
        TestSupport.waitFor("the quota check", () -> LoadingDialog.mDialog == null);
        assertTrue(important.isChecked());
        send(a, "数学组明早开会");
        SchoolData.Msg m = Sending.stored(server, "teacherNotice").get(0);
        // Mode 1 is the department mode.
        assertEquals(1, m.mode);
        assertEquals("999", m.reserve);
        assertEquals(Arrays.asList(102), Sending.recipients(m));
        // This important send used up the quota of 1.
        assertEquals(0, server.getData().teacher(104).importantQuota);
    }
}
