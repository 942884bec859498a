package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.entity.MessagesEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MainScreenTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void mainScreenStartsServicesShowsUnreadBadgeAndSwitchesTabs() throws Exception {
        Intent badgeUpdate = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "BadgeReceiver";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(badgeUpdate, launcher);
        MainActivity main = MainTestSupport.main();

        List<String> services = new ArrayList<>();
        int userId = -1;
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
            if (TaskService.class.getName().equals(i.getComponent().getClassName())) {
                userId = i.getIntExtra("userId", -1);
            }
        }
        assertTrue(services.contains(CoreService.class.getName()));
        assertEquals(MainTestSupport.ME, userId);

        final TextView badge = (TextView) main.findViewById(R.id.id_tab_messages_notify);
        assertEquals(View.GONE, badge.getVisibility());
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "王老师您好");
        TestSupport.waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        ListView list = (ListView) main.findViewById(R.id.id_message_listView);
        assertEquals("刘洋", title(list, 0));
        int launcherBadge = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (badgeUpdate.getAction().equals(i.getAction())) {
                launcherBadge = i.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(1, launcherBadge);

        assertFalse(main.messagesFragment.isHidden());
        main.findViewById(R.id.id_tab_found).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.messagesFragment.isHidden());
        assertTrue(main.foundFragment.isVisible());
        main.findViewById(R.id.id_tab_settings).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.settingsFragment.isVisible());
        main.findViewById(R.id.id_tab_contacts).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.contactsFragment.isVisible());
        assertTrue(main.foundFragment.isHidden() && main.settingsFragment.isHidden());
        main.findViewById(R.id.id_tab_messages).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.messagesFragment.isVisible());
    }

    @Test
    public void arrivingNoticesRefreshTheListAndBadge() throws Exception {
        MainActivity main = MainTestSupport.main();
        final TextView badge = (TextView) main.findViewById(R.id.id_tab_messages_notify);
        final ListView list = (ListView) main.findViewById(R.id.id_message_listView);

        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "明天下午开家长会");
        TestSupport.waitFor("school notice", () -> "1".equals(badge.getText().toString()));
        assertEquals("通知", title(list, 0));
        assertEquals("明天下午开家长会", row(list, 0).getContent());

        MainTestSupport.admin(server, "do", "notice", "to", "101", "from", "102", "text", "教研组会议改到周五");
        TestSupport.waitFor("colleague's notice", () -> "2".equals(badge.getText().toString()));
        assertEquals("教研组会议改到周五", row(list, 0).getContent());

        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "本周菜谱已更新",
                "type", "menu", "typeName", "食堂", "iconUrl", "http://127.0.0.1:" + server.getWebPort() + "/none.png", "toUrl", "http://example.com/menu");
        TestSupport.waitFor("custom notice", () -> "食堂".equals(title(list, 0)));
        assertEquals(1, row(list, 0).getNoticeNum());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    private static MessagesEntity row(ListView list, int position) {
        return (MessagesEntity) list.getAdapter().getItem(position);
    }

    private static String title(ListView list, int position) {
        return list.getAdapter().getCount() > position ? row(list, position).getTitle() : null;
    }
}
