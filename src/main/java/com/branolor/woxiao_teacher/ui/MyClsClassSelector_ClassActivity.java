/*
 * Lets the user choose classes within one section and saves them to the server. The list arrives
 * under "SCHCLASS" from MyClsClassSelector_SectActivity, as either a class list or the empty
 * string when the server had none. Save joins the checked ClassIDs, sends them with message code
 * 16, and the handler finishes with MYCLSCLASS_LOAD when the reply is "0". Back navigation reports
 * MYCLSCLASS_SECT so the caller can go back to section selection.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyClsClassSelector_ClassActivity extends BaseActivity {

	Button btn_submit;
	ImageButton btn_back;
	TextView title;
	ListView mListView;
	MyApp myApp;
	List<CrsClassEntity> classs = new ArrayList<CrsClassEntity>();
	MyClsClassAdapter adapter;

	MyHttpHandler httpHandler;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		gson = new Gson();
		
		// 初始化网络请求
		httpHandler = new MyHttpHandler(myApp.getApplicationContext());
		View view = findViewById(R.id.id_myclsclass_selector_class_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code MYCLSCLASS_SECT tells MyClsClassActivity that the user left without
				// saving.
				setResult(MyClsClassActivity.MYCLSCLASS_SECT);
				MyClsClassSelector_ClassActivity.this.finish();
			}
		});
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("我的带班 - 班级");
		btn_submit = (Button) view.findViewById(R.id.id_action_bar_btn_right);
		btn_submit.setText("保存");
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String classIds="";
				for(int i=0;i<classs.size();i++){
					if(classs.get(i).isCheck()){
						// Each checked id is followed by "_", e.g. checked ids 3 and 7 give
						// "3_7_", which the request line trims to "3_7".
						classIds+=classs.get(i).getClassID()+"_";
					}
				}
				if(TextUtils.isEmpty(classIds)){
					DialogUitls.showToast(MyClsClassSelector_ClassActivity.this, "请选择班级...");
					return ;
				}
				LoadingDialog.showLoadingDialog(MyClsClassSelector_ClassActivity.this);
				String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATECLSCLASS, myApp.getMySharedPreference().getSessionKey());
				// AppSectID is taken from the first entry, relying on every entry coming from the
				// single-section query made by MyClsClassSelector_SectActivity.
				url+="&SType=1&AppSectID="+classs.get(0).getAppSectID()+"&ClassID="+classIds.substring(0, classIds.length()-1);
				// The value 16 is the message code that handleMessage switches on for this
				// request's reply.
				httpHandler.getHttpJson(url, handler, 16);
			}
		});

		// 获取列表及设置适配器
		mListView = (ListView) findViewById(R.id.id_myclsclass_selector_class_listview);

		Intent intent = getIntent();
		Object object = intent.getSerializableExtra("SCHCLASS");
		// An empty-string extra is the no-data marker set by MyClsClassSelector_SectActivity;
		// classs is nulled, so no adapter is set and the empty hint shows.
		if("".equals(object)){
			classs=null;
			
			btn_submit.setVisibility(View.GONE);
		}else{
			classs=(List<CrsClassEntity>) intent
				.getSerializableExtra("SCHCLASS");
			adapter = new MyClsClassAdapter(MyClsClassSelector_ClassActivity.this, classs, MyClsClassAdapter.VIEWTYPE_SCHCLASS);
			mListView.setAdapter(adapter);
		}

		ToolUtils.setEmptyViewHint(this, mListView, "没有可选择项(已设置的带班将不会在此显示)");
	}
	
	/**
	 * Created during field initialisation on the main thread, so replies from MyHttpHandler are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 16:
				LoadingDialog.dismissLoadingDialog();
				String result=m.getData().getString("JSON");
				// A "null" reply, in any letter case, only dismisses the loading dialog, with no
				// toast and no finish.
				if("null".equals(result.toLowerCase()))
					return;
				// Only the exact reply "0" counts as success; any other body is reported as a
				// failed save and leaves the screen open for a retry.
				if("0".equals(m.getData().getString("JSON"))){
					DialogUitls.showToast(MyClsClassSelector_ClassActivity.this,"保存成功");
					setResult(MyClsClassActivity.MYCLSCLASS_LOAD);
					finish();
				}else{
					DialogUitls.showToast(MyClsClassSelector_ClassActivity.this, "保存失败，请重试...");
				}
				break;
			}
			
		};
	};
	@Override
	public void onBackPressed() {
		
		// The MYCLSCLASS_SECT result is set only when no loading dialog is showing;
		// super.onBackPressed runs in both cases.
		if(LoadingDialog.mDialog==null||!LoadingDialog.mDialog.isShowing()){
			setResult(MyClsClassActivity.MYCLSCLASS_SECT);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass_selector_class;
	}

}
