/*
 * Lets the teacher view, add and delete the classes they lead, with class data coming from the
 * server through MyHttpHandler. Each request names a message code, and the reply reaches handler
 * with the JSON text in the message bundle. Code 7 is the class list, 14 the school sections
 * needed to start adding, and 16 the result of a deletion. Adding runs through selector activities
 * started for result; their result codes chain the next selector or, with MYCLSCLASS_LOAD, trigger
 * a reload. When the screen is left by back or the title button, chkContactsFamilyList compares
 * the loaded classes with the locally stored family contacts and sets an update flag on a
 * mismatch.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学优老师设置本人带班活动(删除、、添加)
 * 
 */
public class MyClsClassActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	ImageButton btn_back;
	TextView title;

	RelativeLayout btn_add;
	SwipeRefreshLayout mSwipeRefreshLayout;
	ListView mListView;
	MyClsClassAdapter adapter;

	MyHttpHandler httpHandler;
	MyApp myApp;
	private Gson gson;
	List<CrsClassEntity> crsClasss = new ArrayList<CrsClassEntity>();
	List<SectEntity> sects = new ArrayList<SectEntity>();
	// Set once a class list reply has arrived; until then crsClasss says nothing of the server.
	boolean listLoaded;

	/**
	 * Used as request codes when starting the selectors and, in onActivityResult, read back as the
	 * result code a selector returns to choose the next step.
	 */
	public static final int MYCLSCLASS_SECT = 0x01;
	public static final int MYCLSCLASS_CLASS = 0x02;
	public static final int MYCLSCLASS_LOAD = 0x03;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		gson = new Gson();
		httpHandler = new MyHttpHandler(myApp.getApplicationContext());

		View mTitile = findViewById(R.id.id_myclsclass_include);
		btn_back = (ImageButton) mTitile
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		title = (TextView) mTitile.findViewById(R.id.id_action_bar_title);
		title.setText("设置我的带班");
		btn_add = (RelativeLayout) findViewById(R.id.id_myclsclass_btn_add);
		btn_add.setOnClickListener(this);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_myclsclass_swiperefreshlayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.id_myclsclass_listview);
		ToolUtils.setEmptyViewHint(this, mListView, "您还未设置带班哦。");
		// The first class-list request; the spinner turned on in updateData stays until reply 7
		// arrives.
		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Called after every non-empty list reply, because the Gson parse replaces crsClasss with a
	 * new list object that an older adapter would not see.
	 */
	void initData() {
		adapter = new MyClsClassAdapter(MyClsClassActivity.this, crsClasss, MyClsClassAdapter.VIEWTYPE_CRSCLASS);
		mListView.setAdapter(adapter);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The entity is taken from the adapter, so it is the row as currently
						// displayed.
						final CrsClassEntity c = (CrsClassEntity) parent
								.getAdapter().getItem(position);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyClsClassActivity.this);
						// The dialog title names the class through ToolUtils.convertClassName,
						// given the combined section and class ID and the class name.
						builder.setTitle("是否要删除"
								+ ToolUtils.convertClassName(
										Integer.valueOf(c.getAppSectID() + c.getClassID()),
										c.getCu_ClassName()) + "的带班?");

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 删除该带班
										String url = MyHttpHandler.getJSONUrl(
												MyHttpHandler.HTTP_UPDATECLSCLASS,
												myApp.getMySharedPreference()
														.getSessionKey());
										// SType=2 with the section and class IDs makes this update
										// request a deletion; its reply comes back to handler as
										// message 16.
										url += "&SType=2&AppSectID="
												+ c.getAppSectID() + "&ClassID="
												+ c.getClassID();
										httpHandler.getHttpJson(url, handler,
												16);

									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						builder.show();
						return true;
					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 7: {
				// 带班列表
				mSwipeRefreshLayout.setRefreshing(false);
				listLoaded = true;
				// The server sends the text null when there are no classes. The old list is then
				// emptied and the adapter removed, so the ListView shows its empty view.
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					crsClasss = gson.fromJson(msg.getData().getString("JSON"),
							new TypeToken<List<CrsClassEntity>>() {
							}.getType());
					initData();
				} else {
					// Cleared rather than replaced, so chkContactsFamilyList sees size 0 for a
					// list the server confirmed is empty.
					crsClasss.clear();
					mListView.setAdapter(null);
				}

			}
				break;
			case 14:
				// 学部列表
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					// Kept in sects because onActivityResult passes the same list again when the
					// section selector asks to be reopened.
					sects = gson.fromJson(msg.getData().getString("JSON"),
							new TypeToken<List<SectEntity>>() {
							}.getType());
					Intent intent = new Intent(MyClsClassActivity.this,
							MyClsClassSelector_SectActivity.class);
					intent.putExtra("SCHSECT", (Serializable) sects);
					MyClsClassActivity.this.startActivityForResult(intent,
							MYCLSCLASS_SECT);
				} else {
					DialogUitls.showToast(MyClsClassActivity.this,
							"网络获取失败,请重试...");
				}
				break;

			case 16:
				// 删除带班结果
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					// Only the reply 0 triggers a reload; any other reply leaves the list as it
					// is, without a message.
					if ("0".equals(msg.getData().getString("JSON"))) {
						updateData();
					}
				}
				break;
			}
		}
	};

	private void updateData() {
		// Shows the spinner until handler case 7 turns it off; pull-to-refresh also comes through
		// here.
		mSwipeRefreshLayout.setRefreshing(true);
		String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CRSCLASS, myApp
				.getMySharedPreference().getSessionKey());
		httpHandler.getHttpJson(url, handler, 7);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The contacts check runs on back as well as on the title button, so both ways of leaving
		// update the flag.
		chkContactsFamilyList();
		finish();
	}

	/**
	 * 对读取到的班级列表于本地已有的联系人家庭做比较，如果不同则设置标志为变化
	 */
	public void chkContactsFamilyList() {
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp);
		List<Integer> appsectIds = db.getContactsFamilyOfAppSectID(myApp
				.getMySharedPreference().getUserID());
		// Four cases. With stored contacts and loaded classes, they are compared by count, then by
		// ID. With stored contacts but a confirmed empty class list, the contacts are deleted.
		// With no stored contacts but some classes, the flag is set. With neither, nothing
		// happens. The flag is only ever set here, never cleared.
		if (appsectIds.size() > 0) {
			if (crsClasss.size() > 0) {
				// A count mismatch alone sets the flag; for example, 3 loaded classes against 2
				// stored IDs.
				if (crsClasss.size() != appsectIds.size()) {
					myApp.getMySharedPreference().setUpdateContactsFamily(true);
					return;
				}
				for (int j = 0; j < crsClasss.size(); j++) {
					CrsClassEntity crsClassEntity = crsClasss.get(j);
					// Builds the same combined ID used in the delete dialog title and looks it up
					// among the stored IDs. The first class with no match sets the flag and ends
					// the loop.
					int classID = Integer.valueOf(crsClassEntity.getAppSectID()
							+ crsClassEntity.getClassID());
					if (appsectIds.indexOf(classID) < 0) {
						myApp.getMySharedPreference().setUpdateContactsFamily(
								true);
						break;
					}
				}
			} else if (listLoaded) {
				// The server reports no classes, so the locally stored family contacts for this
				// user are deleted before flagging the update. Before any list reply nothing is
				// known, and they are kept.
				db.deleteContacts_Family(myApp.getMySharedPreference()
						.getUserID());
				myApp.getMySharedPreference().setUpdateContactsFamily(true);
			}
		} else {
			// No family contacts are stored, but the server lists classes, so the flag is set.
			if (crsClasss.size() > 0) {
				myApp.getMySharedPreference().setUpdateContactsFamily(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			chkContactsFamilyList();
			finish();
			break;
		case R.id.id_myclsclass_btn_add:
			// The add flow starts by fetching school sections; the section selector opens only
			// after reply 14 arrives.
			String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_SCHSECT,
					myApp.getMySharedPreference().getSessionKey());
			httpHandler.getHttpJson(url, handler, 14);
			break;
		}

	}

	@Override
	public void onRefresh() {
		updateData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult", "resultCode:" + resultCode);
		// Switches on resultCode, not requestCode: each selector reports the next step through its
		// result code. MYCLSCLASS_SECT reopens the section selector with the sects fetched
		// earlier.
		switch (resultCode) {
		case MYCLSCLASS_SECT:// 选择学部
			Intent intent = new Intent(MyClsClassActivity.this,
					MyClsClassSelector_SectActivity.class);
			intent.putExtra("SCHSECT", (Serializable) sects);
			MyClsClassActivity.this.startActivityForResult(intent,
					MYCLSCLASS_SECT);
			break;

		case MYCLSCLASS_CLASS:// 选择班级
			Intent classSelector = new Intent(
					MyClsClassActivity.this,
					MyClsClassSelector_ClassActivity.class);
			// The class selector gets the class list that the returning selector put in its
			// SCHCLASS extra.
			classSelector.putExtra("SCHCLASS",
					data.getSerializableExtra("SCHCLASS"));
			MyClsClassActivity.this.startActivityForResult(
					classSelector, MYCLSCLASS_CLASS);
			break;

		// A selector returning MYCLSCLASS_LOAD makes the class list be fetched again from the
		// server.
		case MYCLSCLASS_LOAD:// 更新带班列表
			updateData();
			break;
		}
	}
}
