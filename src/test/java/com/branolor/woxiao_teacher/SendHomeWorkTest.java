/*
 * Drives the homework screen under Robolectric against a local test server that is started before
 * each test and stopped after it. One test picks a course and a class through their picker
 * screens, adds a picture and sends. It then checks the stored message, and that a fresh screen
 * shows the same course and class again. The other tests preload or age the remembered course and
 * class in preferences, then check a failed picture upload and what the screen does when the
 * memory is stale.
 */
package com.branolor.woxiao_teacher;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.ui.CourseSelectorActivity;
import com.branolor.woxiao_teacher.ui.MyClsClassSelectorActivity;
import com.branolor.woxiao_teacher.ui.SendHomeWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Homework (SendHomeWork): course and class pickers, pictures, the server's ack, the remembered course and class. */
@RunWith(RobolectricTestRunner.class)
public class SendHomeWorkTest {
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
     * Reads a field's shown text; the view is cast to TextView, so the id must name a TextView or
     * a subclass such as EditText.
     */
    private static String text(SendHomeWork a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeworkGoesToTheClassAndItsCourseAndClassAreRemembered() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        SendHomeWork a = Robolectric.buildActivity(SendHomeWork.class).setup().get();
        assertEquals("王老师", text(a, R.id.id_sendhomework_tv_sendname));

        a.findViewById(R.id.id_sendhomework_btn_course).performClick();
        Sending.pick(a, CourseSelectorActivity.class, picker ->
                shadowOf((ListView) picker.findViewById(R.id.id_course_seletor_listView)).performItemClick(1));
        assertEquals("数学", text(a, R.id.id_sendhomework_tv_course));

        a.findViewById(R.id.id_sendhomework_btn_class).performClick();
        Sending.pick(a, MyClsClassSelectorActivity.class, picker ->
                shadowOf((ListView) picker.findViewById(R.id.id_myclass_selector_listview)).performItemClick(0));
        assertEquals("三年级1班(三(1)班)", text(a, R.id.id_sendhomework_tv_class));

        // Position 0 of an empty grid is the add tile, and its click opens the picture picker that
        // pickPictures then answers.
        shadowOf((GridView) a.findViewById(R.id.id_sendhomework_gridview)).performItemClick(0);
        Sending.pickPictures(a, 1);
        ((EditText) a.findViewById(R.id.id_sendhomework_et_content)).setText("练习册第12页");
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        // The ack comes back asynchronously as an alert, so the test polls for its message instead
        // of asserting at once.
        TestSupport.waitFor("the ack", () -> "发送成功".equals(Sending.alertMessage()));

        SchoolData.Msg m = Sending.stored(server, "homework").get(0);
        // The stored text is the typed content, then a dot, then the sender name shown on the
        // screen.
        assertEquals("练习册第12页.王老师", m.text);
        assertEquals(301, m.classID);
        assertEquals(2, m.courseID);
        // imageIDs is pipe-separated; split takes a regex, so the bar is escaped, and one picture
        // gives one part.
        assertEquals(1, m.imageIDs.split("\\|").length);
        assertEquals(Arrays.asList(201, 202), Sending.recipients(m));
        // A successful send empties the content field.
        assertEquals("", text(a, R.id.id_sendhomework_et_content));

        // A second screen instance shares no state with the first, so these values come from what
        // was remembered in preferences.
        SendHomeWork again = Robolectric.buildActivity(SendHomeWork.class).setup().get();
        assertEquals("数学", text(again, R.id.id_sendhomework_tv_course));
        assertEquals("三年级1班(三(1)班)", text(again, R.id.id_sendhomework_tv_class));
    }

    @Test
    public void anUnreadablePictureFailsTheSendAndTheNextSendCarriesOnlyItsOwnPicture() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        // Presets a fresh session (course 2, class 301, stamped now), so the screen starts with
        // both already chosen and no picker is needed.
        MyApp.getInstance().getMySharedPreference().setHomeWorkSession(2, "数学", 301, "三年级1班", System.currentTimeMillis());
        SendHomeWork a = Robolectric.buildActivity(SendHomeWork.class).setup().get();
        ((EditText) a.findViewById(R.id.id_sendhomework_et_content)).setText("练习册第13页");
        GridView grid = a.findViewById(R.id.id_sendhomework_gridview);
        Sending.unreadablePictureThenOneInEditMode(a, grid);
        Sending.onlyTheAddTile(grid);
        assertEquals(1, Sending.stored(server, "homework").size());
        assertEquals(1, Sending.stored(server, "homework").get(0).imageIDs.split("\\|").length);
    }

    @Test
    public void anOldSessionIsDroppedAndACourseNamedInTheTextIsPicked() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // Stamps the session 8 days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms, which the screen
        // drops as expired.
        pref.setHomeWorkSession(2, "数学", 301, "三年级1班", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        SendHomeWork a = Robolectric.buildActivity(SendHomeWork.class).setup().get();
        assertEquals("", text(a, R.id.id_sendhomework_tv_course));
        // Dropping the session also resets its stored time to 0 in preferences.
        assertEquals(0L, pref.getHomeWorkSession().get("SessionTime"));

        ((EditText) a.findViewById(R.id.id_sendhomework_et_content)).setText("英语：抄写单词");
        // With no course chosen, a course name inside the typed text fills the course field.
        assertEquals("英语", text(a, R.id.id_sendhomework_tv_course));
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        assertEquals("请选择班级...", ShadowToast.getTextOfLatestToast());
    }
}
