/*
 * Robolectric tests of the chat screen against the in-process server set up by MainTestBase. They
 * cover live messages in an open chat and in the message list, a reply to a teacher as seen on a
 * raw second IM connection, the long-press copy and delete menu, opening a link, paging of stored
 * history, and full-size avatar and chat images. Incoming traffic is injected through the base
 * class's im and admin helpers, and results are checked in list adapters, the local database and
 * the server's SchoolData. History can also be written straight into the database with addHistory
 * before a chat opens, and next reads framed packets from a socket opened by loginAs, skipping
 * frames of other commands.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TestSupport;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import server.SchoolData;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends MainTestBase {

    @Test
    public void chatWithAParentFromTheList() throws Exception {
        MainActivity main = main();
        final ListView messages = (ListView) main.findViewById(R.id.id_message_listView);
        im(201, "hello");
        // The message reaches the client over its own connection asynchronously, so the list row
        // titled with the parent's name is polled for.
        TestSupport.waitFor("the parent's message", () -> row(messages, "刘洋") != null);
        shadowOf(main).clearNextStartedActivities();
        // Clicking a view built by the adapter fires the row's click handler without laying out
        // the list; the intent it starts is then handed to a fresh ChatActivity.
        messages.getAdapter().getView(position(messages, "刘洋"), null, messages).performClick();

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = controller.get();
        final ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        assertEquals("hello", content(history, 0));
        // Opening the chat resets the stored unread count to zero and records 201 as the app's
        // current chat target.
        assertEquals(0, db.getChat_ListNotifyNum(ME));
        assertEquals(201, MyApp.getInstance().getCurrent_Chat_TargetID());

        send(chat, "ok");
        assertEquals("ok", content(history, 1));
        // Sending is asynchronous; sent scans the server's stored messages until the reply from ME
        // appears, and rcpt(0, 201) must then find an entry for 201.
        TestSupport.waitFor("the server stores the reply", () -> sent("ok") != null);
        assertNotNull(sent("ok").rcpt(0, 201));

        im(201, "sick");
        // While this chat is the current target, a new message goes straight into its history,
        // giving three rows: hello, ok, sick.
        TestSupport.waitFor("the new message in the open chat", () -> history.getAdapter().getCount() == 3);
        assertEquals("sick", content(history, 2));

        // Once the chat is destroyed, the next message updates the list row instead, and that
        // row's unread count becomes 1.
        controller.pause().stop().destroy();
        im(201, "bye");
        TestSupport.waitFor("the message in the list", () -> "bye".equals(row(messages, "刘洋").getContent()));
        assertEquals(1, row(messages, "刘洋").getNoticeNum());
    }

    @Test
    public void chatWithATeacherFromAContactReachesTheTeacher() throws Exception {
        login();
        // A second IM connection, logged in as the colleague, used only to read what the server
        // delivers.
        DataInputStream colleague = loginAs("13800000002");
        TeacherDetail_Activity detail = Robolectric.buildActivity(TeacherDetail_Activity.class,
                new Intent().putExtra("Entity", db.getContacts_Teacher(ME, 102))).setup().get();
        detail.findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        send(chat, "meeting at 3");

        // The body is little-endian; the checks rely only on the byte at offset 8, the int at
        // offset 9 and the sent text appearing somewhere in the body as UTF-8.
        ByteBuffer deliver = next(colleague, 15);   // IM_Deliver from teacher 101
        assertEquals(1, deliver.get(8));
        assertEquals(ME, deliver.getInt(9));
        assertTrue(new String(deliver.array(), UTF_8).contains("meeting at 3"));
    }

    @Test
    public void copyDeleteAndOpenALinkInTheHistory() throws Exception {
        login();
        // The link row gets minute 0 and the second row minute 1, so the link sits at position 0
        // and the reply sent below lands at position 2.
        addHistory("http://127.0.0.1/hw today", 0, 0);
        addHistory(null, 2, 1);   // voice: shown, not played
        ChatActivity chat = chatWith201();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        assertEquals(2, history.getAdapter().getCount());
        send(chat, "fine");

        // A 600 ms hold on position 2, the sent row, opens the long-press menu whose first item
        // copies the text.
        press(history, 2, 600);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // 复制
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        press(history, 2, 600);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
        // After deleting the sent row, both the adapter and the database count for target 201 are
        // back to the two stored rows.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(2, db.getChat_History_Count(ME, 201, 0));

        shadowOf(chat).clearNextStartedActivities();
        // A zero hold ends the gesture with ACTION_UP, a tap; on the link row this opens the web
        // screen with only the link, without the trailing word.
        press(history, 0, 0);
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/hw", web.getStringExtra("OPEN_URL"));
    }

    @Test
    public void olderPagesLoadOnPullUntilTheHistoryIsAllShown() throws Exception {
        login();
        for (int i = 0; i < 25; i++) {
            addHistory("m" + i, 0, i);
        }
        ChatActivity chat = chatWith201();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        // With 25 stored rows the first page shows the newest 20, m5 to m24. The first onRefresh
        // loads m0 to m4 above them, and a second call finds nothing older and leaves 25.
        assertEquals(20, history.getAdapter().getCount());
        assertEquals("m5", content(history, 0));
        chat.onRefresh();
        assertEquals(25, history.getAdapter().getCount());
        assertEquals("m0", content(history, 0));
        chat.onRefresh();
        assertEquals(25, history.getAdapter().getCount());
    }

    @Test
    public void avatarFromAContactDetailAndAChatImageOpenFullSize() throws Exception {
        login();
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // ToolUtils derives the avatar path for contact 102 from the stored icon folder; the file
        // is downloaded after login, so its existence is polled.
        final File icon = ToolUtils.getIconToFile(MyApp.getInstance(), pref.getAppIconPath(), 1, 102);
        TestSupport.waitFor("the colleague's avatar", icon::exists);
        TeacherDetail_Activity detail = Robolectric.buildActivity(TeacherDetail_Activity.class,
                new Intent().putExtra("Entity", db.getContacts_Teacher(ME, 102))).setup().get();
        detail.findViewById(R.id.id_contacts_detail_icon).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals("HEAD", zoom.getAction());
        ZoomImageActivity activity = shows(zoom, icon);
        activity.findViewById(R.id.id_zoomimage_iv).performClick();
        assertTrue(activity.isFinishing());

        // A picture message from 201 with image id 9001 is sent; once it is stored, the chat
        // opened next shows it as its only row.
        admin("do", "im", "from", "201", "text", "", "image", "9001");
        TestSupport.waitFor("the picture message", () -> db.getChat_History_Count(ME, 201, 0) == 1);
        ChatActivity chat = chatWith201();
        ListView history = (ListView) chat.findViewById(R.id.id_chat_listview);
        // Idling lets the list lay out its children, so getChildAt(0) returns a row.
        shadowOf(chat.getMainLooper()).idle();
        history.getChildAt(0).findViewById(R.id.id_chat_item_image_left_tv_content).performClick();
        // The chat image opens for a result, unlike the avatar, so its intent comes from the
        // for-result queue.
        zoom = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("CHATIMG", zoom.getAction());
        // The expected file lies under the SD-card folder, in the folder for user 101 and then
        // ChatImg with the sender written as 0201, named by the image id.
        shows(zoom, new File(pref.getAppSDCardPath() + "/101/ChatImg/0201/9001.jpg"));
    }

    /**
     * Builds ZoomImageActivity from the intent and polls until its ImageView holds a
     * BitmapDrawable as wide as the decoded file, which shows the expected picture is on screen;
     * the activity is returned for further clicks.
     */
    private static ZoomImageActivity shows(Intent zoom, File picture) throws Exception {
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.id_zoomimage_iv);
        final int width = BitmapFactory.decodeFile(picture.getPath()).getWidth();
        TestSupport.waitFor("the picture", () -> {
            // Each poll advances the main looper by 100 ms, so delayed image delivery to the view
            // can run.
            shadowOf(image.getContext().getMainLooper()).idleFor(Duration.ofMillis(100));   // Picasso's batches
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
        });
        return activity;
    }

    /**
     * Stores one history row owned by ME with target 201 and inOut 1, whose send time carries the
     * given minute; the ascending minutes used here set the row order that paging relies on.
     */
    private void addHistory(String text, int type, int minute) {
        Chat_HistoryEntity item = new Chat_HistoryEntity();
        item.setOwn_User_ID(ME);
        item.setTarget_User_ID(201);
        item.setMSG_Type(type);
        item.setInOut(1);
        item.setMSG(text);
        item.setSDate(String.format("2024-05-01 08:%02d:00", minute));
        db.addChat_History(item);
    }

    /**
     * Types into the message box, then clicks send; the typed text is what the history and server
     * checks look for.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_chat_et_msg)).setText(text);
        chat.findViewById(R.id.id_chat_btn_send).performClick();
    }

    /**
     * Touches the text view of the row at an adapter position, turning it into a child index by
     * subtracting the first visible position. With a hold, the looper runs for holdMillis between
     * down and end, so the long-press fires, and CANCEL ends the gesture so no click follows. With
     * zero hold, UP makes a tap; a final 400 ms idle lets the posted click or dialog work run.
     */
    private static void press(ListView list, int position, long holdMillis) {
        shadowOf(list.getContext().getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View text = row.findViewById(R.id.id_chat_item_msg_left_tv_content);
        // Received rows hold the left text view and sent rows the right one, so whichever exists
        // is touched.
        text = text != null ? text : row.findViewById(R.id.id_chat_item_msg_right_tv_content);
        long now = SystemClock.uptimeMillis();
        // Touching 2 px inside the padding places the point on the text content rather than on the
        // row's edge.
        float x = text.getPaddingLeft() + 2, y = text.getPaddingTop() + 2;
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, holdMillis > 0 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String content(ListView list, int position) {
        return ((ChatMsgEntity) list.getAdapter().getItem(position)).getContent();
    }

    private SchoolData.Msg sent(String text) {
        // The lock on the server data is held while iterating; the first message from ME with
        // exactly this text is returned, or null if none.
        synchronized (server.getData()) {
            for (SchoolData.Msg m : server.getData().messages) {
                if (m.fromID == ME && text.equals(m.text)) return m;
            }
        }
        return null;
    }

    /**
     * Opens an IM socket for the mobile number and sets a 15 s read timeout, so a frame that never
     * comes fails the test instead of hanging it; the command-2 reply must start with a zero byte.
     */
    private DataInputStream loginAs(String mobile) throws Exception {
        Socket socket = TestSupport.imLogin(server, mobile);
        socket.setSoTimeout(15000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(0, next(in, 2).get(0));
        return in;
    }

    /**
     * Each frame has a 12-byte little-endian header: the int at 0 is the whole frame length
     * including the header, and the int at 4 is the command. A 40-byte frame, for example, has a
     * 28-byte body. Frames of other commands are read fully and dropped, which keeps the stream
     * aligned on frame starts.
     */
    private static ByteBuffer next(DataInputStream in, int command) throws Exception {
        while (true) {
            ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            in.readFully(head.array());
            byte[] body = new byte[head.getInt(0) - 12];
            in.readFully(body);
            if (head.getInt(4) == command) {
                return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
    }
}
