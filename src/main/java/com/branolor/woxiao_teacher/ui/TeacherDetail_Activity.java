/*
 * Shows one teacher contact's details, taken from the serializable "Entity" extra, and refreshes
 * them from the server when a network is present. The reply is a list; its first entry updates the
 * contact row in the database and is copied into the same entity, and initData then redraws the
 * screen from it. The avatar is downloaded only over WiFi. Leaving by the back key or the top-bar
 * button returns the entity with result code 98. The chat button opens a chat and closes this
 * screen, and the phone rows open the dialer after a confirmation dialog.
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
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

public class TeacherDetail_Activity extends BaseActivity implements View.OnClickListener {


    private Contacts_TeacherEntity teacher;
    private TextView title;
    private ImageButton btn_back;
    private Button btn_chat;

    private MyApp myApp;
    private TextView tv_teachername;
    private TextView tv_mobile;
    private TextView tv_sex;
    private TextView tv_pmsg;
    private TextView tv_shortmobile;
    private RelativeLayout rl_mobile;
    private RelativeLayout rl_shortmobile;
    private RoundImageView icon;

    private MyHttpHandler httpHandler;
    /**
     * Copied from the teacher in initData; the zoom and chat actions read it.
     */
    private int targetID;
    private Gson gson;
    /**
     * Passed as the target type for the avatar download and the zoom screen.
     */
    private final int userType=1;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_teacherdetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=MyApp.getInstance();
        httpHandler=new MyHttpHandler(myApp);
        gson=new Gson();
        // The views are bound before the extra is read, so initData can fill them once the entity
        // is known.
        initView();

        teacher = (Contacts_TeacherEntity) getIntent().getSerializableExtra("Entity");

        // Without an entity, the screen shows a toast and closes; the return keeps initData and
        // update from running.
        if(teacher==null){
            DialogUitls.showToast(this,"该老师已不是您的好友");
            finish();
            return;
        }
        initData();
        update();
    }
    void update(){

        // With no network, no request is sent and the screen keeps the data from the intent.
        if(NetworkUtil.getNetWorkType(TeacherDetail_Activity.this)!=NetworkUtil.NETWORK_NONE){
            // The single-teacher address is the common JSON address with a TeacherID parameter
            // added.
            String url= MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER,myApp.getMySharedPreference().getSessionKey().trim())+"&TeacherID="+teacher.getTeacherID();
            httpHandler.getHttpJson(url,handler,4);
            // The avatar is downloaded only on WiFi; on mobile data the locally stored icon is
            // shown as it is.
            if(NetworkUtil.getNetWorkType(TeacherDetail_Activity.this)==NetworkUtil.NETWORK_WIFI){
                httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(),userType,teacher.getTeacherID());
            }
        }
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==4){
                String JSON = msg.getData().getString("JSON");
                // A reply of "null" in any case leaves the screen and the database unchanged.
                if(!"null".equals(JSON.toLowerCase())){
                    List<Contacts_TeacherEntity> list=gson.fromJson(JSON,new TypeToken<List<Contacts_TeacherEntity>>(){}.getType());

                    // Only the first entry is used, and an empty list changes nothing.
                    if(list.size()>0){
                        WoXiaoDbHelper.getInstance(TeacherDetail_Activity.this)
                                .updateConteacts_Teacher(myApp.getMySharedPreference().getUserID(),list.get(0));
                        // The fields are copied into the entity that onBackPressed and the top-bar
                        // button return to the caller, so the caller sees the refreshed data.
                        teacher.setTeacherName(list.get(0).getTeacherName().trim());
                        teacher.setTeacherMobile(list.get(0).getTeacherMobile().trim());
                        teacher.setSex(list.get(0).getSex().trim());
                        teacher.setPersonal_MSG(list.get(0).getPersonal_MSG());
                        teacher.setTeacherMobileShort(list.get(0).getTeacherMobileShort());
                        initData();
                    }
                }
            }
        }
    };

    private void initData() {
        //初始化数据
        icon.setImageURI(ToolUtils.getIconToUri(this,myApp.getMySharedPreference().getAppIconPath(),1,teacher.getTeacherID()));
        // Name, mobile and sex are shown trimmed; the personal message and the short number are
        // shown as stored.
        tv_teachername.setText(teacher.getTeacherName().trim());
        tv_mobile.setText(teacher.getTeacherMobile().trim());
        tv_sex.setText(teacher.getSex().trim());
        tv_pmsg.setText(teacher.getPersonal_MSG());
        tv_shortmobile.setText(teacher.getTeacherMobileShort());
        targetID=teacher.getTeacherID();
    }

    private void initView() {
        icon=(RoundImageView) findViewById(R.id.id_contacts_detail_icon);
        btn_back=(ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_chat=(Button) findViewById(R.id.id_contacts_detail_btn_chat);
        title=(TextView) findViewById(R.id.id_action_bar_title);
        title.setText("详细资料");

        tv_teachername=(TextView) findViewById(R.id.id_contacts_detail_teachername);//老师名称
        tv_mobile=(TextView) findViewById(R.id.id_contacts_detail_mobile);//老师号码
        tv_shortmobile=(TextView) findViewById(R.id.id_contacts_detail_shortmobile);//老师短号
        tv_sex=(TextView) findViewById(R.id.id_contacts_detail_sex);//老师性别
        tv_pmsg=(TextView) findViewById(R.id.id_contacts_detail_personal_msg);//老师个人信息

        rl_mobile=(RelativeLayout) findViewById(R.id.id_contacts_detail_rl_mobile);
        rl_shortmobile=(RelativeLayout) findViewById(R.id.id_contacts_detail_rl_shortmobile);

        icon.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_shortmobile.setOnClickListener(this);
    }

    /**
     * Returns the possibly refreshed entity with result code 98, the same result the top-bar back
     * button sets.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("TeacherEntity", teacher);
        setResult(98, intent);//老师详细界面返回的数据
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_contacts_detail_icon:
                Intent intent = new Intent(TeacherDetail_Activity.this, ZoomImageActivity.class);
                intent.setAction("HEAD");
                intent.putExtra("targetType", userType);
                intent.putExtra("targetID", targetID);
                startActivity(intent);
                // Replaces the default transition with the head-in animation for the zoom screen
                // and a fade-out.
                TeacherDetail_Activity.this.overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
                break;
            case R.id.id_action_bar_left_imgbutton:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("TeacherEntity", teacher);
                setResult(98, resultIntent);
                finish();
                break;
            case R.id.id_contacts_detail_btn_chat:
                Intent chatIntent = new Intent(this, ChatActivity.class);
                // The chat opens with target type 1 and the teacher's name as it is shown on
                // screen.
                chatIntent.putExtra("TargetID",targetID);
                chatIntent.putExtra("TargetType",1);
                chatIntent.putExtra("Title", tv_teachername.getText().toString().trim());
                startActivity(chatIntent);
                // Closing this screen means returning from the chat skips it, and this path sets
                // no result 98.
                finish();
                break;
            case R.id.id_contacts_detail_rl_mobile:
                // The dialog opens only when a mobile number is shown; an empty row does nothing.
                if(!TextUtils.isEmpty(tv_mobile.getText())){
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
                    myDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myDialog.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in; it places no
                            // call by itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_mobile.getText().toString().trim()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    myDialog.setTitle("拨打电话："+tv_mobile.getText().toString().trim());
                    myDialog.show();
                }
                break;
            case R.id.id_contacts_detail_rl_shortmobile:
                // Same flow as the mobile row, using the short number.
                if(!TextUtils.isEmpty(tv_shortmobile.getText())){
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
                    myDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myDialog.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_shortmobile.getText().toString().trim()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    myDialog.setTitle("拨打短号："+tv_shortmobile.getText().toString().trim());
                    myDialog.show();
                }
                break;
        }
    }
}
