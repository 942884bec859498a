/*
 * Robolectric tests that drive the group screens against a server that each test starts and logs
 * in to. Assertions check both what the lists show and what reached the server, through
 * server.getData().school.groups. Every list check goes through waitForRows, which waits for the
 * expected adapter count and then lays the rows out so getChildAt can read them. Screens started
 * for a result are built by hand from the recorded intent, and their result is passed back with
 * receiveResult. The last test uses MyGroupMemberAdapter alone, with no server or activity.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.adapter.MyGroupMemberAdapter;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My groups: create, rename, delete; a group's members: add, filter, index, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {
    /**
     * The server started for each test; tests read its data to see what the app sent.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * JUnit runs this after every test, passed or failed, so each server started in setUp is
     * stopped.
     */
    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /**
     * Waits through TestSupport.waitFor until the list has an adapter with exactly count rows. It
     * then has Robolectric's shadow lay out the items, because without that getChildAt may return
     * no row view.
     */
    private static void waitForRows(String what, final ListView list, final int count) throws Exception {
        // The null check comes first because the list has no adapter until the app fills it.
        TestSupport.waitFor(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
    }

    /**
     * Reads the TextView with the given id inside the laid-out row at that position, so the rows
     * must already be populated.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Answers whichever dialog was shown last: it types the name into that dialog's edit field and
     * presses the positive button.
     */
    private static void enterName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) dialog.findViewById(R.id.id_view_alertdialog_et);
        et.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Lays the bar out at 20 by 270 pixels so a y value falls inside a known height, then sends
     * one ACTION_DOWN at x 10. No ACTION_UP follows.
     */
    private static void touch(SideBar sideBar, int y) {
        sideBar.layout(0, 0, 20, 270);
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    /**
     * Calls the list's long-click listener directly with the row view, passing the position as the
     * id too. The listener must already be set.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    @Test
    public void createRenameAndDeleteAGroup() throws Exception {
        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.id_mygroup_listview);
        waitForRows("the groups", list, 1);
        // The title is the group name followed by its member count in brackets; the seeded group
        // has 2 members.
        assertEquals("三年级班主任(2)", rowText(list, 0, R.id.id_item_selector_item_tv_title));

        activity.findViewById(R.id.id_mygroup_member_btn_add).performClick();
        // The spaces around the name are sent on purpose. The row shows the name without them, so
        // it is trimmed before use.
        enterName(" 语文备课组 ");
        waitForRows("the new group", list, 2);
        assertEquals("语文备课组(0)", rowText(list, 1, R.id.id_item_selector_item_tv_title));

        longPress(list, 1);
        // Item 0 of the long-press menu renames the group; below, item 1 deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        enterName("数学备课组");
        // The row count stays 2 after a rename, so waitForRows cannot see the change. Instead the
        // rows are laid out again on each poll and the title is read fresh.
        TestSupport.waitFor("the new name", () -> {
            shadowOf(list).populateItems();
            return "数学备课组(0)".equals(rowText(list, 1, R.id.id_item_selector_item_tv_title));
        });

        longPress(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deleting asks for confirmation, which the positive button gives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows("the group deleted", list, 1);
        // Checks the server as well as the list: only the seeded group is left.
        assertEquals(1, server.getData().school.groups.size());
    }

    @Test
    public void addFilterIndexAndDeleteMembers() throws Exception {
        SchoolData.Group group = server.getData().school.groups.get(0);
        // The members screen reads the group's title, id and type from these extras.
        Intent open = new Intent().putExtra("TITLE", group.groupName).putExtra("GROUPID", group.groupID).putExtra("GTYPE", 0);
        MyGroupMemberActivity members = Robolectric.buildActivity(MyGroupMemberActivity.class,
                open.setClass(RuntimeEnvironment.getApplication(), MyGroupMemberActivity.class)).setup().get();
        ListView list = (ListView) members.findViewById(R.id.id_mygroup_member_listview);
        waitForRows("the members", list, 2);

        members.findViewById(R.id.id_mygroup_member_btn_add).performClick();
        // Add starts the same activity for a result, this time listing candidates who are not yet
        // members. The candidate screen is built from that recorded intent.
        ShadowActivity.IntentForResult add = shadowOf(members).getNextStartedActivityForResult();
        MyGroupMemberActivity candidates = Robolectric.buildActivity(MyGroupMemberActivity.class, add.intent).setup().get();
        ListView candidateList = (ListView) candidates.findViewById(R.id.id_mygroup_member_listview);
        waitForRows("the candidates", candidateList, 1);
        // Clicking a row's selector area checks that candidate. The right action-bar button then
        // adds the checked candidates and finishes the screen.
        candidateList.getChildAt(0).findViewById(R.id.id_view_selector_itme_rl).performClick();
        candidates.findViewById(R.id.id_action_bar_right_button).performClick();
        TestSupport.waitFor("the members added", candidates::isFinishing);
        // The group's list on the server now ends with the added candidate, 104.
        assertEquals(Arrays.asList(102, 103, 104), group.members);
        // Robolectric does not pass results between activities, so the candidate screen's result
        // code is handed over by hand. The members screen then reloads to three rows.
        shadowOf(members).receiveResult(add.intent, shadowOf(candidates).getResultCode(), null);
        waitForRows("3 members", list, 3);

        // nobody is left to add: select-all, the index bar and the search box find no list, and crash nothing
        MyGroupMemberActivity none = Robolectric.buildActivity(MyGroupMemberActivity.class, add.intent).setup().get();
        // A second candidate screen built from the same intent finds no one left. Waiting for its
        // refresh indicator to stop marks the end of the load.
        SwipeRefreshLayout loading = none.findViewById(R.id.id_mygroup_member_swiperefreshlayout);
        TestSupport.waitFor("no candidates", () -> !loading.isRefreshing());
        ((CheckBox) none.findViewById(R.id.id_action_bar_right_chkbox)).setChecked(true);
        touch((SideBar) none.findViewById(R.id.id_mygroup_member_sidrbar), 255);
        ((EditText) none.findViewById(R.id.id_mygroup_member_tv_filter)).setText("li");
        // Its list never gets an adapter, and the three actions above ran without throwing.
        assertNull(((ListView) none.findViewById(R.id.id_mygroup_member_listview)).getAdapter());

        // by pinyin, one index letter over the first of each initial
        assertEquals("陈静", rowText(list, 0, R.id.id_view_selector_itme_tv_name));
        // Rows sort by pinyin, and a catalog letter marks the first row of each initial: C on row
        // 0 and Z on row 2.
        assertEquals("C", rowText(list, 0, R.id.id_view_selector_itme_tv_catalog));
        assertEquals("Z", rowText(list, 2, R.id.id_view_selector_itme_tv_catalog));
        // A touch at y 255 in the 270-pixel bar picks Z. The index dialog shows Z and row 2, the
        // first Z row, is selected.
        touch((SideBar) members.findViewById(R.id.id_mygroup_member_sidrbar), 255);
        assertEquals("Z", ((TextView) members.findViewById(R.id.id_mygroup_member_index_dialog)).getText().toString());
        assertEquals(2, list.getSelectedItemPosition());

        ((EditText) members.findViewById(R.id.id_mygroup_member_tv_filter)).setText("li");
        // Filtering by "li" leaves one of the three rows. Clearing the filter brings them back,
        // and the rows are laid out again before the long press.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) members.findViewById(R.id.id_mygroup_member_tv_filter)).setText("");
        shadowOf(list).populateItems();

        // The long press on row 0 starts multi-select with that member checked, and clicking row 2
        // checks a second one. Deleting both leaves only 102.
        longPress(list, 0);
        shadowOf(list).populateItems();
        list.getChildAt(2).findViewById(R.id.id_view_selector_itme_rl).performClick();
        View delete = members.findViewById(R.id.id_action_bar_right_button);
        // The delete button shows while members are checked and is gone again once they are
        // deleted.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitForRows("1 member left", list, 1);
        assertEquals(Arrays.asList(102), group.members);
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void rowsRecycledAfterMultiSelectNoLongerCheckTheirFormerMember() {
        // Three members whose index letters come from "CLZ" at the list size before each add: 0
        // gives C, 1 gives L, 2 gives Z. Only the middle member starts checked.
        List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
        for (String name : new String[]{"陈静", "李明", "张伟"}) {
            GroupMemberEntity m = new GroupMemberEntity();
            m.setMemberName(name);
            m.setMemberName_PinYin_Index("CLZ".substring(members.size(), members.size() + 1));
            members.add(m);
        }
        members.get(1).setIsCheck(true);
        MyGroupMemberAdapter adapter = new MyGroupMemberAdapter(RuntimeEnvironment.getApplication(), members);
        adapter.setIsMulti(true);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // One row view is built in multi mode for member 0, then reused for members 1 and 2 after
        // multi mode is turned off.
        View row = adapter.getView(0, null, parent);
        adapter.setIsMulti(false);
        // Binding the checked member 1 ticks the box, and the assert shows this does not write
        // back to member 0, which the row showed before.
        adapter.getView(1, row, parent);     // its box turns checked
        assertFalse(members.get(0).isCheck());
        adapter.getView(2, row, parent);
        // A click on the row, now bound to member 2 in single mode, leaves neither member 0 nor
        // member 2 checked.
        row.findViewById(R.id.id_view_selector_itme_rl).performClick();
        assertFalse(members.get(0).isCheck());
        assertFalse(members.get(2).isCheck());
    }
}
