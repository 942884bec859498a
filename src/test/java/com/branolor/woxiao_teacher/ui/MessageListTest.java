package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MessageListTest {
    private Server server;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = MainTestSupport.main();
        list = (ListView) main.findViewById(R.id.id_message_listView);
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void rowsOfEachKindOpenTheirScreens() throws Exception {
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "家长留言");
        MainTestSupport.admin(server, "do", "im", "from", "102", "to", "101", "text", "同事留言");
        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "学校通知");
        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "菜谱", "type", "menu", "typeName", "食堂",
                "iconUrl", "http://127.0.0.1:" + server.getWebPort() + "/none.png", "toUrl", "");
        TestSupport.waitFor("four arrivals", () -> row("食堂") != null && row("通知") != null && row("李明") != null && row("刘洋") != null);
        addRow(2, 3, "数学作业");   // a course's homework (course 2, 数学)
        addRow(MainTestSupport.ME, 5, "新文章");
        main.messagesFragment.onRefresh();

        Intent chat = open("刘洋");
        assertSame(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(201, chat.getIntExtra("TargetID", 0));
        assertEquals(0, chat.getIntExtra("TargetType", -1));
        chat = open("李明");
        assertEquals(102, chat.getIntExtra("TargetID", 0));
        assertEquals(1, chat.getIntExtra("TargetType", -1));
        assertEquals("李明", chat.getStringExtra("Title"));
        assertEquals(MessageDetailForList.class.getName(), open("通知").getComponent().getClassName());
        Intent homework = open("数学");
        assertEquals(HomeworkDetailForList.class.getName(), homework.getComponent().getClassName());
        assertEquals(2, homework.getIntExtra("CourseID", 0));
        assertEquals(StatusReportActivity.class.getName(), open("已发送").getComponent().getClassName());
        assertEquals(SubscriptionsActivity.class.getName(), open("资讯号").getComponent().getClassName());
        Intent custom = open("食堂");
        assertEquals(CustomNoticeActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("menu", custom.getStringExtra("CUSTOM_TYPE"));
    }

    @Test
    public void longPressDeletesAConversationAndItStaysDeleted() throws Exception {
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "家长留言");
        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "学校通知");
        MainTestSupport.admin(server, "do", "notice", "to", "101", "text", "菜谱", "type", "menu", "typeName", "食堂",
                "iconUrl", "http://127.0.0.1:" + server.getWebPort() + "/none.png", "toUrl", "");
        TestSupport.waitFor("arrivals", () -> row("食堂") != null && row("通知") != null && row("刘洋") != null);

        for (String title : new String[]{"通知", "食堂", "刘洋"}) {
            shown(title).performLongClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否要删除此信息", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertNull(title + " stays on screen", row(title));
            main.messagesFragment.onRefresh();
            assertNull(title + " comes back", row(title));
        }
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        assertEquals(0, db.getChat_History_Count(MainTestSupport.ME, 201, 0));

        ShadowAlertDialog.reset();
        shown("已发送").performLongClick();
        assertNull("no delete for sent items", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkBannerFollowsTheConnection() throws Exception {
        Robolectric.buildService(CoreService.class).create();
        final View banner = main.findViewById(R.id.id_rl_network);
        final TextView text = (TextView) main.findViewById(R.id.id_rl_network_txt);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitFor("no network", () -> banner.getVisibility() == View.VISIBLE && "网络不可用...".equals(text.getText().toString()));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitFor("authenticated again", () -> banner.getVisibility() == View.GONE);

        server.stop();
        TestSupport.waitFor("connecting", () -> banner.getVisibility() == View.VISIBLE && "正在连接中...".equals(text.getText().toString()));
        server = Server.start(0, 0);
    }

    private void addRow(int target, int type, String preview) {
        Chat_ListEntity row = new Chat_ListEntity();
        row.setOwn_User_ID(MainTestSupport.ME);
        row.setTarget_User_ID(target);
        row.setTargetType(type);
        row.setHaveNew(1);
        row.setPreviewMSG(preview);
        row.setLastDateTime("2024-05-01 08:00:00");
        row.setsDate2(System.currentTimeMillis());
        WoXiaoDbHelper.getInstance(MyApp.getInstance()).addChat_List(row);
    }

    private Integer row(String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MessagesEntity) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return null;
    }

    /** The row's view as the list shows it (a long press needs it attached). */
    private View shown(String title) {
        shadowOf(main.getMainLooper()).idle();
        return list.getChildAt(row(title) - list.getFirstVisiblePosition());
    }

    private View view(String title) {
        return list.getAdapter().getView(row(title), null, list);
    }

    private Intent open(String title) {
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        view(title).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertFalse(next == null);
        return next;
    }
}
