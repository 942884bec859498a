/*
 * Robolectric tests of the teacher's class list: adding classes through the section and class
 * selector steps, deleting one by long press, and leaving with or without a change. Leaving
 * decides a flag that asks for a refresh of the parents' contacts. A last test checks that the
 * class-step adapter resets the checkbox on recycled rows. Both server tests start an in-process
 * server, log in and wait for the parents' contacts before opening the screen. They pass each
 * step's result back to the list screen by hand with receiveResult, in the place of the framework.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My classes: the list, the section and class steps, delete, and the parents' contacts flag. */
@RunWith(RobolectricTestRunner.class)
public class MyClassesTest {

    /**
     * The list loads from the server asynchronously, so this polls until the adapter exists and
     * holds exactly count rows.
     */
    private static MyClsClassActivity openWithList(final int count) throws Exception {
        final MyClsClassActivity activity = Robolectric.buildActivity(MyClsClassActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.id_myclsclass_listview);
        TestSupport.waitFor(count + " classes", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    private static void loginWithContacts() throws Exception {
        TestSupport.login();
        // Waits for two parent contacts in section 101, so the later checks on kept contacts start
        // from a known count.
        TestSupport.waitFor("the parents' contacts", () -> WoXiaoDbHelper.getInstance(MyApp.getInstance())
                .getContactsFamilyOfAppSectID(101).size() == 2);
    }

    @Test
    public void addClassesThroughTheStepsAndDeleteOne() throws Exception {
        Server server = TestSupport.startServer();
        try {
            loginWithContacts();
            // The server's record for teacher 101; its classes list shows what the saves and
            // deletes sent.
            SchoolData.Teacher me = server.getData().teacher(101);
            MyClsClassActivity activity = openWithList(2);
            ListView list = (ListView) activity.findViewById(R.id.id_myclsclass_listview);

            activity.findViewById(R.id.id_myclsclass_btn_add).performClick();
            // Add starts the section step after asynchronous work, so peek polls for it without
            // taking it from the queue.
            TestSupport.waitFor("the section step", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent sectIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            MyClsClassSelector_SectActivity sect = Robolectric.buildActivity(MyClsClassSelector_SectActivity.class, sectIntent).setup().get();
            ListView sects = (ListView) sect.findViewById(R.id.id_myclsclass_selector_sect_listview);
            assertEquals(2, sects.getAdapter().getCount());
            shadowOf(sects).performItemClick(0);
            TestSupport.waitFor("the section step to return", sect::isFinishing);
            // Picking a section finishes with MYCLSCLASS_CLASS, and handing that to the list
            // screen makes it start the class step.
            assertEquals(MyClsClassActivity.MYCLSCLASS_CLASS, shadowOf(sect).getResultCode());
            shadowOf(activity).receiveResult(sectIntent, MyClsClassActivity.MYCLSCLASS_CLASS, shadowOf(sect).getResultIntent());

            Intent classIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            MyClsClassSelector_ClassActivity step = Robolectric.buildActivity(MyClsClassSelector_ClassActivity.class, classIntent).setup().get();
            ListView classes = (ListView) step.findViewById(R.id.id_myclsclass_selector_class_listview);
            // populateItems lays out the rows, so the single class offered can be clicked as a
            // child view.
            shadowOf(classes).populateItems();
            assertEquals(1, classes.getChildCount());
            classes.getChildAt(0).performClick();
            step.findViewById(R.id.id_myclsclass_selector_class_include).findViewById(R.id.id_action_bar_btn_right).performClick();
            TestSupport.waitFor("the class step to save", step::isFinishing);
            // Saving adds the checked class on the server, taking the teacher from two classes to
            // 301, 302 and 303.
            assertEquals(Arrays.asList("301", "302", "303"), me.classes);
            // Returning MYCLSCLASS_LOAD makes the list reload, so three rows are polled for.
            shadowOf(activity).receiveResult(classIntent, MyClsClassActivity.MYCLSCLASS_LOAD, null);
            TestSupport.waitFor("3 classes", () -> list.getAdapter().getCount() == 3);

            shadowOf(list).populateItems();
            // Long-pressing row 0 and confirming removes class 301 from the server record and its
            // row from the list.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("2 classes", () -> list.getAdapter().getCount() == 2);
            assertEquals(Arrays.asList("302", "303"), me.classes);

            activity.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
            assertTrue(activity.isFinishing());
            // After a change, leaving sets the flag that asks for the parents' contacts to be
            // refreshed.
            assertTrue(MyApp.getInstance().getMySharedPreference().getUpdateContactsFamily());
        } finally {
            TestSupport.stop(server);
        }
    }

    @Test
    public void leavingWithoutAChangeKeepsTheParentsContacts() throws Exception {
        Server server = TestSupport.startServer();
        try {
            loginWithContacts();
            MyClsClassActivity activity = openWithList(2);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // A screen that loaded but changed nothing leaves the flag unset.
            assertFalse(MyApp.getInstance().getMySharedPreference().getUpdateContactsFamily());

            // the list request fails: leaving knows nothing of the classes and keeps the contacts
            System.setProperty("woxiao.web", "http://127.0.0.1:1");
            // Built after the web property points at port 1, so this screen's list request fails.
            MyClsClassActivity unloaded = Robolectric.buildActivity(MyClsClassActivity.class).setup().get();
            unloaded.onBackPressed();
            assertEquals(2, WoXiaoDbHelper.getInstance(MyApp.getInstance()).getContactsFamilyOfAppSectID(101).size());
            assertFalse(MyApp.getInstance().getMySharedPreference().getUpdateContactsFamily());
        } finally {
            TestSupport.stop(server);
        }
    }

    @Test
    public void classStepRowsShowTheirOwnCheckWhenRecycled() {
        // Two classes of section 3 with only the first checked. Rendering row 0 and then reusing
        // its view for row 1 must clear the check rather than carry it over, and must leave the
        // first entity's state unchanged.
        List<CrsClassEntity> classes = new ArrayList<CrsClassEntity>();
        for (String id : new String[]{"01", "02"}) {
            CrsClassEntity c = new CrsClassEntity();
            c.setAppSectID(3);
            c.setClassID(id);
            classes.add(c);
        }
        classes.get(0).setIsCheck(true);
        MyClsClassAdapter adapter = new MyClsClassAdapter(RuntimeEnvironment.getApplication(), classes, MyClsClassAdapter.VIEWTYPE_SCHCLASS);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        CheckBox check = (CheckBox) row.findViewById(R.id.id_view_selector_itme_check);
        assertTrue(check.isChecked());
        // The row view is passed back as the convertView, so check is now the checkbox showing
        // class 02.
        adapter.getView(1, row, parent);
        assertFalse(check.isChecked());
        assertTrue(classes.get(0).isCheck());
    }
}
