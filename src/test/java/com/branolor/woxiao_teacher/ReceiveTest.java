/*
 * Posts messages to teacher 101, who is logged in by setUp, through the test server's admin
 * interface. post() parses the msgID from the admin reply and waits until the server marks it
 * delivered to 101, so the app has handled the message before any check runs. One test checks that
 * a school notice is stored once even when it is sent again with the same msgID. The other checks
 * that an IM from parent 201 reaches both the chat history and the chat list.
 */
package com.branolor.woxiao_teacher;

import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;

/** What the server pushes to a logged-in teacher: a school notice, an IM from a parent. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private Server server;
    private WoXiaoDbHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
        db = WoXiaoDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private long post(String... nameValues) throws Exception {
        // The admin reply is JSON carrying a msgID field, which is used both for the wait and as
        // the return value.
        final long msgID = new JsonParser().parse(TestSupport.admin(server, nameValues))
                .getAsJsonObject().get("msgID").getAsLong();
        TestSupport.waitFor("ack of " + msgID, () -> server.getData().message(msgID).rcpt(1, 101).delivered);
        return msgID;
    }

    @Test
    public void schoolNoticeIsStoredOnceAndAcked() throws Exception {
        long msgID = post("do", "notice", "to", "101", "text", "明天上午八点开家长会");
        assertEquals(1, db.getNotice_Count(101));
        assertEquals("明天上午八点开家长会", db.getNoticesList(101).get(0).getContent());
        // Storing the notice also creates a chat list row, which this query counts as 1 for target
        // 101 with type 2.
        assertEquals(1, db.CheckChat_List(101, 101, 2));

        // the server delivers the same notice again: acked, not stored twice
        post("do", "notice", "to", "101", "text", "明天上午八点开家长会", "msgID", String.valueOf(msgID));
        assertEquals(1, db.getNotice_Count(101));
    }

    @Test
    public void imFromAParentIsStoredInTheChatHistoryAndTheChatList() throws Exception {
        long msgID = post("do", "im", "from", "201", "to", "101", "text", "老师您好");
        List<Chat_HistoryEntity> history = db.getChat_HistoryList(101, 201, 0, 0);
        assertEquals(1, history.size());
        assertEquals("老师您好", history.get(0).getMSG());
        assertEquals(msgID, history.get(0).getMsg_ID());
        // The received message is stored with InOut 1.
        assertEquals(1, history.get(0).getInOut());
        Chat_ListEntity row = null;
        for (Chat_ListEntity r : db.getChat_List(101)) {
            if (r.getTargetType() == 0 && r.getTarget_User_ID() == 201) {
                row = r;
            }
        }
        // If no type-0 row targets 201, row stays null and this line throws, which fails the test.
        assertEquals("老师您好", row.getPreviewMSG());
        assertEquals(1, row.getHaveNew());
    }
}
