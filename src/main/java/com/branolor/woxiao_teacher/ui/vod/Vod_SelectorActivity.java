/*
 * Shows a one-level pick list, chosen by the "sType" extra: courses read from the local database,
 * or sections passed in the intent. Tapping a row returns its name as TEXT and its ID as VALUE
 * with RESULT_OK and closes the screen. The back button closes it without setting a result.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CourseAdapter;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;

import java.util.List;

public class Vod_SelectorActivity extends BaseActionBarActivity {

	private ListView listView;
	private TextView title;
	/**
	 * Holds which list is shown and is set from the intent in initData before any tap can reach
	 * the click listener. A value matching neither selector constant leaves the list without an
	 * adapter.
	 */
	private int sType = 0;
	private MyApp myApp;
	private ImageButton btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		initView();
		initData();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_vod__selector;
	}

	private void initView() {
		View view = findViewById(R.id.id_vod_selector_include);
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.id_vod_selector_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is cast according to sType, which must match the adapter
				// initData installed: CourseEntity for courses, SectEntity for sections.
				if(sType==Vod_WKBCallbackActivity.SELECTOR_COURSE){
					//--课程
					CourseEntity entity = (CourseEntity) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("TEXT", entity.getCourseName());
					intent.putExtra("VALUE", entity.getCourseID());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else if(sType == Vod_WKBCallbackActivity.SELECTOR_SECT){
					//--班级小节
					SectEntity entity = (SectEntity) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("TEXT", entity.getSectName());
					intent.putExtra("VALUE", entity.getSectID());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		// Defaults to 0 when the extra is absent.
		sType = intent.getIntExtra("sType", 0);
		if(sType==Vod_WKBCallbackActivity.SELECTOR_COURSE){
			//--课程
			List<CourseEntity> lists = WoXiaoDbHelper.getInstance(this).getCourseList();
			CourseAdapter adapter = new CourseAdapter(this, lists);
			listView.setAdapter(adapter);
		}else if (sType==Vod_WKBCallbackActivity.SELECTOR_SECT) {
			//--班级小节
			List<SectEntity> lists = (List<SectEntity>) intent.getSerializableExtra("SCHSECT");
			MyClsClassAdapter adapter = new MyClsClassAdapter(this, lists, MyClsClassAdapter.VIEWTYPE_SCHSECT);
			listView.setAdapter(adapter);
		}
	}
}
