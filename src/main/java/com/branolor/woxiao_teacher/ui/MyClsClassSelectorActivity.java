/*
 * Lets the user pick classes from a list passed in under the "CRSCLASS" extra, either one class or
 * several, depending on the "VIEWTYPE" extra. In single-select mode, tapping a row returns that
 * class's name and combined id with result code SELECTOR_RADIO. In multi-select mode, the user
 * ticks rows, optionally through the select-all box that forwards to the adapter, and the submit
 * button returns the list with result code SELECTOR_MULTI. An empty-list hint links to
 * MyClsClassActivity when there is nothing to show.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyClsClassSelectorActivity extends BaseActivity {
	
	/**
	 * Used both as the "VIEWTYPE" value callers send and as the result code this screen returns,
	 * so callers can tell which mode produced the result.
	 */
	public final static int SELECTOR_RADIO=88;
	public final static int SELECTOR_MULTI=99;
	private int viewType=0;
	
	LinearLayout llCkAll;
	CheckBox ckAll;
	Button btn_submit;
	ImageButton btn_back;
	TextView title;
	ListView mListView;
	MyApp myApp;
	/**
	 * The initial empty list is replaced in onCreate by the intent extra, which may be null.
	 */
	List<CrsClassEntity> classs = new ArrayList<CrsClassEntity>();
	MyClsClassAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		View view = findViewById(R.id.id_myclass_selector_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyClsClassSelectorActivity.this.finish();
			}
		});
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("选择班级");
		btn_submit = (Button) view.findViewById(R.id.id_action_bar_btn_right);
		btn_submit.setText("确定");
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one checked entry is required, so callers never receive a submission
				// with nothing selected.
				boolean isHasCheck=false;
				for(int i=0;i<classs.size();i++){
					if(classs.get(i).isCheck()){
						isHasCheck=true;
						break;
					}
				}
				if(!isHasCheck){
					DialogUitls.showToast(MyClsClassSelectorActivity.this, "请选择班级...");
					return ;
				}
				Intent intent = new Intent();
				// The whole list is returned, checked and unchecked entries alike, so the receiver
				// must filter on isCheck() itself.
				intent.putExtra("CRSCLASS", (Serializable) classs);
				setResult(SELECTOR_MULTI, intent);
				finish();
			}
		});

		// 获取列表及设置适配器
		mListView = (ListView) findViewById(R.id.id_myclass_selector_listview);
		llCkAll = (LinearLayout) findViewById(R.id.ll_ck_all);
		ckAll = (CheckBox) findViewById(R.id.ck_all);
		//获取是单选还是多选
		Intent intent = getIntent();
		viewType = intent.getIntExtra("VIEWTYPE", 0);
		// A missing extra leaves classs null; the submit button is then hidden so its handler,
		// which iterates classs, cannot be reached.
		classs = (List<CrsClassEntity>) intent
				.getSerializableExtra("CRSCLASS");
		
		if (classs == null){
			btn_submit.setVisibility(View.GONE);
		}else{
			// If VIEWTYPE is neither SELECTOR_RADIO nor SELECTOR_MULTI, adapter stays null and
			// setAdapter(null) leaves the list empty, so the empty hint is shown.
			if(viewType==SELECTOR_RADIO){
				llCkAll.setVisibility(View.GONE);
				adapter = new MyClsClassAdapter(MyClsClassSelectorActivity.this, classs, MyClsClassAdapter.VIEWTYPE_RADIOCLASS);
				btn_submit.setVisibility(View.GONE);// 单选不须提交
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CrsClassEntity entity = (CrsClassEntity) parent
								.getAdapter().getItem(position);

						// The combined id getAppSectID()+getClassID() is computed twice: once as
						// input to convertClassName for the display name and once as the returned
						// CLASSID, so both expressions must stay identical.
						Intent intent = new Intent();
						intent.putExtra("CLASSNAME", ToolUtils
								.convertClassName(Integer.valueOf(entity
										.getAppSectID()+entity.getClassID()), entity.getCu_ClassName()));
						intent.putExtra("CLASSID", Integer.valueOf(entity
								.getAppSectID()+entity.getClassID()));
						setResult(SELECTOR_RADIO, intent);
						finish();
					}
				});
			}else if(viewType==SELECTOR_MULTI){
				llCkAll.setVisibility(View.VISIBLE);
				adapter = new MyClsClassAdapter(MyClsClassSelectorActivity.this, classs, MyClsClassAdapter.VIEWTYPE_MULTICLASS);
			}
			mListView.setAdapter(adapter);
		}
		setEmptyViewHint(mListView, "您还未设置带班哦，请到 [我]-[我的带班] 中去设置。或直接点击此提示去设置。");
		
		ckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The null check covers the cases where no adapter was created, because of a null
				// list or an unknown view type.
				if(adapter!=null)
					adapter.setCheckBox(isChecked);
			}
		});

	}

	/**
	 * 设置列表显示[没有数据可供显示]
	 * 
	 * @param parentView
	 */
	public void setEmptyViewHint(ListView parentView, String hint) {

		// Inflated with a null parent, so the layout's own root parameters are ignored and the
		// MATCH_PARENT params passed to addContentView apply instead.
		View emptyView = getLayoutInflater().inflate(R.layout.item_emptyview,
				null);

		TextView tvContent = (TextView) emptyView
				.findViewById(R.id.id_item_emptyview_tv_content);

		tvContent.setText(hint);

		tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到我的带班
				Intent intent = new Intent(MyClsClassSelectorActivity.this,
						MyClsClassActivity.class);
				// Finishing here without setResult returns the default cancelled result to whoever
				// started this selector.
				startActivity(intent);
				finish();
			}
		});

		// The view must be attached to the window before setEmptyView, because ListView only
		// toggles the empty view's visibility and never adds it itself.
		addContentView(
				emptyView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		parentView.setEmptyView(emptyView);

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass_selector;
	}

}
