/*
 * Drives the teacher app's contacts tab under Robolectric against a local test server. Each test
 * starts the server, logs in, builds the main screen from a login intent and switches to the
 * contacts tab before it acts. Helpers find a page's list by the type of its first row, read the
 * count footer, simulate a side-bar letter touch and open a row's detail screen. The two detail
 * subclasses record the result code at their first finish, so a test can hand that code back to
 * the main screen. Tests cover grouping, filtering, letter indexing, pager removal, refresh from
 * the server, both detail screens and a reload after a class change.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.adapter.MyPagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.FamilyDetail_Activity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.ui.TeacherDetail_Activity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab, its refresh, the teacher and parent details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * A fresh server is started in setUp and stopped in tearDown; tests change its data only while
     * holding the data object's monitor.
     */
    private Server server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist before the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().setAction("LOGIN_ACTIVITY")).setup().get();
        // Discards the activity the main screen started while coming up, so later
        // getNextStartedActivity calls return only what a test triggers.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.id_tab_contacts).performClick();
        // Runs the queued main-looper tasks so the tab's pages and lists are populated before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, because JUnit always calls @After.
        TestSupport.stop(server);
    }

    /**
     * The result the system takes back: the one set when the screen first finishes (here an
     * earlier finish, e.g. by super.onBackPressed(), took none).
     */
    public static class TeacherDetail extends TeacherDetail_Activity {
        /**
         * Sentinel meaning no result recorded yet; the first finish() replaces it.
         */
        int resultAtFinish = -1;
        @Override
        public void finish() {
            // If the activity is already finishing, an earlier finish() took no result, so
            // RESULT_CANCELED is recorded; otherwise the code set just before this call is kept.
            // For example, back-pressing the teacher screen records 98.
            if (resultAtFinish == -1) resultAtFinish = isFinishing() ? RESULT_CANCELED : shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /**
     * Same first-finish recording for the parent detail screen, whose back press is expected to
     * record 97.
     */
    public static class FamilyDetail extends FamilyDetail_Activity {
        int resultAtFinish = -1;
        @Override
        public void finish() {
            if (resultAtFinish == -1) resultAtFinish = isFinishing() ? RESULT_CANCELED : shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /** The page's list: 0 teachers, 1 parents (both pages inflate the same layout). */
    private ListView list(int page) {
        // The pager's children come in no fixed order, so each child is tested in turn.
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_contacts_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.id_contacts_listview);
            // A list qualifies when it holds more than the footer row and its first item's type
            // matches the page: teacher entities for page 0, anything else for page 1. For
            // example, the teacher list has 4 rows (3 contacts plus the footer).
            if (l.getCount() > 1 && (l.getItemAtPosition(0) instanceof Contacts_TeacherEntity) == (page == 0)) return l;
        }
        // Reached when no child has a matching, filled list, for example before the parents page
        // has loaded.
        throw new AssertionError("no list for page " + page);
    }

    private static String footer(ListView l) {
        // The footer is the adapter's last position; its view is built fresh, with no convertView,
        // and its total text is read, such as 共3人 for three teachers.
        View foot = l.getAdapter().getView(l.getCount() - 1, null, l);
        return ((TextView) foot.findViewById(R.id.tv_total)).getText().toString();
    }

    private void touchLetter(String letter) {
        SideBar bar = (SideBar) main.findViewById(R.id.id_contacts_sidrbar);
        // Aims at the centre of the letter's band. The bar's height is split evenly over
        // SideBar.letters, so the letter at index i gets y = (i + 0.5) × height / count. A letter
        // not in the array gives index -1 and a y above the bar.
        float y = (java.util.Arrays.asList(SideBar.letters).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.letters.length;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, which lets the bar pick the
        // letter and move the list.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private Intent openRow(ListView l, int position) {
        // Clicks the row with a null view and the position as its id; the intent of the activity
        // this starts is returned, or null if none was started.
        l.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Robolectric's legacy graphics can't decode a file Uri through ImageDecoder (which
     * ImageView.setImageURI uses), so the detail screens get an icon folder without files: they
     * show the default avatar. The icon download itself is covered by the refresh test.
     */
    private static void withoutIconFiles() {
        MyApp.getInstance().getMySharedPreference().setAppIconPath(new File(MyApp.getInstance().getCacheDir(), "none").getPath());
    }

    private void clickDialogButton() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothPagesListGroupFilterAndIndexTheStoredContacts() throws Exception {
        ListView teachers = list(0);
        assertEquals("共3人", footer(teachers));     // 陈静 (C), 李明 (L), 张伟 (Z); not oneself
        assertEquals("陈静", ((Contacts_TeacherEntity) teachers.getItemAtPosition(0)).getTeacherName());
        // The first row of a letter group shows its catalog header.
        assertEquals(View.VISIBLE, teachers.getAdapter().getView(0, null, teachers).findViewById(R.id.id_item_contacts_tv_catalog).getVisibility());
        // Touching Z selects the first Z row, at position 2 after the C and L rows.
        touchLetter("Z");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, teachers.getSelectedItemPosition());

        EditText filter = (EditText) main.findViewById(R.id.id_contacts_tv_filter);
        // The filter matches pinyin as well as characters; the footer row stays, so one match
        // gives a count of 2.
        filter.setText("zhang");
        assertEquals(2, teachers.getCount());        // 张伟 and the footer
        filter.setText("李");
        assertEquals("李明", ((Contacts_TeacherEntity) teachers.getItemAtPosition(0)).getTeacherName());
        // Clearing the filter before switching pages means the parents list starts unfiltered.
        filter.setText("");

        main.findViewById(R.id.id_contacts_rb_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView parents = list(1);
        assertEquals("共4人", footer(parents));      // the parents of classes 301 and 302
        // One parent matches the child's name, so the count is that row plus the footer.
        filter.setText("子轩");
        assertEquals(2, parents.getCount());
        assertEquals("赵敏", ((Contacts_FamilyEntity) parents.getItemAtPosition(0)).getUserName());
    }

    @Test
    public void aPageTakenOutOfThePagerLeavesIt() {
        // Three plain views are held in a list that the adapter keeps; removing one from the list
        // and notifying the adapter must detach it and keep the next page in the pager.
        List<View> pages = new ArrayList<View>(Arrays.asList(new View(main), new View(main), new View(main)));
        ViewPager pager = new ViewPager(main);
        pager.setAdapter(new MyPagerAdapter(pages));
        // Adding the pager to the screen with fixed layout params lets it lay out and instantiate
        // its pages.
        main.addContentView(pager, new ViewGroup.LayoutParams(720, 1200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pager, pages.get(0).getParent());
        View first = pages.remove(0);
        pager.getAdapter().notifyDataSetChanged();
        assertNull(first.getParent());
        assertEquals(pager, pages.get(0).getParent());
    }

    @Test
    public void refreshDownloadsBothListsAndTheAvatarsAgain() throws Exception {
        SchoolData data = server.getData();
        // Adds a fifth teacher to the server's data while holding its monitor, as every test here
        // does when it changes that data.
        synchronized (data) {
            SchoolData.Teacher t = new SchoolData.Teacher();
            t.teacherID = 105; t.teacherName = "黄磊"; t.pinyin = "huanglei"; t.mobile = "13800000005"; t.sex = "男";
            data.school.teachers.add(t);
        }
        final MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // The avatar file the app writes for teacher 105 with user type 1, resolved before the
        // refresh so the test can watch its length.
        final File icon = ToolUtils.getIconToFile(main, pref.getAppIconPath(), 1, 105);
        main.findViewById(R.id.id_contacts_btn_right).performClick();
        // Four teachers plus the footer make 5 rows; the test waits because the refresh finishes
        // asynchronously.
        TestSupport.waitFor("the new teacher", () -> list(0).getCount() == 5);
        // Sorted by pinyin, huanglei falls between the C and L groups, at position 1.
        assertEquals("黄磊", ((Contacts_TeacherEntity) list(0).getItemAtPosition(1)).getTeacherName());
        assertEquals("共4人", footer(list(0)));
        // The refresh downloads the avatars again, so the new teacher's file gains content.
        TestSupport.waitFor("the new avatar", () -> icon.length() > 0);
    }

    @Test
    public void aTeacherDetailRefreshesDialsChatsAndReturnsTheContact() throws Exception {
        // Renames teacher 102 on the server only, so the new name can come only from the detail
        // screen's own refresh.
        synchronized (server.getData()) {
            server.getData().teacher(102).teacherName = "李明远";
        }
        withoutIconFiles();
        // Row 1 is teacher 102.
        Intent open = openRow(list(0), 1);
        assertEquals(TeacherDetail_Activity.class.getName(), open.getComponent().getClassName());
        // Built as the recording subclass so the result code set at the back press is kept.
        TeacherDetail detail = Robolectric.buildActivity(TeacherDetail.class, open).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.id_contacts_detail_teachername);
        TestSupport.waitFor("the refreshed name", () -> "李明远".equals(name.getText().toString()));
        // The refreshed name is also written to the local database, under the logged-in teacher
        // 101.
        assertEquals("李明远", WoXiaoDbHelper.getInstance(main).getContacts_Teacher(101, 102).getTeacherName());

        // The short number and the mobile each ask for confirmation in a dialog before the dial
        // intent starts.
        detail.findViewById(R.id.id_contacts_detail_rl_shortmobile).performClick();
        clickDialogButton();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6102", dial.getDataString());
        detail.findViewById(R.id.id_contacts_detail_rl_mobile).performClick();
        clickDialogButton();
        assertEquals("tel:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());

        // The back press sets result 98 with the updated contact; handing that result to the main
        // screen replaces row 1's name.
        detail.onBackPressed();
        assertEquals(98, detail.resultAtFinish);
        shadowOf(main).receiveResult(open, 98, shadowOf(detail).getResultIntent());
        assertEquals("李明远", ((Contacts_TeacherEntity) list(0).getItemAtPosition(1)).getTeacherName());

        // A plain detail screen is used for the chat button, which opens the chat with target id
        // 102 and type 1 and then finishes itself.
        TeacherDetail_Activity again = Robolectric.buildActivity(TeacherDetail_Activity.class, open).setup().get();
        again.findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(102, chat.getIntExtra("TargetID", 0));
        assertEquals(1, chat.getIntExtra("TargetType", -1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aParentDetailRefreshesWithTheChildAndReturnsTheContact() throws Exception {
        synchronized (server.getData()) {
            // Renames parent 202 on the server only, so the new name can come only from the detail
            // screen's refresh.
            server.getData().parent(202).userName = "赵敏华";
        }
        withoutIconFiles();
        main.findViewById(R.id.id_contacts_rb_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 of the parents list is parent 202.
        Intent open = openRow(list(1), 2);           // 赵子轩's parent
        assertEquals(FamilyDetail_Activity.class.getName(), open.getComponent().getClassName());
        FamilyDetail detail = Robolectric.buildActivity(FamilyDetail.class, open).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.id_contacts_detail_username);
        TestSupport.waitFor("the refreshed name", () -> "赵敏华".equals(name.getText().toString()));
        // The detail screen also shows the child's name after the 小孩: label.
        assertEquals("小孩:赵子轩", ((TextView) detail.findViewById(R.id.id_contacts_detail_studname)).getText().toString());
        assertEquals("赵敏华", WoXiaoDbHelper.getInstance(main).getContacts_Family(101, 202).getUserName());

        detail.findViewById(R.id.id_contacts_detail_rl_mobile).performClick();
        clickDialogButton();
        assertEquals("tel:13900000002", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.onBackPressed();
        // The parent screen's back press sets result code 97.
        assertEquals(97, detail.resultAtFinish);
        shadowOf(main).receiveResult(open, 97, shadowOf(detail).getResultIntent());
        assertEquals("赵敏华", ((Contacts_FamilyEntity) list(1).getItemAtPosition(2)).getUserName());

        FamilyDetail_Activity again = Robolectric.buildActivity(FamilyDetail_Activity.class, open).setup().get();
        again.findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(202, chat.getIntExtra("TargetID", 0));
        // Target type 0 marks a parent, against 1 for a teacher.
        assertEquals(0, chat.getIntExtra("TargetType", -1));
    }

    @Test
    public void afterAClassChangeTheParentsPageReloadsFromTheServer() throws Exception {
        synchronized (server.getData()) {
            // Adds class 401 to the logged-in teacher on the server; the flag set below makes the
            // parents page fetch again instead of showing what it already has.
            server.getData().teacher(101).classes.add("401");
        }
        final MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        pref.setUpdateContactsFamily(true);
        main.findViewById(R.id.id_contacts_rb_family).performClick();
        // The reload is done when any row before the footer is the class-401 parent; the footer is
        // skipped because it is not an entity.
        TestSupport.waitFor("the parents of class 401", () -> {
            ListView l = list(1);
            for (int i = 0; i < l.getCount() - 1; i++)
                if ("吴刚".equals(((Contacts_FamilyEntity) l.getItemAtPosition(i)).getUserName())) return true;
            return false;
        });
        // A finished reload clears the flag.
        assertFalse(pref.getUpdateContactsFamily());
    }
}
