/*
 * Runs one conversation with a target user and type taken from the intent. History is read from
 * the database in pages: the first page on open, and more on each pull-to-refresh. Each sent
 * message goes to MyServerHandler, then is saved to history and the chat list, then shown.
 * Incoming messages arrive as event 8 on the app's UI event bus. While the screen is in front,
 * MyApp holds this target as the current chat. onResume sets it and onPause sets it back to 0.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.view.ChatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: TargetID, TargetType (0 家长 / 1 老师), Title.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private MyApp myApp;
    private WoXiaoDbHelper dbHelper;
    private int userID;
    private int targetID;
    private int targetType;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChatEditText et_msg;
    private ChatMsgViewAdapter adapter;
    /**
     * Rows are in display order, newest at the end. loadHistory prepends to the list, while
     * sending and receiving append to it.
     */
    private List<ChatMsgEntity> data = new ArrayList<ChatMsgEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        dbHelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        userID = myApp.getMySharedPreference().getUserID();
        targetID = getIntent().getIntExtra("TargetID", 0);
        // A missing TargetID or TargetType becomes 0.
        targetType = getIntent().getIntExtra("TargetType", 0);

        ImageButton btn_back = (ImageButton) this.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.id_action_bar_title);
        title.setText(getIntent().getStringExtra("Title"));

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.id_chat_swipe_ly);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) this.findViewById(R.id.id_chat_listview);
        et_msg = (ChatEditText) this.findViewById(R.id.id_chat_et_msg);
        Button btn_send = (Button) this.findViewById(R.id.id_chat_btn_send);
        btn_send.setOnClickListener(this);

        adapter = new ChatMsgViewAdapter(this, data);
        listView.setAdapter(adapter);
        loadHistory();
        // Selecting the last row scrolls to the newest message after the first page loads.
        listView.setSelection(data.size() - 1);

        // Registration comes after the list and adapter exist, so an event can never reach an
        // uninitialized list. onDestroy unregisters.
        myApp.getUiEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 正在和此人聊天: 收到他的消息不再弹通知
        myApp.setCurrent_Chat_TargetID(targetID);
        myApp.setCurrent_Chat_TargetType(targetType);
        // Opening the chat marks this conversation as read.
        dbHelper.clear_HaveNew(userID, targetID, targetType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting to 0 once the screen leaves the front means this target no longer counts as
        // the open chat.
        myApp.setCurrent_Chat_TargetID(0);
        myApp.setCurrent_Chat_TargetType(0);
    }

    @Override
    protected void onDestroy() {
        myApp.getUiEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * 从数据库读出更早的 20 条, 加在列表前面; 已全部读出时不再读.
     */
    private void loadHistory() {
        // Loading stops when every stored row is in the list. For example, with 45 rows and 40
        // loaded, one more call reads from offset 40, and after that calls return at once.
        if (data.size() >= dbHelper.getChat_History_Count(userID, targetID, targetType)) {
            return;
        }
        List<ChatMsgEntity> older = new ArrayList<ChatMsgEntity>();
        // data.size() is the offset, so each call reads the page after the rows already shown.
        // addAll(0, …) keeps the page's own order.
        for (Chat_HistoryEntity item : dbHelper.getChat_HistoryList(userID, targetID, targetType, data.size())) {
            older.add(toChatMsg(item));
        }
        data.addAll(0, older);
        adapter.notifyDataSetChanged();
    }

    private ChatMsgEntity toChatMsg(Chat_HistoryEntity item) {
        ChatMsgEntity msg = new ChatMsgEntity();
        msg.setRowID(item.getID());
        msg.setChat_Msg_InOrOut(item.getInOut());
        msg.setChat_Msg_Type(item.getMSG_Type());
        msg.setContent(item.getMSG());
        msg.setsDate(item.getSDate());
        msg.setTarget_ID(item.getTarget_User_ID());
        msg.setTarget_Type(item.getTargetType());
        return msg;
    }

    /**
     * addChat_History does not return the new row's ID, and "删除" needs it: the row is read back from the
     * newest page (the last one with the same message ID, direction and text).
     */
    private ChatMsgEntity toStoredChatMsg(Chat_HistoryEntity item) {
        // Offset 0 is the newest page, searched from its end, so the most recent matching row
        // wins. If nothing matches, the item keeps whatever ID it already had.
        List<Chat_HistoryEntity> rows = dbHelper.getChat_HistoryList(userID, targetID, targetType, 0);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Chat_HistoryEntity row = rows.get(i);
            if (row.getMsg_ID() == item.getMsg_ID() && row.getInOut() == item.getInOut()
                    && String.valueOf(row.getMSG()).equals(String.valueOf(item.getMSG()))) {
                item.setID(row.getID());
                break;
            }
        }
        return toChatMsg(item);
    }

    @Override
    public void onRefresh() {
        int before = data.size();
        loadHistory();
        // This keeps the row that was at the top in place. From 20 rows, loading 20 more makes 40,
        // and selecting 40 − 20 = 20 shows that old first row.
        listView.setSelection(data.size() - before);
        // The spinner stops even when nothing more was loaded.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_chat_btn_send) {
            send();
        } else {
            finish();
        }
    }

    private void send() {
        String content = et_msg.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if ("".equals(content)) {
            return;
        }
        // The message is sent before it is stored, so the send happens whatever the database
        // writes do.
        MyServerHandler.getInstance(myApp.getApplicationContext()).send_IM_Submit(userID, targetID, content);

        Chat_HistoryEntity history = new Chat_HistoryEntity();
        history.setOwn_User_ID(userID);
        history.setTarget_User_ID(targetID);
        history.setTargetType(targetType);
        history.setMSG_Type(ChatMsgViewAdapter.MSG_TYPE_TEXT);
        history.setInOut(ChatMsgViewAdapter.MSG_ITEMS_OUT);
        history.setMSG(content);
        // Both a text time and epoch milliseconds are stored. The chat-list entry reuses the same
        // two values.
        history.setSDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        history.setsDate2(System.currentTimeMillis());
        dbHelper.addChat_History(history);

        Chat_ListEntity chatList = new Chat_ListEntity();
        chatList.setOwn_User_ID(userID);
        chatList.setTarget_User_ID(targetID);
        chatList.setTargetType(targetType);
        // Own messages never flag the conversation as having new messages.
        chatList.setHaveNew(0);
        chatList.setPreviewMSG(content);
        chatList.setLastDateTime(history.getSDate());
        chatList.setsDate2(history.getsDate2());
        // If a chat-list row exists for this user, target and type, it is updated. Otherwise a new
        // row is added.
        if (dbHelper.CheckChat_List(userID, targetID, targetType) > 0) {
            dbHelper.updateChat_List(chatList);
        } else {
            dbHelper.addChat_List(chatList);
        }

        // This must run after addChat_History, so the saved row can be found and its ID copied.
        data.add(toStoredChatMsg(history));
        adapter.notifyDataSetChanged();
        listView.setSelection(data.size() - 1);
        et_msg.setText("");
    }

    public void onEventMainThread(MyServerEvent event) {
        // The cast relies on event 8 always carrying a Chat_HistoryEntity.
        if (event instanceof ServerEvent && event.getWhat() == 8) {
            Chat_HistoryEntity item = (Chat_HistoryEntity) ((ServerEvent) event).getObj();
            // Messages for other conversations are ignored here.
            if (item.getTarget_User_ID() == targetID && item.getTargetType() == targetType) {
                data.add(toStoredChatMsg(item));
                adapter.notifyDataSetChanged();
                listView.setSelection(data.size() - 1);
                // The incoming message is already on screen, so the new-message flag is cleared
                // again.
                dbHelper.clear_HaveNew(userID, targetID, targetType);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }
}
