/*
 * Shows the current user's notices from the local database in a list, with the first page scrolled
 * to the bottom, and adds more rows by pull-to-refresh. initData loads the first page with offset
 * 0. Each refresh calls loadHistoryMsg, which asks the database for the rows after those already
 * shown and prepends them. It then posts a message to mHandler, which stops the spinner or, when
 * the database has nothing further, shows a toast and disables refreshing. Notices arriving on the
 * app's UI event bus are appended at the bottom. initData creates the adapter only when that first
 * page is non-empty, so the other two paths create it when it is still null.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseWhiteBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.NoticeDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 布告跟通知，只显示列表
 * 
 */
public class MessageDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListView mListView;
	private SwipeRefreshLayout mRefresh;
	private NoticeDetailForListAdapter mAdapter;
	private ImageButton btn_back, btn_right;
	private TextView txt_actionbar_title;
	private MyApp myApp;
	private WoXiaoDbHelper db;
	private List<NoticeEntity> notices;
	/**
	 * Message codes handled by mHandler: one only stops the refresh spinner, the other also
	 * reports that no more notices remain.
	 */
	private final int REFRESH_COMPLETE = 256;
	private final int REFRESH_NOTDATA_COMPLETE = 257;
	private long mListViewOnClick = 0;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_message_detailforlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		// Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
		// server events.
		myApp.getUiEventBus().register(this);
		db = WoXiaoDbHelper.getInstance(MessageDetailForList.this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	private void initView() {
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_message_detailforlist_swiperefreshlayout);
		mRefresh.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.id_message_detailforlist_listview);
		View titleView = findViewById(R.id.id_message_detailforlist_include);
		btn_back = (ImageButton) titleView.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (ImageButton) titleView
				.findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);
		txt_actionbar_title = (TextView) titleView
				.findViewById(R.id.id_action_bar_title);
	}

	private void initData() {
		txt_actionbar_title.setText("通知");
		notices = db.getNoticesList(myApp.getMySharedPreference().getUserID(),0);
		if (notices.size() > 0) {
			mAdapter = new NoticeDetailForListAdapter(MessageDetailForList.this, notices);
			mListView.setAdapter(mAdapter);
			// Selecting the position equal to the item count scrolls to the end of the list, so
			// the last rows of the page are visible first.
			mListView.setSelection(mAdapter.getCount());
		}
	}

	/**
	 * 下载更多数据
	 */
	private void loadHistoryMsg() {
		// 保存当前的位置
		View childView = mListView.getChildAt(0);
		// Pixel offset of the first visible row from the list's top, reapplied after the insertion
		// so the view does not jump; 0 when the list has no rows yet.
		int top = (childView == null ? 0 : childView.getTop());
		// 比较数据库中的通知总数与已显示的条数
		if (db.getNotice_Count(myApp.getMySharedPreference().getUserID()) - mListView.getCount() <= 0) {
			// 已经没有更多通知了
			mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
		} else {
			// The number of rows already shown is the offset into the database. For example, with
			// 25 stored notices and 10 displayed, the query skips 10, and the count check above
			// ensures some remain.
			List<NoticeEntity> olderNotices = db.getNoticesList(myApp.getMySharedPreference()
					.getUserID(),mListView.getCount());
			// Reversing and then inserting each item at index 0 keeps their original order at the
			// front. For example, [a,b,c] becomes [c,b,a], and the inserts give [a,b,c,...old].
			Collections.reverse(olderNotices);
			if (notices == null)
				notices = new ArrayList<NoticeEntity>();

			for (int i = 0; i < olderNotices.size(); i++) {
				notices.add(0, olderNotices.get(i));
			}
			if (mAdapter == null) {
				mAdapter = new NoticeDetailForListAdapter(this, notices);
				mListView.setAdapter(mAdapter);
			}
			// Posted rather than handled here; mHandler turns the spinner off when the main thread
			// processes the message.
			mHandler.sendEmptyMessage(REFRESH_COMPLETE);

			mAdapter.notifyDataSetChanged();

			int pos = 0;
			// Selection is the last inserted row, capped at 9. With 4 new notices pos is 3; with 10
			// it is 9.
			if (10 > olderNotices.size())
				pos = olderNotices.size() - 1;
			else
				pos = 9;

			// Places row pos, the last of the newly inserted rows, at the saved pixel offset, so
			// the view stays near the boundary between new and previously shown rows.
			mListView.setSelectionFromTop(pos, top);
		}
	}

	// 动态刷新列表
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mRefresh.setRefreshing(false);
				break;
			// Disabling the SwipeRefreshLayout blocks further pull gestures for the rest of this
			// activity's life, since nothing here re-enables it.
			case REFRESH_NOTDATA_COMPLETE:
				// The toast text reuses the action bar title set in initData.
				DialogUitls.showToast(MessageDetailForList.this,
						"没有更多的" + txt_actionbar_title.getText().toString() + "了.");
				mRefresh.setRefreshing(false);
				mRefresh.setEnabled(false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 收到一条消息随即把当前接受人设置成 1未读变成 0已读
	 */
	private void cleraHaveNew() {
		db.clear_HaveNew(myApp.getMySharedPreference().getUserID(), myApp
				.getMySharedPreference().getUserID(), 2);
	}

	@Override
	public void onRefresh() {
		loadHistoryMsg();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(MyServerEvent event) {
		// Only ServerEvent instances are acted on; other MyServerEvent types are ignored.
		if (event instanceof ServerEvent) {
			ServerEvent serverEvent = (ServerEvent) event;
			LogUtil.d("MainAcitivity",
					"onEventMainThread:" + serverEvent.getWhat());
			switch (serverEvent.getWhat()) {
			// Code 4 carries a new NoticeEntity, which is appended at the bottom and scrolled into
			// view.
			case 4:
				// 收到新通知
				NoticeEntity noticeEntity = (NoticeEntity) serverEvent.getObj();
				if (notices == null) {
					notices = new ArrayList<NoticeEntity>();
				}
				notices.add(noticeEntity);
				if (mAdapter == null) {
					mAdapter = new NoticeDetailForListAdapter(MessageDetailForList.this, notices);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);

				break;
			case 2:
				// 会话过期,返回登录
				Intent intent = new Intent(this,LoginActivity.class);
				// Clearing the task leaves the login screen as the only activity, so back cannot
				// return here after the session has expired.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				this.finish();
				break;
			default:
				break;
			}
		}
	}
}
