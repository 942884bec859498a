/*
 * Feeds homework packets built by ReadingSupport straight into the app's ProtocolHandler, with no
 * socket involved. It then opens the course list screen and the single-homework screen under
 * Robolectric and checks what they show and the unread marks in the chat list. Each test gets a
 * fresh test server and a logged-in session from setUp, and tearDown stops the server. homework()
 * fixes the class key at 301 and stamps every packet on one day at 08:mm, so the minute argument
 * sets their order. haveNew reads the unread count from a course's type-3 chat list row.
 */
package com.branolor.woxiao_teacher;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.module.ProtocolHandler;
import com.branolor.woxiao_teacher.ui.HomeworkDetail;
import com.branolor.woxiao_teacher.ui.HomeworkDetailForList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static com.branolor.woxiao_teacher.ReadingSupport.ME;
import static com.branolor.woxiao_teacher.ReadingSupport.db;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Homework the teacher receives, stored by the app's own ProtocolHandler: a course's list and one homework. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkReadingTest {
    private Server server;
    private ProtocolHandler handler;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
        // Built after login, so it works against the logged-in app instance; the tests call its
        // homework_MessageHandler directly.
        handler = new ProtocolHandler(MyApp.getInstance());
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private void homework(long msgID, int courseID, String text, int minute) {
        // The minute is padded to two digits, so 5 gives "20240105 08:05:00" and later minutes
        // sort after earlier ones; 301 is passed as the class key.
        handler.homework_MessageHandler(ReadingSupport.homework(msgID, 301, courseID, text, String.format("20240105 08:%02d:00", minute)));
    }

    private static int haveNew(int courseID) {
        // Returns the unread count of the first type-3 row that targets the course, or -1 when
        // there is no such row.
        for (Chat_ListEntity c : db().getChat_List(ME)) if (c.getTargetType() == 3 && c.getTarget_User_ID() == courseID) return c.getHaveNew();
        return -1;
    }

    @Test
    public void courseListPagesClearsItsUnreadMarkAndTakesNewHomework() throws Exception {
        // Twelve math homeworks at minutes 1 to 12 and one Chinese homework on course 1 give
        // course 2 an unread count of 12 and course 1 a count of 1.
        for (int i = 1; i <= 12; i++) homework(7000 + i, 2, "数学作业" + i, i);
        homework(7100, 1, "语文作业", 20);
        assertEquals(12, haveNew(2));

        HomeworkDetailForList screen = Robolectric.buildActivity(HomeworkDetailForList.class,
                new Intent(MyApp.getInstance(), HomeworkDetailForList.class).putExtra("Title", "数学").putExtra("CourseID", 2)).setup().get();
        ListView list = screen.findViewById(R.id.id_homework_detailforlist_listview);
        assertEquals("数学作业", ((TextView) screen.findViewById(R.id.id_action_bar_title)).getText().toString());
        // The first page holds 10 of the 12, with the newest (homework 12) last at position 9.
        // Opening the list zeroes course 2's mark and leaves course 1's at 1.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("数学作业12", ((HomeWorkEntity) list.getAdapter().getItem(9)).getContent());
        assertEquals(0, haveNew(2));
        assertEquals(1, haveNew(1));

        // The first refresh loads the two older homeworks, for 12 in all. The second finds none,
        // and its toast is only posted once the main looper is idled.
        screen.onRefresh();
        assertEquals(12, list.getAdapter().getCount());
        screen.onRefresh();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("没有更多的数学作业了.", ShadowToast.getTextOfLatestToast());

        // The new course-1 homework must not appear. The course-2 one is appended at position 12,
        // and because the list is open it keeps course 2's mark at 0.
        homework(7200, 1, "语文新作业", 30);
        homework(7201, 2, "数学新作业", 31);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("数学新作业", ((HomeWorkEntity) list.getAdapter().getItem(12)).getContent());
        assertEquals(0, haveNew(2));
    }

    @Test
    public void oneHomeworkShowsItsItemAndMarksItRead() {
        homework(7001, 2, "背乘法口诀", 1);
        // Page 0 of course 2 holds the single homework. Its database ID, passed as a string extra,
        // selects it on the detail screen.
        int id = db().getHomeWorkList(ME, 2, 0).get(0).getID();
        HomeworkDetail screen = Robolectric.buildActivity(HomeworkDetail.class,
                new Intent(MyApp.getInstance(), HomeworkDetail.class).putExtra("MSG_ID", "" + id)).setup().get();
        // The packet carries the school and student names as text but the course and class only as
        // IDs 2 and 301, so these two names are looked up. Opening the screen sets the read flag
        // to 1.
        assertEquals("数学", ((TextView) screen.findViewById(R.id.id_txt_coursename)).getText().toString());
        assertEquals("三年级1班", ((TextView) screen.findViewById(R.id.id_txt_sectname)).getText().toString());
        assertEquals("刘小雨", ((TextView) screen.findViewById(R.id.id_txt_studname)).getText().toString());
        assertEquals("明德实验小学", ((TextView) screen.findViewById(R.id.id_txt_schoolname)).getText().toString());
        assertEquals("背乘法口诀", ((TextView) screen.findViewById(R.id.id_txt_content)).getText().toString());
        assertEquals(1, db().getHomeWork(id).getReaded());
    }
}
