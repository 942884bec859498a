/*
 * Lets the user check send targets in a list handed over by the caller and returns that list. The
 * caller puts SEND_MODE (a number as a string), Title and a serializable SelectorItems list in the
 * intent. The list is shown through SelectorItemAdapter and can be filtered by pinyin or name,
 * scrolled to a letter from the side bar, and checked or unchecked in full with ckAll. Confirm and
 * cancel both use send_Mode as the result code and differ only in the SelectorItems extra.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SelectorItemAdapter;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送对象选择: 具体对象(老师), 可按拼音过滤和按字母索引
 */
public class PublicSelectorItems extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	/**
	 * Parsed from the SEND_MODE extra; used as the result code on every exit, so the caller can
	 * tell which picker answered.
	 */
	private int send_Mode;
	private SelectorItemAdapter adapter;
	/**
	 * The full list from the intent. Filtering never removes items from it, so the confirm check
	 * and the returned list cover items hidden by the filter too.
	 */
	private List<SelectorItemsEntity> items=new ArrayList<>();
	private ImageButton btn_back;
	private TextView tv_title,btn_submit;
	private MyApp myApp;
	LinearLayout llCkAll;
	CheckBox ckAll;
	private SideBar sideBar;
	private ClearEditText et_filter;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_publicselectoritems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		// initView must run first, because initData writes into tv_title. The listeners set there
		// read adapter, which stays null until initData runs.
		initView();
		initData();
	}

	void initView(){
		btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		btn_submit = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
		btn_submit.setOnClickListener(this);
		btn_submit.setText("确定");
		tv_title = (TextView) findViewById(R.id.id_action_bar_title);
		listView = (ListView) findViewById(R.id.id_selectoritems_listview);

		llCkAll = (LinearLayout) findViewById(R.id.ll_ck_all);
		ckAll = (CheckBox) findViewById(R.id.ck_all);
		ckAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adapter!=null) {
					adapter.setCheckBox(isChecked);
				}
			}
		});

		sideBar = (SideBar) findViewById(R.id.id_selectoritems_sidebar);
		sideBar.setTextView((TextView) findViewById(R.id.id_selectoritems_index_dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives -1 when no item matches the letter; the list then
				// stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		et_filter = (ClearEditText) findViewById(R.id.id_selectoritems_filter);
		et_filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值(拼音或名字)来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SelectorItemsEntity> filterDateList = new ArrayList<SelectorItemsEntity>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the full list itself again, not a copy.
			filterDateList = items;
		} else {
			for (SelectorItemsEntity item : items) {
				// Pinyin and text are joined and upper-cased. With pinyin "zhangsan" and text "张三"
				// this gives "ZHANGSAN张三", so both "san" and "张" match. A match may also span the
				// join.
				String name = item.getItemsPinyin().toUpperCase() + item.getItemsText().toUpperCase();
				if (name.indexOf(filterStr.toUpperCase()) != -1) {
					filterDateList.add(item);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	@SuppressWarnings("unchecked")
	void initData(){
		Intent intent=getIntent();
		// Integer.valueOf throws if the extra is missing or not a number.
		send_Mode = Integer.valueOf(intent.getStringExtra("SEND_MODE"));
		tv_title.setText(intent.getStringExtra("Title").trim());
		items=(List<SelectorItemsEntity>) intent.getExtras().getSerializable("SelectorItems");
		adapter=new SelectorItemAdapter(myApp.getApplicationContext(),items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
			case R.id.id_action_bar_left_imgbutton:
				// Cancel puts an empty string under the same key, so the caller must check the
				// extra's type before treating it as a list.
				intent.putExtra("SelectorItems","");
				setResult(send_Mode,intent);
				finish();
				break;
			case R.id.id_action_bar_right_tvbutton:
				boolean anyChecked = false;
				// Scans every item, not only the filtered view.
				for (int i = 0; i < items.size(); i ++) {
					if (items.get(i).getItemsCheck()) {
						anyChecked = true;
						break;
					}
				}
				if (anyChecked) {
					intent.putExtra("SelectorItems", (Serializable)items);
					setResult(send_Mode, intent);
					finish();
				}else{
					DialogUitls.showToast(PublicSelectorItems.this, "至少选择一个发送对象");
				}
				break;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first key-down event finishes the page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 按了返回的按键
			Intent intent = new Intent();
			intent.putExtra("SelectorItems", "");
			setResult(send_Mode, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
