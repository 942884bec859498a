/*
 * Lists the followed 资讯号 from the local database and keeps the list current. The list is rebuilt
 * on every onResume. It is also rebuilt whenever the UI event bus delivers a ServerEvent with what
 * 11, since the activity is registered from onCreate to onDestroy.
 */
package com.branolor.woxiao_teacher.ui.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SubscriptionsAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;

/**
 * 资讯号列表: 关注的资讯号及其最新内容, 点击进入 SubscriptionsMessagesActivity.
 */
public class SubscriptionsActivity extends BaseActivity
{
    private MyApp myApp;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.id_action_bar_title);
        title.setText("资讯号");
        listView = (ListView) this.findViewById(R.id.id_subscriptions_listview);
        // This registration is paired with the unregister in onDestroy; without it, the bus would
        // keep calling a finished activity.
        myApp.getUiEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was on top.
        initData();
    }

    @Override
    protected void onDestroy() {
        myApp.getUiEventBus().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        int uid = myApp.getMySharedPreference().getUserID();
        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        // clear_HaveNew runs before the list is read, with the user ID in both ID slots and 5.
        dbHelper.clear_HaveNew(uid, uid, 5);
        // Each reload sets a fresh adapter over a new list, which resets the list's scroll
        // position.
        listView.setAdapter(new SubscriptionsAdapter(this, dbHelper.getSubscriptionNewPackageList(uid, 1)));
    }

    public void onEventMainThread(MyServerEvent event) {
        // Other events, and other what values, are ignored.
        if (event instanceof ServerEvent && event.getWhat() == 11) {
            initData();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions;
    }
}
