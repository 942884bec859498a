/*
 * Shows the sections received under the "SCHSECT" extra and, when one is tapped, fetches that
 * section's classes from the server with message code 15. The handler parses the JSON reply with
 * Gson into a list of CrsClassEntity. It returns the list under "SCHCLASS" with result
 * MYCLSCLASS_CLASS, so MyClsClassActivity can open MyClsClassSelector_ClassActivity with it. A
 * "null" reply is returned as an empty string, which that screen treats as having no classes.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyClsClassSelector_SectActivity extends BaseActivity {

	ImageButton btn_back;
	TextView title;
	ListView mListView;
	
	MyApp myApp;
	List<SectEntity> sects = new ArrayList<SectEntity>();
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

		View view = findViewById(R.id.id_myclsclass_selector_sect_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyClsClassSelector_SectActivity.this.finish();
			}
		});
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("我的带班 - 年级");
		
		// 显示数据
		mListView = (ListView) findViewById(R.id.id_myclsclass_selector_sect_listview);
		// Replaces the initial empty list with the extra; the same adapter class is reused here in
		// its section-row mode.
		sects = (List<SectEntity>) getIntent().getSerializableExtra("SCHSECT");

		adapter = new MyClsClassAdapter(MyClsClassSelector_SectActivity.this, sects, MyClsClassAdapter.VIEWTYPE_SCHSECT);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shown before the request and dismissed only when the handler receives message
				// code 15.
				LoadingDialog.showLoadingDialog(MyClsClassSelector_SectActivity.this);
				SectEntity entity = (SectEntity) parent.getAdapter().getItem(
						position);
				
				String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_SCHCLSCLSS, myApp.getMySharedPreference().getSessionKey());
				// The tapped section's AppSectID limits the query to that section; the class
				// screen later reuses the first returned entry's AppSectID when saving.
				url+="&AppSectID="+entity.getAppSectID();
				httpHandler.getHttpJson(url, handler, 15);
			}
		});

		ToolUtils.setEmptyViewHint(this, mListView, "没有数据可供选择");
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 15:
				LoadingDialog.dismissLoadingDialog();
				Intent intent = new Intent();
				String result=m.getData().getString("JSON");
				if(!"null".equals(result.toLowerCase())){
					// The TypeToken keeps the generic element type so Gson builds CrsClassEntity
					// objects; Gson's default List is an ArrayList, which makes the Serializable
					// cast valid.
					intent.putExtra("SCHCLASS", (Serializable)gson.fromJson(m.getData().getString("JSON"), new TypeToken<List<CrsClassEntity>>(){}.getType()));
				}else{
					// The empty string is the no-data marker that MyClsClassSelector_ClassActivity
					// compares against.
					intent.putExtra("SCHCLASS", "");
				}
					// A result is set on both branches, so the caller always finds a SCHCLASS
					// extra, either a list or the empty-string marker.
					setResult(MyClsClassActivity.MYCLSCLASS_CLASS,intent);
					finish();
				
				break;
			}
			
		};
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass_selector_sect;
	}

}
