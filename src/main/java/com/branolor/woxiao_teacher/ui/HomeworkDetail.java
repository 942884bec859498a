/*
 * Shows one homework record, looked up by the MSG_ID string extra of the launching intent.
 * initView binds the action bar and detail views and adds a long-press copy menu to the content.
 * initData then fills those views from the database entity and calls updateHomeWork with the same
 * id. The back button is the only click handled, and the right action bar button is hidden.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * 作业列表点击后显示
 * 
 */
public class HomeworkDetail extends BaseActivity implements View.OnClickListener{
	
	private TextView txt_coursename;
	private TextView txt_sectname;
	private TextView txt_studname;
    private TextView txt_schoolname;
    private TextView txt_sdate;
	private TextView txt_content;
	
	private MyApp myApp;
	
	private TextView txt_actionbar_title;
	private ImageButton btn_back;
	private ImageButton btn_right;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	myApp = MyApp.getInstance();
    	
    	initView();
    	initData();
    }
    
    void initView(){
    	 btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
    	 btn_back.setOnClickListener(this);
    	 btn_right = (ImageButton) findViewById(R.id.id_action_bar_right_imgbutton);
    	 btn_right.setVisibility(View.GONE);
    	 txt_actionbar_title = (TextView) findViewById(R.id.id_action_bar_title);
    	 
    	 txt_coursename = (TextView) findViewById(R.id.id_txt_coursename);
    	 txt_sectname = (TextView) findViewById(R.id.id_txt_sectname);
    	 txt_studname = (TextView) findViewById(R.id.id_txt_studname);
    	 txt_schoolname = (TextView) findViewById(R.id.id_txt_schoolname);
    	 txt_sdate = (TextView) findViewById(R.id.id_txt_sdate);
    	 txt_content = (TextView) findViewById(R.id.id_txt_content);
    	 // Long-pressing the content opens a one-item menu; choosing it passes the trimmed content
    	 // text to ToolUtils.copy and then shows a confirmation toast.
    	 txt_content.setOnLongClickListener(new View.OnLongClickListener(){

 			@Override
 			public boolean onLongClick(View v) {
 				//长按
 				AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetail.this);
 				builder.setItems(new String[] { "复制" },
 						new DialogInterface.OnClickListener() {
 							public void onClick(DialogInterface dialog, int which) {
 								switch (which) {
 								case 0://复制
 									ToolUtils.copy(txt_content.getText().toString().trim(), HomeworkDetail.this);
 									DialogUitls.showToast(HomeworkDetail.this,"复制成功");
 									break;
 								}

 							}
 						});
 				builder.show();
 				return false;
 			}
         	 
          });
    }

	void initData(){
		 txt_actionbar_title.setText("作业");
		 // The id arrives as a string extra and is parsed with Integer.valueOf, so the extra must
		 // hold a decimal integer such as "42"; the same id serves the lookup here and the
		 // updateHomeWork call at the end.
		 int id = Integer.valueOf(getIntent().getStringExtra("MSG_ID"));
    	 WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(HomeworkDetail.this);
    	 HomeWorkEntity entity = db.getHomeWork(id);
    	 txt_coursename.setText(entity.getCourseName());
    	 txt_sectname.setText(ToolUtils.convetSectName(entity.getSectID()));
    	 txt_schoolname.setText(entity.getSchoolName());
    	 txt_studname.setText(entity.getStudName());
    	 // The stored date string is parsed by getString2Date and then formatted by getMessageTime
    	 // for display.
    	 txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(entity.getsDate())));
    	 txt_content.setText(entity.getContent().trim());
    	 
    	 // updateHomeWork runs only after every view has been filled from the entity.
    	 db.updateHomeWork(id);
	}
	
	@Override
	public void onClick(View v) {
		// Only the left action bar button is registered with this listener, so it is the one case
		// handled.
		switch(v.getId()){
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		}
		
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_homework_detail;
	}
}
