/*
 * Checks the sent-items screen against a local test server, which TestSupport starts and logs into
 * before each test and stops after it. The test sends eleven notices through the server handler
 * and waits until the server's data holds them. It then opens StatusReportActivity and follows its
 * list through two pages, two bad history replies fed straight to the screen's handler, the
 * end-of-data toast, and a row click that opens the report page. Reads of the server's data hold
 * the SchoolData object's lock while they iterate its message list.
 */
package com.branolor.woxiao_teacher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.StatusReportActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.view.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.SchoolData;
import server.Server;

import static com.branolor.woxiao_teacher.ReadingSupport.ME;
import static com.branolor.woxiao_teacher.ReadingSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sent items: the notices the teacher sent, listed from the server with paging, and a row's report page. */
@RunWith(RobolectricTestRunner.class)
public class StatusReportTest {
    /**
     * A fresh server for each test. Its shared data and web port are read by the checks.
     */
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
     * Counts the server's messages of kind "familyNotice" sent from ME. waitFor polls this until
     * all sends have arrived.
     */
    private int sent() {
        SchoolData data = server.getData();
        synchronized (data) {
            int n = 0;
            for (SchoolData.Msg m : data.messages) if (m.fromID == ME && "familyNotice".equals(m.kind)) n++;
            return n;
        }
    }

    /**
     * Selects the last row, waits until it is really the last visible one, then delivers the idle
     * scroll state a finished fling would. That combination makes the list request its next page.
     */
    private static void scrollToEnd(final LoadMoreListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor("list at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void sentNoticesPageFromTheServerAndOpenTheirReport() throws Exception {
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // Eleven sends fill one page of ten plus one more. The numbers 1 to 11 let the
        // newest-first order be checked.
        for (int i = 1; i <= 11; i++) {
            MyServerHandler.getInstance(MyApp.getInstance()).send_Notice(pref.getSessionKey(), ME, "王老师", "301",
                    "家长通知" + i, DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), "");
        }
        TestSupport.waitFor("11 sent", () -> sent() == 11);

        StatusReportActivity screen = Robolectric.buildActivity(StatusReportActivity.class).setup().get();
        final LoadMoreListView list = screen.findViewById(R.id.id_status_report_listview);
        // The first page holds ten items, newest first. Item 0 is notice 11, and after the scroll
        // item 10 is notice 1.
        TestSupport.waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("家长通知11", ((Message_BodyEntity) list.getAdapter().getItem(0)).getMsg());
        assertEquals("家长通知", ((TextView) row(list, 0).findViewById(R.id.id_item_status_report_title)).getText().toString());
        // The status shows zero readers out of two.
        assertEquals("0/2人已读 >", ((TextView) row(list, 0).findViewById(R.id.id_item_status_report_status)).getText().toString());

        scrollToEnd(list);
        // (while the page loads, the count includes the footer, whose item is null)
        TestSupport.waitFor("second page", () -> list.getAdapter().getCount() >= 11 && list.getAdapter().getItem(10) != null);
        assertEquals("家长通知1", ((Message_BodyEntity) list.getAdapter().getItem(10)).getMsg());
        // a history reply that is an error text or empty adds no row, and the screen stays
        Field field = StatusReportActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler replies = (Handler) field.get(screen);
        for (String reply : new String[]{"Service Unavailable", ""}) {
            Message m = replies.obtainMessage(2);
            m.getData().putString("JSON", reply);
            replies.handleMessage(m);
        }
        // The count is still 11, with no footer, so neither bad reply added a row or broke the
        // list.
        assertEquals(11, list.getAdapter().getCount());
        // A second scroll to the end asks for one more page, which finds nothing and shows the
        // end-of-data toast.
        scrollToEnd(list);
        TestSupport.waitFor("end of the list", () -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));

        // Returning to the top and idling the looper lays row 0 out again before it is clicked.
        list.setSelection(0);
        shadowOf(screen.getMainLooper()).idle();
        list.performItemClick(row(list, 0), 0, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("状态报告", web.getStringExtra("TITLE"));
        String url = web.getStringExtra("OPEN_URL");
        // The report URL must end with the session key and the first item's batch number. Its host
        // is then swapped for the local server's web port so the page can be fetched and checked
        // for the notice text and a name from the test data.
        String batch = ((Message_BodyEntity) list.getAdapter().getItem(0)).getBatchNO();
        assertTrue(url.endsWith("/message_report/detail2/" + pref.getSessionKey() + "/" + batch));
        String page = ReadingSupport.get(url.replaceFirst("^https?://[^/]+", "http://127.0.0.1:" + server.getWebPort()));
        assertTrue(page, page.contains("家长通知11") && page.contains("刘洋"));
    }
}
