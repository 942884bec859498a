/*
 * Shows a group's members in a searchable, letter-indexed list and lets the user select several,
 * either to remove them from the group or, in add mode, to add them to it. The intent extras
 * TITLE, GROUPID and GTYPE set the mode. updateData sends a request whose reply comes back to the
 * handler as what 1, which replaces members and rebuilds the adapter through initData. Selection
 * lives in each entity's check flag, which the select-all box, long press, back handling and
 * submit click all share. Submit sends the checked IDs as what 2 (remove, then reload) or what 3
 * (add, then return RESULT_OK). The add button opens this same activity in add mode and reloads
 * when it reports success.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyGroupMemberAdapter;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员界面
 */
public class MyGroupMemberActivity extends BaseActivity implements View.OnClickListener {
	MyHttpHandler httpHandler;
	MyApp myApp;
	ImageButton btn_back;
	TextView title;
	CheckBox chkbox_all;
	Button btn_submit;

	MyGroupMemberAdapter mAdapter;
	/**
	 * Each successful load reassigns this field to a freshly parsed list rather than refilling it,
	 * and initData then builds a new adapter around that list.
	 */
	List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	Gson gson;

	ListView mListView;
	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * 0 为查看组成员，1为编辑组成员
	 */
	public static final int MYGROUPMEMBER_GTYPE_DEFAULT = 0;
	/**
	 * gType picks which request updateData sends, the submit label, and the OType sent on submit:
	 * 2 in default mode, 1 in add mode.
	 */
	public static final int MYGROUPMEMBER_GTYPE_ADD = 1;

	private String mTitle;
	private int groupID;
	private int gType;
	private ClearEditText mClearEditText;

	// 右侧的侧边栏以及显示拼音首字母的TextView
	private TextView mDialog;
	private SideBar mSideBar;
	RelativeLayout btn_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		httpHandler = new MyHttpHandler(myApp);
		gson = new Gson();

		View view = findViewById(R.id.id_mygroup_member_include);
		btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		chkbox_all = (CheckBox) view.findViewById(R.id.id_action_bar_right_chkbox);

		// Ticking sets the flag on every loaded member, including rows hidden by the current
		// search filter, so a filtered view can submit members that are not on screen.
		chkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for(int i=0;i<members.size();i++)
				{
					members.get(i).setIsCheck(isChecked);
				}
				// The adapter only exists after the first successful load.
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
		btn_submit = (Button) view.findViewById(R.id.id_action_bar_right_button);
		btn_submit.setOnClickListener(this);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_mygroup_member_swiperefreshlayout);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateData();
			}
		});

		mListView = (ListView) findViewById(R.id.id_mygroup_member_listview);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first long press does anything: it switches the list to multi-select,
				// checks the pressed row and reveals the select-all box and submit button. Later
				// long presses are consumed with no effect.
				if(!mAdapter.isMulti())
				{
					GroupMemberEntity member = (GroupMemberEntity)parent.getAdapter().getItem(position);
					// The adapter may be showing a filtered list, so the position is first turned
					// into the item and then located in members by indexOf rather than used
					// directly as an index.
					members.get(members.indexOf(member)).setIsCheck(true);
					//使多选
					mAdapter.setIsMulti(true);
					mAdapter.notifyDataSetChanged();
					btn_submit.setVisibility(View.VISIBLE);
					chkbox_all.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		btn_add = (RelativeLayout) findViewById(R.id.id_mygroup_member_btn_add);
		btn_add.setOnClickListener(this);

		mDialog = (TextView) findViewById(R.id.id_mygroup_member_index_dialog);
		mSideBar = (SideBar) findViewById(R.id.id_mygroup_member_sidrbar);
		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter (or nothing is loaded yet), so the list
				// is left where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.id_mygroup_member_tv_filter);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A missing GROUPID becomes 0, and a missing GTYPE falls back to default mode.
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("TITLE");
		groupID = intent.getIntExtra("GROUPID", 0);
		this.gType = intent.getIntExtra("GTYPE", MYGROUPMEMBER_GTYPE_DEFAULT);

		title.setText(mTitle);
		// Default mode opens as a plain view, with the selection controls hidden until a long
		// press. Add mode shows them at once and turns off pull-to-refresh.
		if(gType==MYGROUPMEMBER_GTYPE_DEFAULT)
		{
			btn_submit.setText("删除");
			btn_add.setVisibility(View.VISIBLE);
			chkbox_all.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			ToolUtils.setEmptyViewHint(this, mListView, "您还未添加成员哦。");
		}
		else if(gType==MYGROUPMEMBER_GTYPE_ADD)
		{
			btn_submit.setText("添加");
			btn_add.setVisibility(View.GONE);
			chkbox_all.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			ToolUtils.setEmptyViewHint(this, mListView, "没有新成员可添加了。");
			mSwipeRefreshLayout.setEnabled(false);
		}
		// Starts the first load; the refresh spinner set in updateData is stopped only by handler
		// case 1.
		updateData();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<GroupMemberEntity> filterDateList = new ArrayList<GroupMemberEntity>();

		// An empty filter hands the full members list itself to the adapter. Otherwise the filter
		// is matched against the upper-cased pinyin joined to the upper-cased name. For example,
		// "bc" becomes "BC" and matches a member whose pinyin is "abc".
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (GroupMemberEntity sortModel : members) {
				String name = sortModel.getMemberName_PinYin().toUpperCase()
						+ sortModel.getMemberName().toUpperCase();
				if (name.indexOf(filterStr.toUpperCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// Before the first load there is no adapter; initData applies the filter when it builds one.
		if (mAdapter != null)
			mAdapter.updateListView(filterDateList);
	}

	private void updateData() {
		this.mSwipeRefreshLayout.setRefreshing(true);
		if (gType == MYGROUPMEMBER_GTYPE_DEFAULT) {
			String url = MyHttpHandler.getJSONUrl(10, this.myApp
					.getMySharedPreference().getSessionKey());
			// Both modes append the same GroupID parameter and deliver the reply as what 1; only
			// the request code passed to getJSONUrl differs.
			url += "&GroupID=" + groupID;
			httpHandler.getHttpJson(url, handler, 1);

		} else if (gType == MYGROUPMEMBER_GTYPE_ADD) {
			String url = MyHttpHandler.getJSONUrl(23, this.myApp
					.getMySharedPreference().getSessionKey());
			url += "&GroupID=" + groupID;
			httpHandler.getHttpJson(url, handler, 1);
		}
	}

	@Override
	public void onBackPressed() {
		if (mAdapter == null) {
			super.onBackPressed();
			return;
		}
		// In default mode with multi-select on, back leaves selection mode and clears every check
		// instead of closing. Add mode is always multi-select, so there back simply closes.
		if (mAdapter.isMulti() && gType == MYGROUPMEMBER_GTYPE_DEFAULT) {
			mAdapter.setIsMulti(false);
			for(int i=0;i<members.size();i++)
			{
				members.get(i).setIsCheck(false);
			}
			mAdapter.notifyDataSetChanged();
			//隐藏全选及删除按钮
			chkbox_all.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void initData() {
		// With nothing loaded, the select-all box and submit button are hidden, so nothing can be
		// submitted.
		if(members.size()<=0)
		{
			chkbox_all.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
		}
		// A new adapter is created on every load. It starts in multi-select only in add mode, so a
		// reload after a removal also ends selection mode.
		mAdapter = new MyGroupMemberAdapter(this, members);
		if(gType == MYGROUPMEMBER_GTYPE_ADD)
			mAdapter.setIsMulti(true);
		mListView.setAdapter(mAdapter);
		// A reload keeps showing only the members that match the text in the search box.
		filterData(mClearEditText.getText().toString());
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		case R.id.id_action_bar_right_button:
			String ids = "";
			// Checked IDs are gathered from the full members list and joined with underscores. IDs
			// 5 and 9 give "5_9_", and the trailing underscore is cut below to leave "5_9".
			for(int i=0;i<members.size();i++)
			{
				if(members.get(i).isCheck())
				{
					ids=ids+members.get(i).getMemberID()+"_";
				}
			}
			// If nothing is checked, the user gets a toast and no request is sent.
			if(ids.length()<=0)
			{
				DialogUitls.showToast(this, "至少选择一个成员！");
				return;
			}
			ids = ids.substring(0,ids.length()-1);
			LoadingDialog.showLoadingDialog(this);
			if(gType == MYGROUPMEMBER_GTYPE_DEFAULT)
			{
				String url = MyHttpHandler.getJSONUrl(22, this.myApp
						.getMySharedPreference().getSessionKey());
				url+="&OType=2&GroupID="+groupID+"&TID="+ids;
				LogUtil.e("URL", url);
				httpHandler.getHttpJson(url, handler, 2);
			}
			else if(gType == MYGROUPMEMBER_GTYPE_ADD)
			{
				String url = MyHttpHandler.getJSONUrl(22, this.myApp
						.getMySharedPreference().getSessionKey());
				url+="&OType=1&GroupID="+groupID+"&TID="+ids;
				LogUtil.e("URL", url);
				httpHandler.getHttpJson(url, handler, 3);
			}
			break;
		case R.id.id_mygroup_member_btn_add:
			// Request code 1 is matched in onActivityResult, which reloads this list when the add
			// screen finishes with RESULT_OK.
			Intent intent = new Intent(this,MyGroupMemberActivity.class);
			intent.putExtra("TITLE", mTitle);
			intent.putExtra("GROUPID", groupID);
			intent.putExtra("GTYPE", MYGROUPMEMBER_GTYPE_ADD);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * msg.what tells the replies apart: 1 is a list load, 2 a removal and 3 an addition. The reply
	 * text is read from the JSON bundle entry.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mSwipeRefreshLayout.setRefreshing(false);
				// A reply of "null", in any letter case, means there are no members: the list is
				// cleared and the ListView loses its adapter, while mAdapter keeps its last value.
				if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
					members = gson.fromJson(msg.getData().getString("JSON"),
							new TypeToken<List<GroupMemberEntity>>() {
							}.getType());
					initData();
				} else {
					members.clear();
					mListView.setAdapter(null);
				}
				break;
			case 2:
				LoadingDialog.dismissLoadingDialog();
				if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
					// Only a reply of exactly "0" counts as a successful removal. The select-all
					// box is unticked and hidden, and the list is reloaded.
					if ("0".equals(msg.getData().getString("JSON"))) {
						chkbox_all.setChecked(false);
						chkbox_all.setVisibility(View.GONE);
						btn_submit.setVisibility(View.GONE);
						updateData();
					} else {
						DialogUitls.showToast(MyGroupMemberActivity.this,
								"删除失败");
					}
				} else {
					members.clear();
					mListView.setAdapter(null);
				}
				break;
			case 3:
				LoadingDialog.dismissLoadingDialog();
				if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
					if ("0".equals(msg.getData().getString("JSON"))) {
						// RESULT_OK makes the opening default-mode screen reload its members
						// through onActivityResult.
						setResult(RESULT_OK);
						finish();
					} else {
						DialogUitls.showToast(MyGroupMemberActivity.this,
								"添加失败");
					}
				} else {
					DialogUitls.showToast(MyGroupMemberActivity.this,
							"添加失败");
				}
				break;
			}
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_mygroup_member;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add screen, which was started with request code 1,
		// triggers a reload.
		if(resultCode==RESULT_OK && requestCode==1)
		{
			updateData();
		}
	}
}
