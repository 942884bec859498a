/*
 * Lists the homework for one course, chosen by the CourseID extra, and keeps the list in step with
 * the database and with live server events. initData loads the first batch with offset 0 and
 * scrolls to the end. Each swipe-to-refresh calls loadHistoryMsg, which loads older records
 * starting at an offset equal to the rows already shown and puts them at the head of the list. The
 * homeworks list is the one in-memory copy shared by the adapter, the delete dialog, the refresh
 * path and the event handler; each of them changes it and then notifies the adapter. The UI event
 * bus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseWhiteBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.HomeworkDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单科目作业的作业显示
 * 
 */
public class HomeworkDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener {

	private MyApp myApp;

	private SwipeRefreshLayout mRefresh;
	private ListView mListView;
	private HomeworkDetailForListAdapter mAdapter;

	private WoXiaoDbHelper db;

	private TextView txt_actionbar_title;
	private ImageButton btn_back;
	private ImageButton btn_right;

	private List<HomeWorkEntity> homeworks;
	private int courseID;

	/**
	 * These are message codes for mHandler. REFRESH_NOTDATA_COMPLETE also disables swipe refresh,
	 * so once every record is shown the gesture stays off for the rest of this activity's life.
	 */
	private final int REFRESH_COMPLETE = 0X100;
	private final int REFRESH_NOTDATA_COMPLETE = 0X101;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mRefresh.setRefreshing(false);
				break;
			case REFRESH_NOTDATA_COMPLETE:
				DialogUitls.showToast(HomeworkDetailForList.this, "没有更多的" + txt_actionbar_title.getText().toString() + "了.");
				mRefresh.setRefreshing(false);
				mRefresh.setEnabled(false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = MyApp.getInstance();
		myApp.getUiEventBus().register(this);

		db = WoXiaoDbHelper.getInstance(this);

		initView();
		initData();
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	myApp.getUiEventBus().unregister(this);
    }

	private void initView() {

		View include = findViewById(R.id.id_homework_detailforlist_include);
		btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (ImageButton) include.findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);
		txt_actionbar_title = (TextView) include.findViewById(R.id.id_action_bar_title);

		mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_homework_detailforlist_swiperefreshlayout);
		mRefresh.setOnRefreshListener(this);
		
		mListView = (ListView) findViewById(R.id.id_homework_detailforlist_listview);

		//长按事件，删除
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The entity is read from the adapter at the pressed position and captured as
				// final, so both dialog callbacks act on the same record. Returning true consumes
				// the long press, so it does not also fire an item click.
				final HomeWorkEntity entity = (HomeWorkEntity) parent.getAdapter().getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetailForList.this);
				builder.setItems(new String[] { "复制", "删除" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://复制
							ToolUtils.copy(entity.getContent(), HomeworkDetailForList.this);
							DialogUitls.showToast(HomeworkDetailForList.this, "已复制到粘贴板");
							break;
						case 1://删除
							AlertDialog.Builder b = new AlertDialog.Builder(HomeworkDetailForList.this);
							b.setMessage("是否要删除该条信息内容？");
							b.setPositiveButton("删除", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									// The row is deleted from the database first and then from the
									// shared list before the adapter refresh. The remaining count
									// for this user and course then decides whether the chat-list
									// entry of type 3 is removed as well; for example, deleting
									// the last homework gives a count of 0 and removes it.
									db.deleteHomeWork(entity.getID());
									homeworks.remove(entity);
									mAdapter.notifyDataSetChanged();
									int HomeWork_Count = db.getHomeWork_Count(myApp.getMySharedPreference().getUserID(), courseID);
									if (HomeWork_Count <= 0) {
										// 删除 Chat_List 该作业记录
										db.deleteChat_List(myApp.getMySharedPreference().getUserID(), courseID, 3);
									}
								}
							});
							b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int which) {
									dlg.cancel();
								}
							});
							b.show();
							break;
						}

					}
				});
				builder.show();
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second click within 800 ms of the previous one opens the full content in
				// popDialog2. Because mListViewOnClick starts at 0, a first click never qualifies.
				// The timestamp is refreshed on every click, so three quick clicks open the popup
				// twice.
				if (System.currentTimeMillis() - mListViewOnClick < 800) {// 双击
					HomeWorkEntity entity = (HomeWorkEntity) parent.getAdapter().getItem(position);
					DialogUitls.popDialog2(HomeworkDetailForList.this, entity.getContent());
				}
				mListViewOnClick = System.currentTimeMillis();

			}
		});
	}

	private long mListViewOnClick = 0; // 上次点击时间

	private void initData() {
		Intent intent = getIntent();
		txt_actionbar_title.setText(intent.getStringExtra("Title")+"作业");
		// CourseID defaults to 0 when the extra is missing; it filters both the database queries
		// and the incoming homework events.
		courseID = intent.getIntExtra("CourseID", 0);

		homeworks = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(), courseID, 0);
		if (homeworks.size() > 0) {
			mAdapter = new HomeworkDetailForListAdapter(this, homeworks);
			mListView.setAdapter(mAdapter);
			// Selecting the position equal to the item count scrolls to the end of the list.
			// mAdapter stays null when nothing is loaded, and the refresh and event paths check
			// for that.
			mListView.setSelection(mAdapter.getCount());
			// 清除未读消息
			cleraHaveNew();
		}
	}

	private void loadHistoryMsg() {
		// 第一坐标
		View firstVisibleItemView = mListView.getChildAt(0);
		// The top offset of the first visible row is kept so that setSelectionFromTop can
		// reposition the list after rows are prepended.
		int offset = firstVisibleItemView == null ? 0 : firstVisibleItemView.getTop();// 当前第一个可见的Item的顶部相对于ListView顶部的位置

		// 检测是否有数据没有读取出
		int HomeWork_Count = db.getHomeWork_Count(myApp.getMySharedPreference().getUserID(), courseID);
		// If the database holds no more rows than the list shows, for example 20 stored and 20
		// displayed, refresh ends with the no-more-data message instead of querying.
		if (HomeWork_Count - mListView.getCount() <= 0) {
			mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
			return;
		}
		List<HomeWorkEntity> olderHomeworks = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(), courseID, mListView.getCount());
		// Reversing the loaded rows and then inserting each one at index 0 keeps them in query
		// order at the head: [a, b, c] reversed is [c, b, a], and inserting c, then b, then a at
		// the front gives [a, b, c, ...].
		Collections.reverse(olderHomeworks);

		// 把先消息插入到listView头部
		if (homeworks == null) {
			homeworks = new ArrayList<HomeWorkEntity>();
		}
		for (int i = 0; i < olderHomeworks.size(); i++) {
			homeworks.add(0, olderHomeworks.get(i));
		}

		if (mAdapter == null) {
			mAdapter = new HomeworkDetailForListAdapter(this, homeworks);
			mListView.setAdapter(mAdapter);
		}
		mHandler.sendEmptyMessage(REFRESH_COMPLETE);
		mAdapter.notifyDataSetChanged();

		// 计算Item个数
		int selection = 10 > olderHomeworks.size() ? olderHomeworks.size() - 1 : 9;
		// 设置新的 位置
		mListView.setSelectionFromTop(selection, offset);

	}

	@Override
	public void onRefresh() {
		loadHistoryMsg();
	}

	/**
	 * 清空该Chat的未读记录
	 */
	private void cleraHaveNew() {
		db.clear_HaveNew(myApp.getMySharedPreference().getUserID(), courseID, 3);
	}

	public void onEventMainThread(final MyServerEvent event) {
		if (event instanceof ServerEvent) {
			ServerEvent e = (ServerEvent) event;
			LogUtil.d("MainAcitivity", "onEventMainThread:" + e.getWhat());
			
			//只指定关心的问题，分发了服务端不在指定的参数
			switch(e.getWhat()){
			
				//服务端被顶号
				case 2:
					Intent intent = new Intent(this,LoginActivity.class);
					// Starting LoginActivity in a new task and clearing the existing one means
					// back navigation cannot return to this list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					break;
					
				case 3:
					final HomeWorkEntity entity =  (HomeWorkEntity) e.getObj();
					// Only events for the course shown here are appended. The list and adapter are
					// created on demand if initData found no homework, and the view then scrolls
					// to the new last row.
					if (courseID == entity.getCourseID()) {
						if (homeworks == null) {
							homeworks = new ArrayList<HomeWorkEntity>();
						}
						homeworks.add(entity);
						if (mAdapter == null) {
							mAdapter = new HomeworkDetailForListAdapter(this, homeworks);
							mListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
						// 清除未读消息
						cleraHaveNew();
					}	
					break;
			}
		}
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_homework_detailforlist;
	}
}
