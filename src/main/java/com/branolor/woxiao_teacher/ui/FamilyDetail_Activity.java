/*
 * Shows the details of one parent contact passed in the intent, refreshes them from the server,
 * and offers zoom, chat and dialing. onCreate builds the views, reads the Contacts_FamilyEntity,
 * draws it with initData and calls update, which requests the current record over HTTP. The reply
 * comes back to handler, which stores the first entry in WoXiaoDbHelper, copies it onto family and
 * redraws. Both back paths return family under "FamilyEntity" with result code 97, so the caller
 * gets any fields the server refreshed.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

public class FamilyDetail_Activity extends BaseActivity implements
		View.OnClickListener {
	private RoundImageView icon;
	private int targetID;
	private MyApp myApp;
	private MyHttpHandler httpHandler;
	private Gson gson;
	private Contacts_FamilyEntity family;
	private final int userType = 0;
	private ImageButton btn_back;
	private Button btn_chat;
	private TextView title;
	private TextView tv_username, tv_studname, tv_mobile, tv_sex, tv_sectname,
			tv_pmsg;
	private RelativeLayout rl_mobile;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_familydetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		httpHandler = new MyHttpHandler(myApp);
		gson = new Gson();
		initView();
		// initView has already run, so a missing entity can toast and finish; the return keeps
		// initData and update from reading a null family.
		family = (Contacts_FamilyEntity) getIntent().getSerializableExtra(
				"Entity");
		if (family == null) {
			DialogUitls.showToast(FamilyDetail_Activity.this,
					"该家长已不是您的好友");
			finish();
			return;
		}
		initData();
		update();
	}

	void update() {
		// With no network the screen keeps the intent's data and sends nothing.
		if (NetworkUtil.getNetWorkType(this) == NetworkUtil.NETWORK_NONE) {
			return;
		}
		// The request names both the parent and the child, and its reply is routed to handler
		// under the same HTTP_JSON_CONTACTS_SINGLE_FAMILY code.
		String url = MyHttpHandler.getJSONUrl(
				MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY, myApp
						.getMySharedPreference().getSessionKey().trim())
				+ "&UserID=" + family.getUserID() + "&StudID=" + family.getStudID();
		httpHandler.getHttpJson(url, handler,
				MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY);

		// The avatar is fetched only on Wi-Fi; otherwise initData keeps using the icon URI built
		// from the stored path.
		if (NetworkUtil.getNetWorkType(this) == NetworkUtil.NETWORK_WIFI) {
			httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(),
					0, family.getUserID());
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY:
				String json = msg.getData().getString("JSON");
				// A literal "null" body, in any letter case, means no record; the view is still
				// redrawn by the initData call after this block.
				if (!("null".equals(json.toLowerCase()))) {
					List<Contacts_FamilyEntity> families = gson.fromJson(json,
							new TypeToken<List<Contacts_FamilyEntity>>() {
							}.getType());
					// Only the first entry is used: it is saved for the logged-in user, and its
					// mobile, name, sex and personal message are copied onto family, while the
					// child's name and section stay as the intent gave them.
					if (families.size() > 0) {
						WoXiaoDbHelper db = WoXiaoDbHelper
								.getInstance(FamilyDetail_Activity.this);
						db.updateContacts_Family(myApp.getMySharedPreference()
								.getUserID(), families.get(0));
						family.setMobile(families.get(0).getMobile());
						family.setUserName(families.get(0).getUserName());
						family.setSex(families.get(0).getSex());
						family.setPersonal_MSG(families.get(0).getPersonal_MSG());
						initData();
					}
				}
				initData();
				break;
			}
		}
	};

	private void initData() {
		icon.setImageURI(ToolUtils.getIconToUri(this, myApp
				.getMySharedPreference().getAppIconPath(), 0,
				family.getUserID()));
		// Each text field except the personal message is trimmed; targetID is refreshed here so
		// the zoom and chat buttons use the parent shown.
		tv_username.setText(family.getUserName().trim());
		tv_studname.setText("小孩:" + family.getStudName().trim());
		tv_mobile.setText(family.getMobile().trim());
		tv_sex.setText(family.getSex().trim());
		tv_sectname.setText(family.getSectName().trim());
		tv_pmsg.setText(family.getPersonal_MSG());
		targetID = family.getUserID();
	}

	private void initView() {
		icon = (RoundImageView) findViewById(R.id.id_contacts_detail_icon);
		btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_chat = (Button) findViewById(R.id.id_contacts_detail_btn_chat);
		title = (TextView) findViewById(R.id.id_action_bar_title);
		title.setText("详细资料");
		tv_username = (TextView) findViewById(R.id.id_contacts_detail_username);
		tv_studname = (TextView) findViewById(R.id.id_contacts_detail_studname);
		tv_mobile = (TextView) findViewById(R.id.id_contacts_detail_mobile);
		tv_sex = (TextView) findViewById(R.id.id_contacts_detail_sex);
		tv_sectname = (TextView) findViewById(R.id.id_contacts_detail_sectname);
		tv_pmsg = (TextView) findViewById(R.id.id_contacts_detail_personal_msg);
		rl_mobile=(RelativeLayout)findViewById(R.id.id_contacts_detail_rl_mobile);
		icon.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.putExtra("FamilyEntity", family);
		// Result code 97 with the entity hands the possibly refreshed copy back to the screen that
		// started this one.
		setResult(97, in);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.id_contacts_detail_icon:
			in = new Intent(this, ZoomImageActivity.class);
			// Opens the zoomed avatar with action HEAD and target type 0, the same type used for
			// the icon URI and download.
			in.setAction("HEAD");
			in.putExtra("targetType", 0);
			in.putExtra("targetID", targetID);
			startActivity(in);
			overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
			break;
		case R.id.id_contacts_detail_btn_chat:
			in = new Intent(this, ChatActivity.class);
			in.putExtra("TargetID", targetID);
			in.putExtra("TargetType", 0);
			in.putExtra("Title", tv_username.getText().toString().trim());
			startActivity(in);
			// This screen closes once the chat starts, so leaving the chat does not return here.
			finish();
			break;
		case R.id.id_contacts_detail_rl_mobile:
			// An empty number shows no dialog.
			if(TextUtils.isEmpty(tv_mobile.getText())){
				return;
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(FamilyDetail_Activity.this);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call there.
					Intent phone = new Intent(Intent.ACTION_DIAL, 
							Uri.parse("tel:" + tv_mobile.getText().toString().trim())); 
					    phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(phone);
				}
				
			});
			builder.setTitle("拨打电话"+tv_mobile.getText().toString().trim());
			builder.show();
			break;
		case R.id.id_action_bar_left_imgbutton:
			in = new Intent();
			// Same result as onBackPressed, so the action-bar back and the system back return
			// identical data.
			in.putExtra("FamilyEntity", family);
			setResult(97, in);
			finish();
			break;
		}
	}
}
