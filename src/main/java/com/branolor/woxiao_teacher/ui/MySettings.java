/*
 * Settings screen that sets its action bar title. Its only handled control is the back button,
 * which closes the screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;

/**
 * 设置
 */
public class MySettings extends BaseActivity implements View.OnClickListener {
	private ImageButton btn_Back;
	private TextView tv_Actionbar_Title;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_mysettings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView() {
		btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_Back.setOnClickListener(this);
		tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
		tv_Actionbar_Title.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			// The back button finishes the activity without setting a result.
			MySettings.this.finish();
			break;
		
		default:
			break;
		}
	}

	

}
