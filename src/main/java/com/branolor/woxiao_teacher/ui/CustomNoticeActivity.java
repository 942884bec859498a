/*
 * Lists the stored notices of one custom type for the logged-in user, with the newest at the
 * bottom, and grows the list in both directions. onCreate reads the type and its display name from
 * the intent, builds the views and shows the first page from WoXiaoDbHelper. A pull on the
 * SwipeRefreshLayout calls loadHistoryMsg, which puts the next older page in front. Event 12 from
 * the UI event bus appends a newly received notice at the end. All three paths share the notices
 * list and mAdapter, either of which may start out null or empty, so each path creates the adapter
 * on first use; mHandler reports when a refresh is done.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseWhiteBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CustomNoticeDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Custom_NoticeEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomNoticeActivity extends BaseWhiteBarActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private MyApp myApp;
	private TextView txt_actionbar_title;
	private ImageButton btn_back, btn_right;
	private ListView mListView;
	private SwipeRefreshLayout mRefresh;
	private CustomNoticeDetailForListAdapter mAdapter;
	private List<Custom_NoticeEntity> notices;
	private WoXiaoDbHelper db;
	private String customType;
	private String customTypeName;

	/**
	 * Message codes for mHandler: the first only stops the spinner, the second also reports that
	 * no older notices remain.
	 */
	private final int REFRESH_COMPLETE = 0X100;
	private final int REFRESH_NOTDATA_COMPLETE = 0X101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplicationContext();
		myApp.getUiEventBus().register(this);
		db = WoXiaoDbHelper.getInstance(this);
		Intent in = getIntent();
		customType = in.getStringExtra("CUSTOM_TYPE");
		customTypeName = in.getStringExtra("CUSTOM_TYPENAME");
		// initView must run first, since initData writes to the title and list views it looks up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	private void initView() {
		View v = findViewById(R.id.id_message_detailforlist_include);
		btn_back = (ImageButton) v.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (ImageButton) v.findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);
		txt_actionbar_title = (TextView) v.findViewById(R.id.id_action_bar_title);
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_message_detailforlist_swiperefreshlayout);
		mRefresh.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.id_message_detailforlist_listview);
	}

	private void initData() {
		// An empty or absent type name falls back to the default title, which the no-more-data
		// toast also reuses.
		txt_actionbar_title.setText(TextUtils.isEmpty(customTypeName) ? "通知" : customTypeName);
		// Offset 0 fetches the newest page; when it is empty no adapter is set, and the later
		// paths create one.
		notices = db.getCustomNotices(myApp.getMySharedPreference().getUserID(), customType, 0);
		if (notices.size() > 0) {
			mAdapter = new CustomNoticeDetailForListAdapter(CustomNoticeActivity.this, notices);
			mListView.setAdapter(mAdapter);
			// Selecting the count scrolls to the bottom, where the newest row sits.
			mListView.setSelection(mAdapter.getCount());
			cleraHaveNew();
		}
	}

	private void loadHistoryMsg() {
		// Pixel offset of the first visible row, kept so the view does not jump after rows are
		// inserted in front; 0 when the list has no children.
		View v = mListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Stored total for this type minus rows already shown; for example 25 stored and 20 shown
		// leaves 5 to load, while 0 or less ends paging.
		int count = db.checkCustomNotice(myApp.getMySharedPreference().getUserID(), customType) - mListView.getCount();
		if (count <= 0) {
			mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
			return;
		}
		// The shown row count doubles as the offset of the next older page.
		List<Custom_NoticeEntity> others = db.getCustomNotices(myApp.getMySharedPreference().getUserID(),
				customType, mListView.getCount());
		// Reversing and then inserting each row at index 0 puts the page back in its returned
		// order, ahead of the existing rows: [a,b,c] becomes [c,b,a], and the inserts then build
		// a,b,c.
		Collections.reverse(others);
		if (notices == null)
			notices = new ArrayList<Custom_NoticeEntity>();
		for (int i = 0; i < others.size(); i++) {
			notices.add(0, others.get(i));
		}
		if (mAdapter == null) {
			mAdapter = new CustomNoticeDetailForListAdapter(
					CustomNoticeActivity.this, notices);
			mListView.setAdapter(mAdapter);
		}
		mHandler.sendEmptyMessage(REFRESH_COMPLETE);
		mAdapter.notifyDataSetChanged();
		// The last inserted row, capped at 9, takes the old first row's place. For example, 4
		// inserted rows give position 3.
		int position = 10 > others.size() ? others.size() - 1 : 9;
		mListView.setSelectionFromTop(position, top);
	}

	@Override
	public void onRefresh() {
		loadHistoryMsg();
	}

	public void onEventMainThread(MyServerEvent event) {
		if (event instanceof ServerEvent) {
			ServerEvent e = (ServerEvent) event;
			LogUtil.d("MainAcitivity", "onEventMainThread:" + e.getWhat());
			switch (e.getWhat()) {
			// Case 12 carries the received Notice_TeacherRecvFromSchool, already stored. Its row is
			// read back from this type's newest page (so other types are skipped), appended as the
			// newest row, and the list scrolls to it.
			case 12:
				long msgID = ((Notice_TeacherRecvFromSchool) e.getObj()).getMSG_ID();
				Custom_NoticeEntity notice = null;
				for (Custom_NoticeEntity c : db.getCustomNotices(myApp.getMySharedPreference().getUserID(), customType, 0))
					if (c.getMsg_ID() == msgID)
						notice = c;
				if (notice == null)
					break;
				if (notices == null)
					notices = new ArrayList<Custom_NoticeEntity>();
				notices.add(notice);
				if (mAdapter == null) {
					mAdapter = new CustomNoticeDetailForListAdapter(this,
							notices);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				cleraHaveNew();
				break;
			case 2:
				// Event 2 clears the whole task and opens LoginActivity in a new one, then closes
				// this screen.
				startActivity(new Intent(this, LoginActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
				break;
			}
		}
	}

	private void cleraHaveNew() {
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mRefresh.setRefreshing(false);
				break;
			case REFRESH_NOTDATA_COMPLETE:
				// Disabling the layout stops further pulls once the database has nothing older.
				DialogUitls.showToast(CustomNoticeActivity.this, "没有更多的"
						+ txt_actionbar_title.getText().toString() + "了.");
				mRefresh.setRefreshing(false);
				mRefresh.setEnabled(false);
				break;
			}
		}

	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_custom_notice;
	}
}
