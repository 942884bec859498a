/*
 * Shows the signed-in teacher's groups in a pull-to-refresh list and lets the user add, rename or
 * delete a group, or open one to see its members. `updateData` requests the list and sends the
 * reply to `handler`; the handler turns it into `groups` and rebuilds the adapter. Each change
 * (delete, add, rename) is sent with its own request code. When the reply is "0", the handler
 * calls `updateData` again, so the list always comes back from the server rather than being edited
 * in place. The handler switches on `msg.what` values 1 to 4, the same numbers passed as the last
 * argument of each request.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyGroupAdapter;
import com.branolor.woxiao_teacher.entity.GroupEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends BaseActivity implements  View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    TextView title;
    ImageButton btn_back;
    RelativeLayout btn_add;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView mListView;

    /**
     * Starts empty. After each successful load it is replaced by a new list parsed by Gson, not
     * filled in place.
     */
    List<GroupEntity> groups = new ArrayList<>();
    MyGroupAdapter mAdapter;
    MyHttpHandler httpHandler;
    MyApp myApp;
    Gson gson;

    /**
     * `initView` must run here, before `onResume` calls `updateData`, because `updateData` uses
     * `mSwipeRefreshLayout` and `handler` uses `mListView`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        httpHandler = new MyHttpHandler(myApp);
        gson = new Gson();
        initView();
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_group;
    }

    /**
     * Reloads every time the screen becomes visible, so changes made on the member screen show up
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * `groups` points to a new list after each parse, so a new adapter is built around it instead
     * of reusing the earlier one.
     */
    private void initData() {
        mAdapter = new MyGroupAdapter(this, groups);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Turns the refresh spinner on here; reply case 1 turns it off. The session key from shared
     * preferences goes into the URL.
     */
    private void updateData() {
        mSwipeRefreshLayout.setRefreshing(true);
        String url = MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey());
        httpHandler.getHttpJson(url, handler, 1);
    }

    private void initView() {
        // The title and back button sit inside the included action-bar view, so they are found
        // through that view and not through the activity.
        View view = findViewById(R.id.id_mygroup_member_include);
        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        title.setText("我的分组");
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_add = (RelativeLayout) findViewById(R.id.id_mygroup_member_btn_add);
        btn_add.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_mygroup_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.id_mygroup_listview);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The group is read from the adapter at the pressed position, so it matches what
                // is shown even if `groups` has been replaced.
                final GroupEntity entity = (GroupEntity) parent.getAdapter().getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(MyGroupActivity.this);
                dialog.setTitle(entity.getGroupName());
                // Choice 0 renames, prefilled with the current name. Any other choice goes to the
                // delete confirmation.
                dialog.setItems(new String[]{"修改分组名称", "删除分组"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            setGroup(2, entity.getGroupID(), entity.getGroupName());
                        } else {
                            delGroup(entity.getGroupID());
                        }
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item-click listener below does
                // not also open the member screen.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupEntity entity = (GroupEntity) parent.getAdapter().getItem(position);
                // Passes the trimmed group name as the screen title, the group id, and the default
                // group type.
                Intent intent = new Intent(MyGroupActivity.this, MyGroupMemberActivity.class);
                intent.putExtra("TITLE", entity.getGroupName().trim());
                intent.putExtra("GROUPID", entity.getGroupID());
                intent.putExtra("GTYPE",MyGroupMemberActivity.MYGROUPMEMBER_GTYPE_DEFAULT);
                startActivity(intent);
            }
        });
        // Gives the list an empty-state hint for when it has no items or its adapter is removed.
        ToolUtils.setEmptyViewHint(this, mListView, "您还未设置分组哦。");
    }

    /**
     * Asks for confirmation first. Only "确定" sends the request, with `OType=3` and the group id in
     * the query, under request code 2.
     */
    private void delGroup(final int groupID) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("是否要删除?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String url = MyHttpHandler.getJSONUrl(21, myApp.getMySharedPreference().getSessionKey()) + "&OType=3&GroupID=" + groupID;
                httpHandler.getHttpJson(url, handler, 2);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One dialog serves both add (`oType` 1, id 0, empty name) and rename (`oType` 2). For a
     * rename of "Class A", the field is prefilled and `setSelection(7)` puts the cursor after the
     * last character.
     */
    private void setGroup(final int oType, final int groupID, String groupName) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_alertdialog_edittext, null);
        final EditText et = (EditText) view.findViewById(R.id.id_view_alertdialog_et);
        et.setHint("请输入分组名称");
        et.setText(groupName);
        et.setSelection(groupName.length());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (oType == 2) {
            dialog.setTitle("修改分组名称");
        } else if (oType == 1) {
            dialog.setTitle("添加分组");
        }
        dialog.setView(view);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A name that is blank after trimming is refused with a toast. The dialog still
                // closes, because AlertDialog buttons dismiss it, so the user has to reopen it.
                if (!"".equals(et.getText().toString().trim())) {
                    if (oType == 1) {
                        String url = MyHttpHandler.getJSONUrl(21, myApp.getMySharedPreference().getSessionKey()) +
                                "&OType=1";
                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("GName", et.getText().toString().trim()),
                        };
                        // Adding sends only the trimmed name as form field `GName`, with no group
                        // id, under request code 3.
                        httpHandler.postHttp(url, params, handler, 3);
                    } else if (oType == 2) {
                        String url = MyHttpHandler.getJSONUrl(21, myApp.getMySharedPreference().getSessionKey()) +
                                "&OType=2&GroupID=" + groupID;
                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("GName", et.getText().toString().trim()),
                        };
                        // Renaming adds `GroupID` to the query and posts the new name under
                        // request code 4.
                        httpHandler.postHttp(url, params, handler, 4);
                    }

                } else {
                    DialogUitls.showToast(MyGroupActivity.this, "分组名称不能空");
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. The add button opens the name dialog in add mode.
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_mygroup_member_btn_add:
                setGroup(1, 0, "");
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so `handleMessage` runs on the
     * UI looper, where views can be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //获取列表数据
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The list reply is under key "JSON". A literal "null", in any letter case,
                    // means no groups, so the list and adapter are cleared and the empty hint
                    // shows.
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
                        groups = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<GroupEntity>>() {
                        }.getType());
                        initData();
                    } else {
                        groups.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                case 2: //删除分组
                    // A delete reply of exactly "0" counts as success and triggers a reload. Any
                    // other text shows a failure toast.
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
                        if ("0".equals(msg.getData().getString("JSON"))) {
                            updateData();
                        } else {
                            DialogUitls.showToast(MyGroupActivity.this, "删除失败");
                        }
                    } else {
                        groups.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                case 3: //添加分组
                    // Add and rename replies are read from key "Result", not "JSON". As with
                    // delete, "0" means success and leads to a reload.
                    if (!"null".equals(msg.getData().getString("Result").toLowerCase())) {
                        if ("0".equals(msg.getData().getString("Result"))) {
                            updateData();
                        } else {
                            DialogUitls.showToast(MyGroupActivity.this, "添加失败");
                        }
                    } else {
                        groups.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                case 4://修改分组名称
                    // Same handling as add, differing only in the failure message.
                    if (!"null".equals(msg.getData().getString("Result").toLowerCase())) {
                        if ("0".equals(msg.getData().getString("Result"))) {
                            updateData();
                        } else {
                            DialogUitls.showToast(MyGroupActivity.this, "修改失败");
                        }
                    } else {
                        groups.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A pull-to-refresh gesture reloads the list through the same path as `onResume`.
     */
    @Override
    public void onRefresh() {
        updateData();
    }
}
