/*
 * Lists the messages the teacher has sent, with their status reports. On start it shows the cached
 * reply for this user under module 4 from the database, then asks the server for the newest page.
 * That reply replaces the cache, and initData parses it into a new list and a new adapter.
 * Scrolling to the end asks for older items, using the number already loaded as the offset, and
 * appends them to the same list the adapter holds. A history reply of "null" stops further
 * loading. Tapping an item that has members opens its report as a web page.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.StatusReportAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class StatusReportActivity extends BaseActivity {
    private List<Message_BodyEntity> messages = new ArrayList<>();
    private ImageButton btn_back;
    private TextView title;
    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private Gson gson;
    private LoadMoreListView mListView;
    private StatusReportAdapter mAdapter;
    /**
     * The two message codes tell mHandler whether a reply is the newest page or an older page.
     */
    private final int REFRESH_NOWLOAD = 1;
    private final int REFRESH_HISTORYLOAD = 2;
    /**
     * Builds the request address with the stored session key; loadHistroyData appends an Offset
     * parameter to it.
     */
    private String getUrl()
    {
        return "https://webapi.school.example/webapp/webapi/GetJSON?CommandID="
                + 24
                + "&UserType=" + 1 + "&Session_Key="
                + myApp.getMySharedPreference().getSessionKey();
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_status_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=MyApp.getInstance();
        httpHandler=new MyHttpHandler(myApp);
        // Gson parses date fields in the reply with this pattern; a date in another form makes
        // parsing throw.
        gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
        // initView must run before initData, because initData sets the adapter on mListView.
        initView();
        initData();
        // The cached list is shown first, and this request then replaces it when the server
        // answers.
        refresh();
    }
    private void refresh(){
        httpHandler.getHttpJson(getUrl(),mHandler,REFRESH_NOWLOAD);
    }
    private void loadHistroyData(int offset){
        // The offset is the number of items already loaded: with 10 items shown, "&Offset=10" is
        // appended.
        String urlCode = getUrl() + "&Offset=" + offset;
        httpHandler.getHttpJson(urlCode, mHandler, REFRESH_HISTORYLOAD);
    }
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_NOWLOAD:
                    // A reply of "null" in any case leaves the cache and the list as they are.
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
                        LogUtil.e("JSON", msg.getData().getString("JSON"));
                        WoXiaoDbHelper.getInstance(myApp.getApplicationContext())
                                .setCustomModuleJson(myApp.getMySharedPreference().getUserID(), 4, msg.getData().getString("JSON"));
                        initData();
                    }
                    break;
                case REFRESH_HISTORYLOAD:
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
                        LogUtil.e("JSON", msg.getData().getString("JSON"));
                        try {
                            List<Message_BodyEntity> olderMessages = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<Message_BodyEntity>>() {
                            }.getType());
                            // Appends to the same list object the adapter holds, so
                            // notifyDataSetChanged is enough to show the new rows.
                            messages.addAll(olderMessages);
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // An error text (not JSON) or an empty reply (Gson gives null) adds
                            // nothing; the next scroll to the end asks again.
                            DialogUitls.showToast(StatusReportActivity.this, "加载失败");
                        }
                        // Ends the loading state after both a parsed page and a failed one, so the
                        // list can ask again.
                        mListView.stopLoading();
                    } else {
                        DialogUitls.showToast(StatusReportActivity.this, "没有数据了！");
                        // Turning load-more off stops onLoadMore from firing again while this
                        // screen stays open.
                        mListView.setLoadMoreEnable(false);//加载历史记录完成
                    }
                    break;
            }
        }
    };
    private void initView(){
        View v = findViewById(R.id.id_status_report_include);
        btn_back=(ImageButton) v.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title=(TextView) v.findViewById(R.id.id_action_bar_title);
        title.setText("已发送");
        mListView=(LoadMoreListView)findViewById(R.id.id_status_report_listview);
        // Shows the hint when the list has no rows, including when no adapter has been set.
        ToolUtils.setEmptyViewHint(StatusReportActivity.this,mListView,"暂无数据");
        mListView.setFooterView(R.layout.refreshlayout_footer);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Message_BodyEntity entity=(Message_BodyEntity) adapterView.getAdapter().getItem(position);
                // Only messages with more than zero members open a report; other taps do nothing.
                if(entity.getMembers()>0){
                    Intent intent=new Intent(StatusReportActivity.this,WebAppActivity.class);
                    intent.putExtra("TITLE","状态报告");
                    // The detail page address is built from the session key and the message's
                    // batch number.
                    intent.putExtra("OPEN_URL","https://webapi.school.example/webapp/app/message_report/detail2/" + myApp.getMySharedPreference().getSessionKey() + "/" + entity.getBatchNO());
                    startActivity(intent);
                }
            }
        });
        mListView.setLoadMoreListViewListener(new LoadMoreListView.ILoadMoreListViewListener() {
            @Override
            public void onLoadMore() {
                // The adapter count is the number of messages shown, so each page starts right
                // after the last row.
                loadHistroyData(mAdapter.getCount());
            }
        });
        // Clears the "have new" mark for module 4 when the screen opens; the user ID is passed for
        // both ID arguments.
        cleraHaveNew();
    }
    private void cleraHaveNew()
    {
        WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(myApp);
        db.clear_HaveNew(myApp.getMySharedPreference().getUserID(),myApp.getMySharedPreference().getUserID(),4);
    }
    private void initData(){
        try {
            String json=WoXiaoDbHelper.getInstance(myApp)
                    .getCustomModuleJson(myApp.getMySharedPreference().getUserID(), 4);
            // An empty string means there is no cache, and messages stays the empty list it was
            // created with.
            if(!"".equals(json)){
                messages=gson.fromJson(json,new TypeToken<List<Message_BodyEntity>>(){}.getType());
            }
            if(messages.size()>0){
                // A first page with fewer than 10 items is taken as complete: with 7 cached items,
                // load-more is turned off.
                if (messages.size() < 10) {
                    mListView.setLoadMoreEnable(false);
                }
                mAdapter=new StatusReportAdapter(this,messages);
                mListView.setAdapter(mAdapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
