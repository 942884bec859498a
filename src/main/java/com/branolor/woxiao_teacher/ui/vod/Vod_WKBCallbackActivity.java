/*
 * Lets the user enter details for a recorded video, then save them to the local database, play the
 * video or delete it. The launching intent supplies the video's title, path and keyID. initData
 * creates a row for keyID under the current user if none exists, then fills the form from that
 * row. Grade selection first downloads the grade list over HTTP, and the handler then opens
 * Vod_SelectorActivity. Subject selection opens that selector directly. Both choices come back
 * through onActivityResult, which sets sectid or courseid. Saving needs a title, an author,
 * positive sectid and courseid, and a price that is blank or parses.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vod_WKBCallbackActivity extends BaseActionBarActivity  implements View.OnClickListener {
    private ImageButton btn_back;
    private Button btn_save;
    private TextView title;
    private EditText et_title,et_auther,et_description,et_price;
    private TextView tv_sectid,tv_courseid;
    private ImageView video;
    private RelativeLayout btn_delete;
    private RelativeLayout btn_sect,btn_course;
    /**
     * keyID is the database key for this video under the current user, and filePath is the file
     * location used for playback and deletion. Both are read once from the "keyID" and "path"
     * intent extras.
     */
    private String keyID,filePath;
    MyHttpHandler httpHandler;
    private MyApp myApp;
    private Gson gson;
    /**
     * Replaced by the parsed grade list each time the handler gets a response, then handed to the
     * selector as a Serializable extra.
     */
    List<SectEntity> sects =  new ArrayList<SectEntity>();
    //年级
    private int sectid = 0 ,courseid=0;
    /**
     * Each constant serves as both the startActivityForResult request code and the "sType" extra,
     * so onActivityResult can tell which selector answered.
     */
    public static final int SELECTOR_COURSE =666;
    public static final int SELECTOR_SECT =777;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vod_wkbcallbck;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        gson = new Gson();
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());
        initView();
        initData();
        // Keeps the keyboard from opening when the window shows, even though the form has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    private void initData() {
        Intent intent= getIntent();
        // The title always comes from the intent, never from the stored row.
        et_title.setText(intent.getStringExtra("title"));
        filePath = intent.getStringExtra("path");
        keyID = intent.getStringExtra("keyID");
        //录制程序交来的新视频: 先登记到本地视频列表
        if (WoXiaoDbHelper.getInstance(this).getWKB(myApp.getMySharedPreference().getUserID(), keyID) == null)
            WoXiaoDbHelper.getInstance(this).insertWKB(myApp.getMySharedPreference().getUserID(), keyID, intent.getStringExtra("title"), filePath, System.currentTimeMillis());
        // Read again after the possible insert, so a newly registered video also reaches the
        // prefill below.
        WKBEntity loc= WoXiaoDbHelper.getInstance(this).getWKB(myApp.getMySharedPreference().getUserID(),keyID);
        if(loc!=null) {
            // If the stored author is empty, the field shows the user's name looked up by user ID
            // instead.
            et_auther.setText("".equals(loc.getAuther())?WoXiaoDbHelper.getInstance(this).getUserName(myApp.getMySharedPreference().getUserID()):loc.getAuther());
            et_price.setText(String.valueOf(loc.getPrice()));
            et_description.setText(loc.getDescription());
            // Zero means no selection. Only a positive stored ID restores the choice and its
            // label, so a video without one still fails save validation until the user picks.
            if(loc.getSectID() > 0) {
                sectid = loc.getSectID();
                tv_sectid.setText(loc.getSectName());
            }
            if(loc.getCourseID() > 0) {
                courseid = loc.getCourseID();
                // Only the course ID is stored, so the displayed name is looked up from the course
                // table by that ID.
                tv_courseid.setText(WoXiaoDbHelper.getInstance(this).getCourse(courseid).getCourseName());
            }
        }
    }
    private void initView() {
        View view = findViewById(R.id.id_vod_wkbcallback_include);
        // The action-bar widgets are found inside the included bar view, and the form fields are
        // found on the activity itself.
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        title.setText("视频详细");
        btn_save = (Button) view.findViewById(R.id.id_action_bar_btn_right);
        btn_save.setOnClickListener(this);

        et_title = (EditText) findViewById(R.id.id_vod_wkbcallback_et_title);
        et_auther = (EditText) findViewById(R.id.id_vod_wkbcallback_et_auther);
        et_description = (EditText) findViewById(R.id.id_vod_wkbcallback_et_description);
        et_price = (EditText) findViewById(R.id.id_vod_wkbcallback_et_price);
        tv_sectid = (TextView) findViewById(R.id.id_vod_wkbcallback_tv_sectid);
        tv_courseid = (TextView) findViewById(R.id.id_vod_wkbcallback_tv_courseid);
        video = (ImageView) findViewById(R.id.id_vod_wkbcallback_video);
        video.setOnClickListener(this);

        btn_delete = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_btn_delete);
        btn_delete.setOnClickListener(this);

        btn_sect = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_sectid);
        btn_sect.setOnClickListener(this);

        btn_course = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_courseid);
        btn_course.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_action_bar_left_imgbutton:
                // Back reports RESULT_OK even though nothing was saved.
                this.setResult(RESULT_OK);
                finish();
                break;
            case  R.id.id_vod_wkbcallback_video:
                // The file path is handed as a Uri to any app that handles ACTION_VIEW for
                // video/mp4.
                Uri uri = Uri.parse(filePath);

                //调用系统自带的播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
                break;
            case R.id.id_action_bar_btn_right:

                // Checks run in the order title, author, grade, subject, price. The first failure
                // shows a toast and returns, and nothing is written.
                if("".equals(et_title.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入标题！");
                    return;
                }
                if("".equals(et_auther.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入作者！");
                    return;
                }
                if(sectid <= 0) {
                    DialogUitls.showToast(this, "请选择年级！");
                    return;
                }
                if(courseid <= 0) {
                    DialogUitls.showToast(this, "请选择科目！");
                    return;
                }
                // A blank price stays 0. "12.5" becomes 12.5. "abc" throws NumberFormatException,
                // which shows a toast and aborts the save.
                double price = 0; //空着为0,如提示
                String priceText = et_price.getText().toString().trim();
                try {
                    if(!"".equals(priceText))
                        price = Double.valueOf(priceText);
                } catch (NumberFormatException e) {
                    DialogUitls.showToast(this, "请输入价格！");
                    return;
                }
                // A fresh entity is built from the form instead of reusing the loaded row. The
                // grade name is taken from the label text, and the course is stored by ID only.
                WKBEntity loc = new WKBEntity();
                loc.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                loc.setKeyID(keyID);
                loc.setFilePath(filePath);
                loc.setTitle(et_title.getText().toString().trim());
                loc.setAuther(et_auther.getText().toString().trim());
                loc.setDescription(et_description.getText().toString().trim());
                loc.setPrice(price);
                loc.setSectID(sectid);
                loc.setSectName(tv_sectid.getText().toString().trim());
                loc.setCourseID(courseid);
                WoXiaoDbHelper.getInstance(this).updateWKB(loc);

                // Reports RESULT_OK to the caller and closes only after the database update call.
                this.setResult(RESULT_OK);
                DialogUitls.showToast(this, "保存成功");
                finish();
                break;
            case R.id.id_vod_wkbcallback_btn_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否要删除此信息");
                // On confirmation, the file is deleted before the database row, and the activity
                // then finishes without setting a result.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ToolUtils.delteFile(filePath);
                        WoXiaoDbHelper.getInstance(Vod_WKBCallbackActivity.this).deleteWKB(keyID);
                        finish();


                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.id_vod_wkbcallback_sectid:
                //获取年级列表
                LoadingDialog.showLoadingDialog(this);
                // The grade-list request is built from the session key. Its response arrives in
                // the handler below with what set to HTTP_JSON_SCHSECT.
                String postUrl = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_SCHSECT, myApp.getMySharedPreference().getSessionKey());
                httpHandler.getHttpJson(postUrl, handler, MyHttpHandler.HTTP_JSON_SCHSECT);
                break;
            case R.id.id_vod_wkbcallback_courseid:
                // The subject selector is opened without a prefetched list, unlike the grade
                // selector.
                Intent i = new Intent(this,Vod_SelectorActivity.class);
                i.putExtra("title","选择科目");
                i.putExtra("sType",SELECTOR_COURSE);
                startActivityForResult(i, SELECTOR_COURSE);
                break;
        }
    }
    /**
     * Created during field initialisation on the UI thread, so responses are handled there. The
     * loading dialog is dismissed for every grade response, and a body equal to "null" in any
     * letter case counts as a failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MyHttpHandler.HTTP_JSON_SCHSECT) {
                LoadingDialog.dismissLoadingDialog();
                if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {
                    sects = gson.fromJson(msg.getData().getString("JSON"),
                            new TypeToken<List<SectEntity>>(){}.getType());
                    Intent intent = new Intent(Vod_WKBCallbackActivity.this,Vod_SelectorActivity.class);
                    intent.putExtra("SCHSECT", (Serializable) sects);
                    intent.putExtra("title","选择年级");
                    intent.putExtra("sType", SELECTOR_SECT);
                    startActivityForResult(intent, SELECTOR_SECT);
                } else{
                    DialogUitls.showToast(Vod_WKBCallbackActivity.this,"网络获取失败,请重试...");
                }
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves the earlier choice in place. A missing "VALUE" extra sets
        // the ID to 0, which save validation rejects.
        if(resultCode==RESULT_OK){
            if(requestCode==SELECTOR_COURSE) {
                if (data != null) {
                    courseid = data.getIntExtra("VALUE", 0);
                    tv_courseid.setText(data.getStringExtra("TEXT"));
                }
            }else if (requestCode == SELECTOR_SECT){
                if (data != null) {
                    sectid = data.getIntExtra("VALUE", 0);
                    tv_sectid.setText(data.getStringExtra("TEXT"));
                }
            }
        }
    }
}
