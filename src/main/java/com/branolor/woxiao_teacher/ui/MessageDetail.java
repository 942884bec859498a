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
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class MessageDetail extends BaseActivity implements View.OnClickListener {


    private TextView txt_sdate;
    private TextView txt_content;
    private TextView txt_TeacherName;

    private TextView txt_actionbar_title;
    private ImageButton btn_back;
    private ImageButton btn_right;

    private MyApp myApp;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_messagedetail2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();

        btn_back = ((ImageButton) findViewById(R.id.id_action_bar_left_imgbutton));
        btn_back.setOnClickListener(this);
        btn_right = ((ImageButton) findViewById(R.id.id_action_bar_right_imgbutton));
        btn_right.setVisibility(View.GONE);
        txt_actionbar_title = ((TextView) findViewById(R.id.id_action_bar_title));


        txt_sdate = ((TextView) findViewById(R.id.id_txt_sdate));
        txt_content = ((TextView) findViewById(R.id.id_txt_content));
        txt_TeacherName = (TextView) findViewById(R.id.id_txt_teacherName);
        initData();
    }

    void initData() {

        String strMSG_ID = getIntent().getStringExtra("MSG_ID");
        int MSG_ID = Integer.valueOf(strMSG_ID);
        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(this);
        txt_actionbar_title.setText("通知");
        NoticeEntity noticeEntity = woXiaoDbHelper.getNotice(MSG_ID);
        txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(noticeEntity.getsDate())));
        txt_content.setText(noticeEntity.getContent().trim());
        txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetail.this);
                builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolUtils.copy(txt_content.getText().toString().trim(), MessageDetail.this);
                        DialogUitls.showToast(MessageDetail.this, "复制成功");
                    }
                });
                builder.show();
                return false;
            }
        });
        txt_TeacherName.setText(noticeEntity.getSend_UserName());
        woXiaoDbHelper.updateNotice(MSG_ID);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            default:
                break;

        }
    }

}
