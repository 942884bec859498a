package com.branolor.woxiao_teacher.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ChatTest {
    private Server server;
    private WoXiaoDbHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    @Test
    public void chatWithAParentFromTheList() throws Exception {
        MainActivity main = MainTestSupport.main();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        final ListView messages = (ListView) main.findViewById(R.id.id_message_listView);
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "王老师您好");
        TestSupport.waitFor("the parent's message", () -> messages.getAdapter().getCount() > 1);
        shadowOf(main).clearNextStartedActivities();
        messages.getAdapter().getView(0, null, messages).performClick();

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = controller.get();
        assertEquals("刘洋", ((TextView) chat.findViewById(R.id.id_action_bar_title)).getText().toString());
        final ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        assertEquals("王老师您好", content(history, 0));
        assertEquals(0, db.getChat_ListNotifyNum(MainTestSupport.ME));
        assertEquals(201, MyApp.getInstance().getCurrent_Chat_TargetID());

        ((EditText) chat.findViewById(R.id.id_chat_et_msg)).setText("收到，谢谢");
        chat.findViewById(R.id.id_chat_btn_send).performClick();
        assertEquals("收到，谢谢", content(history, 1));
        TestSupport.waitFor("the server stores the reply", () -> sent("收到，谢谢") != null);
        assertNotNull(sent("收到，谢谢").rcpt(0, 201));

        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "孩子今天发烧请假");
        TestSupport.waitFor("the new message in the open chat", () -> history.getAdapter().getCount() == 3);
        assertEquals("孩子今天发烧请假", content(history, 2));

        controller.pause().stop().destroy();
        MainTestSupport.admin(server, "do", "im", "from", "201", "to", "101", "text", "明天见");
        TestSupport.waitFor("the message in the list", () -> "明天见".equals(((MessagesEntity) messages.getAdapter().getItem(0)).getContent()));
        assertEquals(1, ((MessagesEntity) messages.getAdapter().getItem(0)).getNoticeNum());
        assertEquals("1", ((TextView) main.findViewById(R.id.id_tab_messages_notify)).getText().toString());
    }

    @Test
    public void chatWithATeacherFromAContactReachesTheTeacher() throws Exception {
        MainTestSupport.login();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        final DataInputStream colleague = loginAs("13800000002");
        TeacherDetail_Activity detail = Robolectric.buildActivity(TeacherDetail_Activity.class,
                new Intent().putExtra("Entity", db.getContacts_Teacher(MainTestSupport.ME, 102))).setup().get();
        detail.findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("TargetType", -1));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("李明", ((TextView) chat.findViewById(R.id.id_action_bar_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.id_chat_et_msg)).setText("下午三点教研会");
        chat.findViewById(R.id.id_chat_btn_send).performClick();

        ByteBuffer deliver = next(colleague, 15);
        deliver.position(8);
        assertEquals(1, deliver.get());             // from a teacher
        assertEquals(MainTestSupport.ME, deliver.getInt());
        deliver.position(19);
        byte[] text = new byte[deliver.getInt()];
        deliver.get(text);
        assertEquals("下午三点教研会", new String(text, StandardCharsets.UTF_8));
    }

    @Test
    public void copyDeleteAndOpenALinkInTheHistory() throws Exception {
        MainTestSupport.login();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        addHistory("http://127.0.0.1/hw 今天的作业", 0, "2024-05-01 08:00:00");
        addHistory(null, 2, "2024-05-01 08:02:00");   // a voice message: shown, not played
        Intent open = new Intent().putExtra("TargetID", 201).putExtra("TargetType", 0).putExtra("Title", "刘洋");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        assertEquals(2, history.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.id_chat_et_msg)).setText("好的");
        chat.findViewById(R.id.id_chat_btn_send).performClick();

        press(history, 2, 600);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // 复制
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好的", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        press(history, 2, 600);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(2, db.getChat_History_Count(MainTestSupport.ME, 201, 0));

        shadowOf(chat).clearNextStartedActivities();
        press(history, 0, 0);
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/hw", web.getStringExtra("OPEN_URL"));
    }

    @Test
    public void olderPagesLoadOnPullUntilTheHistoryIsAllShown() throws Exception {
        MainTestSupport.login();
        db = WoXiaoDbHelper.getInstance(MyApp.getInstance());
        for (int i = 0; i < 25; i++) {
            addHistory("第" + i + "条", 0, String.format("2024-05-01 08:%02d:00", i));
        }
        Intent open = new Intent().putExtra("TargetID", 201).putExtra("TargetType", 0).putExtra("Title", "刘洋");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        assertEquals(20, history.getAdapter().getCount());
        assertEquals("第5条", content(history, 0));
        chat.onRefresh();
        assertEquals(25, history.getAdapter().getCount());
        assertEquals("第0条", content(history, 0));
        chat.onRefresh();
        assertEquals(25, history.getAdapter().getCount());
    }

    private void addHistory(String text, int type, String date) {
        Chat_HistoryEntity item = new Chat_HistoryEntity();
        item.setOwn_User_ID(MainTestSupport.ME);
        item.setTarget_User_ID(201);
        item.setTargetType(0);
        item.setMSG_Type(type);
        item.setInOut(1);
        item.setMSG(text);
        item.setSDate(date);
        item.setsDate2(System.currentTimeMillis());
        db.addChat_History(item);
    }

    /** Touches the text of a row as a finger does: held for holdMillis (0 is a tap). */
    private static void press(ListView list, int position, long holdMillis) {
        shadowOf(list.getContext().getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View text = row.findViewById(R.id.id_chat_item_msg_left_tv_content) != null
                ? row.findViewById(R.id.id_chat_item_msg_left_tv_content) : row.findViewById(R.id.id_chat_item_msg_right_tv_content);
        long now = SystemClock.uptimeMillis();
        float x = text.getPaddingLeft() + 2, y = text.getPaddingTop() + 2;
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMillis > 0) {
            shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
            text.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        } else {
            text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static String content(ListView list, int position) {
        return ((ChatMsgEntity) list.getAdapter().getItem(position)).getContent();
    }

    private SchoolData.Msg sent(String text) {
        synchronized (server.getData()) {
            for (SchoolData.Msg m : server.getData().messages) {
                if ("im".equals(m.kind) && m.fromID == MainTestSupport.ME && text.equals(m.text)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** A colleague's phone reduced to its socket: logs in (Login, command 1) and reads what arrives. */
    private DataInputStream loginAs(String mobile) throws Exception {
        Socket socket = new Socket("127.0.0.1", server.getImPort());
        socket.setSoTimeout(15000);
        ByteBuffer login = ByteBuffer.allocate(169).order(ByteOrder.LITTLE_ENDIAN);
        login.putInt(169).putInt(1).putInt(1)
                .put(Arrays.copyOf(mobile.getBytes(StandardCharsets.UTF_8), 64))
                .put(Arrays.copyOf(TestSupport.PASSWORD.getBytes(StandardCharsets.UTF_8), 64))
                .put(new byte[20]).putInt(1).put((byte) 1).putInt(0);
        socket.getOutputStream().write(login.array());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(0, next(in, 2).get());
        return in;
    }

    /** The body of the next packet with this command. */
    private static ByteBuffer next(DataInputStream in, int command) throws Exception {
        while (true) {
            byte[] head = new byte[12];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            byte[] body = new byte[h.getInt() - 12];
            int cmd = h.getInt();
            in.readFully(body);
            if (cmd == command) {
                return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
    }
}
