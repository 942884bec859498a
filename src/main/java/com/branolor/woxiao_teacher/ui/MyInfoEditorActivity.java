/*
 * Edits one profile field, chosen by the VTYPE extra, in a text box prefilled from the Title,
 * Remark and EditContent extras. Submit posts the type and the trimmed text as VType and DValue,
 * and the reply comes back to mHandler as what 13. On a reply of "0", the new value is written to
 * the local database for the name, personal message or short number, and the screen closes; a sex
 * value is only sent to the server.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao_teacher.view.LoadingDialog;

/**
 * 个人信息修改（姓名，性别，个人信息，手机短号）
 */
public class MyInfoEditorActivity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private EditText editText;
	private TextView tv_Remark;
	private ImageButton btn_back;
	private TextView title;
	private Button btn_submit;

	//编辑类型保存对应数据库的结构字段，跟二要转其它类型时再处理
	public static final int VTYPE_NAME=1;
	public static final int VTYPE_SEX=2;
	public static final int VTYPE_PERSONAL_MSG=3;
	public static final int VTYPE_SHORTMOBILE=4;
	/**
	 * vType stays 0 when the VTYPE extra is missing, and it is sent unchanged as VType.
	 */
	private int vType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		initView();
		initData();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.id_action_bar_btn_right);
		btn_submit.setOnClickListener(this);
		title = (TextView) findViewById(R.id.id_action_bar_title);

		tv_Remark = (TextView) findViewById(R.id.id_myinfoeditor_tv_txtremark);
		editText = (EditText) findViewById(R.id.id_myinfoeditor_et_value);
	}

	private void initData() {
		Intent intent = this.getIntent();
		this.vType = intent.getIntExtra("VTYPE", 0);
		// The personal message gets a five-line box with text at the top; every other type gets a
		// single 48dp-high box, with the dp converted to pixels.
		if(vType==VTYPE_PERSONAL_MSG)
		{
			editText.setMaxLines(5);
			editText.setMinLines(5);
			editText.setGravity(Gravity.TOP);
		}
		else
		{
			editText.setHeight(ToolUtils.dip2px(this, 48.0F));
		}
		title.setText(intent.getStringExtra("Title"));
		tv_Remark.setText(intent.getStringExtra("Remark"));
		editText.setText(intent.getStringExtra("EditContent"));
		// Puts the cursor after the prefilled text so the user can keep typing.
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.id_action_bar_left_imgbutton:
				finish();
				break;
			case R.id.id_action_bar_btn_right:
				// Only the name type rejects blank input; other types may submit an empty string
				// after trimming.
				if(this.vType==VTYPE_NAME && "".equals(editText.getText().toString().trim()))
				{
					DialogUitls.showToast(this, "名字不能为空");
					return;
				}
				LoadingDialog.showLoadingDialog(this,"保存数据中...");
				MyHttpHandler httpHandler = new MyHttpHandler(myApp);
				String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEINFO, myApp
						.getMySharedPreference().getSessionKey());
				// The value posted is trimmed in the same way as the value later stored locally,
				// so the two match.
				OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[2];
				param[0] = new OkHttpClientManager.Param("VType", String.valueOf(this.vType));
				param[1] = new OkHttpClientManager.Param("DValue", editText.getText().toString().trim());
				httpHandler.postHttp(url,param,mHandler,13);
				break;
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myinfoeditor;
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is dismissed before what is checked, so any message closes it.
			LoadingDialog.dismissLoadingDialog();
			switch (msg.what) {
			case 13:
				String json = msg.getData().getString("Result");
				LogUtil.e("MyInfoEditorActivity","JSON:"+json);
				// Success is a trimmed reply of "0". Any other reply shows a failure toast and
				// keeps the screen open for another try.
				if("0".equals(json.trim()))
				{
					DialogUitls.showToast(MyInfoEditorActivity.this, "保存成功");
					// Each handled type writes to its own column for the current user ID;
					// VTYPE_SEX has no branch here.
					WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
					if(vType==VTYPE_NAME)
					{
						dbHelper.setUsers(myApp.getMySharedPreference().getUserID(), "teacherName", editText.getText().toString().trim());
					}
					else if(vType==VTYPE_PERSONAL_MSG)
					{
						dbHelper.setUsers(myApp.getMySharedPreference().getUserID(), "PERSONAL_MSG", editText.getText().toString().trim());
					}
					else if(vType==VTYPE_SHORTMOBILE)
					{
						dbHelper.setUsers(myApp.getMySharedPreference().getUserID(), "teachermobileshort",  editText.getText().toString().trim());
					}
					finish();
				}
				else
				{
					DialogUitls.showToast(MyInfoEditorActivity.this, "保存失败");
				}
				break;
			}
		}
	};
}
