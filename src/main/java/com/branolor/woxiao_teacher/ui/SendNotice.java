/*
 * Lets a teacher write and send a notice to parents. The notice has text with a cached draft, a
 * range of the whole school or chosen classes, a signature, an importance switch and up to five
 * pictures. initData asks the server for the teacher's signatures and admin flag; the reply lands
 * in handler, which also receives the importance-quota check. Pressing send checks the form,
 * uploads pictures one at a time through putImages and uploadHandler, then hands the joined ids to
 * subSend. Class lists and send results come back as events on the app's UI bus to
 * onEventMainThread, and a success code resets the form.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.GridView_AddImageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.ResultData;
import com.branolor.woxiao_teacher.entity.TeacherSignEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.ACache;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.AutoSaveEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Screen state is shared through fields: images feeds the grid adapter, classList and send_Mode
 * decide the range string, sendNameItems holds the signature choices and isAdmin decides how the
 * range button behaves.
 */
public class SendNotice extends BaseActivity implements View.OnClickListener {

    private MyApp myApp;
    private MyHttpHandler httpHandler;
    Gson gson;
    // actionBar
    private ImageButton btn_back;
    private TextView tv_title;
    private TextView btn_send;

    // 通知内容相关
    private TextView tv_content_count;
    private AutoSaveEditText et_content;
    // 缓存
    private ACache mCache;
    /**
     * Message code 999 for image-upload replies on uploadHandler; chkEmpower also uses it as the
     * reply code on handler, which is why handler tests for 999.
     */
    private final int UPLOAD_TEMPIMAGE = 999;
    /**
     * Key under which initData reads the draft text back from ACache; the same key is handed to
     * et_content.
     */
    private final String ACACHE_KEY = "notice";
    // 通知范围相关
    private RelativeLayout btn_sect;
    private TextView tv_sect;
    private String[] classItems;
    private boolean[] classCheckItems;
    private int classID = 0;
    // 班级数据
    private List<CrsClassEntity> classList;
    // 选择落款相关
    private TextView tv_sendname;
    private RelativeLayout btn_sendname;
    /**
     * Index checked in the signature dialog; it starts at 0 to match the first signature that
     * handler shows by default.
     */
    private int sendNameSelectIndex = 0;
    /**
     * Signature choices, filled by handler either from the server list or from the local user
     * name; null until that happens.
     */
    private String[] sendNameItems;
    // Switch开关
    private Switch btn_switch;
    // 图片选择
    public static final int REQUST_PHOTO = 512;
    private GridView grid_images;
    /**
     * Picture limit; it also decides the trailing add tile, which is present only while fewer than
     * five pictures are chosen.
     */
    public static final int MAX_IMAGES = 5;
    private GridView_AddImageAdapter imageAdapter;
    /**
     * Grid entries: type 1 is a chosen picture path, type 0 the add tile with an empty path. In
     * add mode the add tile sits last, after the pictures; edit mode removes it.
     */
    private List<AddImageItemEntity> images = new ArrayList<AddImageItemEntity>();

    /**
     * Appends one entry; callers add the type 0 tile after the pictures so it ends the grid.
     */
    private void setAddImageItem(String imagePath, int imageType) {
        AddImageItemEntity addImageItemEntity = new AddImageItemEntity();
        addImageItemEntity.setImagePath(imagePath);
        addImageItemEntity.setImageType(imageType);
        images.add(addImageItemEntity);
    }

    // 图片上传相关
    private List<String> uploadFilePaths = new ArrayList<String>();
    /**
     * Server ids of uploaded pictures, each followed by a | separator; reset to empty at the start
     * of every send.
     */
    private String imageIDs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        myApp = MyApp.getInstance();
        httpHandler = new MyHttpHandler(myApp);

        // Registering lets onEventMainThread receive the class-list and send-result events;
        // onDestroy undoes it.
        myApp.getUiEventBus().register(this);

        mCache = ACache.get(this);
        gson = new Gson();
        // initView must run first, because initData writes into the et_content and grid_images
        // views it looks up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    // 初始化视图
    void initView() {
        // 初始化actionbar
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_send.setOnClickListener(this);
        btn_send.setText("发送");
        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText("通知家长");
        // 初始化通知内容相关
        tv_content_count = (TextView) findViewById(R.id.id_sendnotice_tv_content_count);
        et_content = (AutoSaveEditText) findViewById(R.id.id_sendnotice_et_content);

        et_content.setKey(ACACHE_KEY);
        et_content.setTextView(tv_content_count);
        et_content
                .setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {

                    @Override
                    public void onTextChanger(String text) {
                        et_content.AutoEditTextSetText(text);

                    }
                });
        // 初始化选择范围选项
        btn_sect = (RelativeLayout) findViewById(R.id.id_sendnotice_btn_sect);

        btn_sect.setOnClickListener(this);
        tv_sect = (TextView) findViewById(R.id.id_sendnotice_tv_sect);
        tv_sect.setText("");

        // 初始化选择落款选项
        btn_sendname = (RelativeLayout) findViewById(R.id.id_sendnotice_btn_sendname);
        btn_sendname.setOnClickListener(this);
        tv_sendname = (TextView) findViewById(R.id.id_sendnotice_tv_sendname);
        // 初始化switch开关
        btn_switch = (Switch) findViewById(R.id.id_sendnotice_btn_switch);
        // Starts off. Turning it on runs the importance check only once a range label is set, so
        // with an empty range no check is made.
        btn_switch.setChecked(false);
        btn_switch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // 点击发送重要消息校验剩余条数
                        if (!tv_sect.getText().equals("") && isChecked) {
                            // chkEmpower makes no request for admins, so only non-admins are
                            // checked against the server.
                            chkEmpower();
                        }
                    }
                });

        // 初始化GridView
        grid_images = (GridView) findViewById(R.id.id_sendnotice_gridview);
        grid_images
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Only the add tile opens the picker, and only in add mode; tapping a
                        // picture does nothing here.
                        if (((AddImageItemEntity) parent.getAdapter().getItem(
                                position)).getImageType() == 0
                                && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
                            Intent intent = new Intent(SendNotice.this,
                                    MultiImageSelectorActivity.class);
                            // 是否显示摄像头
                            intent.putExtra("show_camera", true);
                            // 单选/多选
                            intent.putExtra("select_count_mode", 1);
                            // 最大可选择数
                            intent.putExtra("max_select_count", MAX_IMAGES);
                            // 已选择的数据
                            if (images.size() > 1) {
                                // The add tile is last, so every entry before it is a picture:
                                // with 3 pictures plus the tile, size is 4 and indices 0 to 2 go
                                // back to the picker as the current selection.
                                ArrayList<String> list = new ArrayList<String>();
                                for (int i = 0; i < images.size() - 1; i++) {
                                    list.add(images.get(i).getImagePath());
                                }
                                intent.putExtra("default_list",
                                        (Serializable) list);
                            }
                            // The chosen list comes back in onActivityResult under REQUST_PHOTO.
                            startActivityForResult(intent, REQUST_PHOTO);
                        }
                    }
                });

        grid_images
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        AddImageItemEntity addImageItemEntity = (AddImageItemEntity) parent
                                .getAdapter().getItem(position);
                        // A long press on a picture in add mode enters edit mode and drops the add
                        // tile; another long press on a picture in edit mode leaves it and
                        // restores the tile if there is room.
                        if (addImageItemEntity.getImageType() == 1
                                && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
                            // 进入编辑模式
                            imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
                            for (int i = 0; i < images.size(); i++) {
                                if (images.get(i).getImageType() == 0) {
                                    images.remove(i);
                                }
                            }
                            imageAdapter.notifyDataSetChanged();
                        } else if (addImageItemEntity.getImageType() == 1
                                && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
                            // 退出编辑模式
                            imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                            // With five pictures no add tile is added back, matching the limit.
                            if (images.size() < MAX_IMAGES) {
                                setAddImageItem("", 0);
                            }
                            imageAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }
                });

    }

    // 初始化数据
    void initData() {
        // Restores the cached draft, or empty text when none is stored, then puts the cursor at
        // its end.
        et_content
                .AutoEditTextSetText(mCache.getAsString(ACACHE_KEY) != null ? mCache
                        .getAsString(ACACHE_KEY) : "");
        et_content.setSelection(et_content.getText().toString().length());
        // 初始化图片控件
        setAddImageItem("", 0);
        imageAdapter = new GridView_AddImageAdapter(this, images);
        grid_images.setAdapter(imageAdapter);
        // 获取签名信息
        String url = MyHttpHandler.getJSONUrl(30,
                myApp.getMySharedPreference().getSessionKey());
        LoadingDialog.showLoadingDialog(this);
        httpHandler.getHttpJson(url, handler, 30);
    }

    /**
     * False until the signature reply says otherwise, so until then the range button takes the
     * class-only path and the importance check runs.
     */
    private boolean isAdmin = false;

    /**
     * Receives two kinds of reply: 999 from chkEmpower and 30 from the signature request in
     * initData. Every reply first dismisses the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == 999) {
                // A reply of 0 means the important send is allowed and nothing changes; 3 means no
                // permission; any other value means the monthly quota is used up. Both refusals
                // switch the importance flag back off.
                if (!"0".equals(msg.getData().getString("JSON"))) {
                    if ("3".equals(msg.getData().getString("JSON"))) {
                        DialogUitls
                                .showAlertDialog(
                                        SendNotice.this,
                                        "温馨提示",
                                        "老师您好，系统检测到您尝试发送“重要通知”，因为您不是“管理员”身份或您不是发送班的班主任，您没有此权限发送，请改为“普通通知”发送。");
                        btn_switch.setChecked(false);
                    } else {
                        DialogUitls
                                .showAlertDialog(
                                        SendNotice.this,
                                        "温馨提示",
                                        "老师您好，系统检测到您尝试发送“重要通知”，因为您的当月的配额已用完，所以该次所有消息均未发送出去，请改为“普通通知”发送。下一个自然月系统会自动为您重新配额");
                        btn_switch.setChecked(false);
                    }
                }
            } else {
                switch (msg.what) {
                case 30:
                    String json = msg.getData().getString("JSON");
                    // An empty reply or the text NULL falls back to the user name stored in the
                    // local database.
                    if (TextUtils.isEmpty(json)
                            || json.toUpperCase().equals("NULL")) {
                        // 获取本地落款
                        WoXiaoDbHelper helper = new WoXiaoDbHelper(
                                SendNotice.this);
                        String userName = helper.getUserName(myApp
                                .getMySharedPreference().getUserID());
                        if (!"".equals(userName)) {
                            // For a name whose first character is X, the three choices are X plus
                            // 老师, the full name plus 老师, and the bare name; the first is shown by
                            // default.
                            sendNameItems = new String[3];
                            sendNameItems[0] = userName.substring(0, 1) + "老师";
                            sendNameItems[1] = userName + "老师";
                            sendNameItems[2] = userName;
                            tv_sendname.setText(sendNameItems[0].trim());
                        } else
                            tv_sendname.setText("");
                    } else {
                        // Status 1 carries a TeacherSignEntity; any other status takes the same
                        // local fallback as an empty reply.
                        ResultData signResultData = gson.fromJson(json,
                                ResultData.class);
                        if (signResultData.getStatus() == 1) {
                            TeacherSignEntity teacherSignEntity = gson.fromJson(
                                    signResultData.getData().toString(),
                                    new TypeToken<TeacherSignEntity>() {
                                    }.getType());
                            // A true flag unlocks the whole-school option in the range dialog and
                            // makes chkEmpower skip the quota request.
                            isAdmin = teacherSignEntity.isAdmin();
                            sendNameItems = new String[teacherSignEntity
                                    .getSigns().size()];
                            for (int i = 0; i < teacherSignEntity.getSigns()
                                    .size(); i++) {
                                sendNameItems[i] = teacherSignEntity.getSigns()
                                        .get(i).getSendUserName().trim();
                            }
                            // The first server signature is shown by default, matching
                            // sendNameSelectIndex 0.
                            tv_sendname.setText(sendNameItems[0].trim());
                        } else {
                            // 获取本地落款
                            WoXiaoDbHelper helper = new WoXiaoDbHelper(
                                    SendNotice.this);
                            String userName = helper.getUserName(myApp
                                    .getMySharedPreference().getUserID());
                            if (!"".equals(userName)) {
                                sendNameItems = new String[3];
                                sendNameItems[0] = userName.substring(0, 1)
                                        + "老师";
                                sendNameItems[1] = userName + "老师";
                                sendNameItems[2] = userName;
                                tv_sendname.setText(sendNameItems[0].trim());
                            } else
                                tv_sendname.setText("");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Asks the server whether a non-admin may send an important notice to the current range.
     * Send_Mode=2 is always sent, and Ranges comes from getSend_Renge. The reply goes to handler
     * under code 999, and admins make no request.
     */
    private void chkEmpower() {
        if (!isAdmin) {
            LoadingDialog.showLoadingDialog(this);
            String url = MyHttpHandler.getImportanceMSGremainUrl(MyHttpHandler.HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER, myApp
                    .getMySharedPreference().getUserID())
                    + "&Send_Mode=2&Ranges=" + getSend_Renge();
            httpHandler.getHttpJson(url, handler, UPLOAD_TEMPIMAGE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_action_bar_left_imgbutton:
            // Finishes at once, without the discard prompt that onBackPressed shows.
            finish();
            break;
        case R.id.id_action_bar_right_tvbutton:
            send();
            break;
        case R.id.id_sendnotice_btn_sect: {
            // Admins choose between whole school and by class; everyone else goes straight to
            // class selection.
            if (isAdmin) {
                // 取消 (or back) puts back the mode the current range was chosen with.
                final int lastMode = send_Mode;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("选择发送范围");
                alertDialog.setNeutralButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                send_Mode = lastMode;
                                dialog.cancel();
                            }
                        });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        send_Mode = lastMode;
                    }
                });
                alertDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // send_Mode already holds the radio choice, since it is set as
                                // soon as an item is tapped.
                                switch (send_Mode) {
                                case 0:
                                    tv_sect.setText("发全校");
                                    // Whole-school mode drops any class selection, so no checked
                                    // classes are left over from before.
                                    if (classList != null && classList.size() > 0) {
                                        classList.clear();
                                    }

                                    break;
                                case 1:
                                    // Reuses the class list from an earlier selection when there
                                    // is one. Otherwise the fetched list arrives as an HttpEvent
                                    // with what 1, and onEventMainThread opens the selector.
                                    if (classList != null && classList.size() > 0)
                                        showClassSelector(classList);
                                    else {
                                        LoadingDialog.showLoadingDialog(SendNotice.this);
                                        //通过网络拉取班级列表
                                        httpHandler.getCrsClass(myApp
                                                .getMySharedPreference().getSessionKey());
                                    }


                                    break;
                                }
                            }
                        });
                alertDialog.setSingleChoiceItems(new String[] { "发全校",
                        "按班级" }, send_Mode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Updates send_Mode at once; cancelling restores lastMode, confirming
                        // keeps it.
                        send_Mode = which;
                    }
                });
                alertDialog.show();
            } else {
                if (classList != null && classList.size() > 0)
                    showClassSelector(classList);
                else {
                    LoadingDialog.showLoadingDialog(this);
                    //通过网络拉取班级列表
                    httpHandler.getCrsClass(myApp
                            .getMySharedPreference().getSessionKey());
                }
            }
            break;
        }
        case R.id.id_sendnotice_btn_sendname: {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("选择落款");
            // The dialog marks the last chosen signature; picking one updates the label and closes
            // the dialog.
            alertDialog.setSingleChoiceItems(sendNameItems, sendNameSelectIndex,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendNameSelectIndex = which;
                            tv_sendname.setText(sendNameItems[which].trim());
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Defaults to 1 and only the admin dialog changes it, so non-admins always send by class.
     */
    private int send_Mode = 1;// 0表示发全校、1表示按班级

    /**
     * Opens the multi-select class screen with the current list. Its answer is recognised in
     * onActivityResult by result code SELECTOR_MULTI, not by request code.
     */
    private void showClassSelector(List<CrsClassEntity> classList) {
        Intent classSelectorIntent = new Intent(this,
                MyClsClassSelectorActivity.class);
        classSelectorIntent.putExtra("VIEWTYPE", MyClsClassSelectorActivity.SELECTOR_MULTI);
        classSelectorIntent.putExtra("CRSCLASS",(Serializable) classList);
        startActivityForResult(classSelectorIntent, MyClsClassSelectorActivity.SELECTOR_MULTI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // 获取返回的图片列表
                List<String> path = data
                        .getStringArrayListExtra("select_result");
                // The picker returns the whole selection, so the grid is rebuilt from it rather
                // than appended to: 3 paths give 3 pictures plus the add tile, 5 give 5 with no
                // tile.
                images.clear();
                for (int i = 0; i < path.size(); i++) {
                    setAddImageItem(path.get(i).trim(), 1);
                }
                if (path.size() < MAX_IMAGES) {
                    setAddImageItem("", 0);
                }
                imageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == MyClsClassSelectorActivity.SELECTOR_MULTI) {
            String text = "";

            // The returned list carries each class's check flag; it replaces classList and later
            // drives getSend_Renge.
            classList = (List<CrsClassEntity>) data.getSerializableExtra("CRSCLASS");
            if(null!=classList){
                // The label shows the first checked class name, then … if at least one more is
                // checked: A, B and C checked show A…. With none checked the label is cleared,
                // which send treats as no range.
                int isSelectedCn = 0;
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).isCheck()) {
                        if (isSelectedCn >= 1) {
                            text += "…";
                            break;
                        }
                        text += ToolUtils
                                .convertClassName(
                                        Integer.valueOf(classList.get(i).getAppSectID()
                                                + classList.get(i).getClassID()),
                                        classList.get(i).getCu_ClassName().trim());
                        isSelectedCn++;
                    }
                }
                if (text.equals(""))
                    tv_sect.setText("");
                else {
                    tv_sect.setText(text);
                }
            }
        }

    }

    /**
     * Returns all_school in whole-school mode. Otherwise each checked class adds its getAppSectID
     * value followed by its getClassID value and a comma. With AppSectID 2 and ClassIDs 5 and 7
     * checked this builds 25,27, and cutting the last comma gives 25,27.
     */
    public String getSend_Renge() {
        if (send_Mode == 0)
            return "all_school";
        else {
            String strClassID = "";
            for (int i = 0; i < classList.size(); i++) {
                if (classList.get(i).isCheck()) {
                    strClassID = strClassID + classList.get(i).getAppSectID()
                            + classList.get(i).getClassID() + ",";
                }
            }
            strClassID = strClassID.substring(0, strClassID.length() - 1);
            return strClassID;
        }
    }

    /**
     * Checks the range, then the content, shows the sending dialog and gathers the paths of type 1
     * entries. With pictures it starts the upload chain; without them it looks for words about
     * pictures in the text and asks before sending.
     */
    public void send() {
        if (tv_sect.getText().equals("")) {
            DialogUitls.showToast(this, "请选择发送范围...");
            return;
        }
        if ("".equals(et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入通知内容...");
            return;
        }

        LoadingDialog.showLoadingDialog(this, "发送中...");
        // 获取需要上传的文件
        uploadFilePaths.clear();
        imageIDs = "";
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getImageType() == 1) {
                uploadFilePaths.add(images.get(i).getImagePath());
            }
        }
        if (uploadFilePaths.size() > 0) {
            putImages();
        } else {
            // 检测内容中是否包含上传图片的描述
            if (et_content.getText().toString().trim().indexOf("图片") >= 0) {
                haveImageWordInTextContent("图片");
            } else if (et_content.getText().toString().trim().indexOf("照片") >= 0) {
                haveImageWordInTextContent("照片");
            } else if (et_content.getText().toString().trim().indexOf("相片") >= 0) {
                haveImageWordInTextContent("相片");
            } else if (et_content.getText().toString().trim().indexOf("像片") >= 0) {
                haveImageWordInTextContent("像片");
            } else if (et_content.getText().toString().trim().indexOf("圖片") >= 0) {
                haveImageWordInTextContent("图片");
            } else if (et_content.getText().toString().trim().indexOf("看圖") >= 0) {
                haveImageWordInTextContent("看图");
            } else {
                subSend(null);
            }
        }
    }

    /**
     * importantFlag is 999 when the switch is on and empty otherwise. imageID is null for a
     * text-only notice and otherwise holds the |-joined upload ids. Both calls also send the
     * current time formatted as yyyyMMdd HH:mm:ss. onEventMainThread handles a ServerEvent with
     * what 6 as the outcome.
     */
    private void subSend(String imageID) {
        String importantFlag = "";
        if (btn_switch.isChecked()) {
            importantFlag = "999";
        }
        // 发消息
        WoXiaoDbHelper.getInstance(this);
        if (imageID == null) {

            MyServerHandler.getInstance(this)
                    .send_Notice(
                            myApp.getMySharedPreference().getSessionKey(),
                            myApp.getMySharedPreference().getUserID(),
                            tv_sendname.getText().toString().trim(),
                            getSend_Renge(),
                            et_content.getText().toString().trim(),
                            DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                            importantFlag);

        } else {

            MyServerHandler.getInstance(this)
                    .send_Notice(
                            myApp.getMySharedPreference().getSessionKey(),
                            myApp.getMySharedPreference().getUserID(),
                            tv_sendname.getText().toString().trim(),
                            getSend_Renge(),
                            et_content.getText().toString().trim(),
                            DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                            imageID, importantFlag);

        }

    }

    /**
     * The loading dialog from send stays up while this prompt shows. Cancel closes both;
     * continuing sends the text without pictures.
     */
    private void haveImageWordInTextContent(String word) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("通知内容中您提到了" + word + ",\r\n是不是忘了添加呢?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingDialog.dismissLoadingDialog();
            }
        });
        builder.setPositiveButton("继续发送",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        subSend(null);

                    }
                });
        builder.show();
    }

    /**
     * Only the first pending path is handled here. uploadHandler removes it and calls back for the
     * next, so files go up in selection order. Each file is cropped, rotated when its orientation
     * reads 90, 180 or 270 degrees, and saved as JPEG quality 60 to the same temp file. That file is
     * overwritten on every round.
     */
    private void putImages() {
        // POST FILE
        try {

            // Always works on index 0; uploadHandler removes that path only after a successful
            // upload.
            String url = MyHttpHandler.getPutImageUrl(4, myApp
                    .getMySharedPreference().getSessionKey());
            LogUtil.e("URL", url);
            Bitmap origin = ToolUtils.cropBitmap(uploadFilePaths.get(0), this);
            int degree = ToolUtils.readPictureDegree(uploadFilePaths.get(0));
            if (degree != 0) {
                ToolUtils.SaveImageToJPEG(ToolUtils.rotaingImageView(degree, origin), myApp
                                .getMySharedPreference().getAppSDCardPath(),
                        "upload_temp.jpg", 60);
            } else
                ToolUtils.SaveImageToJPEG(origin, myApp
                                .getMySharedPreference().getAppSDCardPath(),
                        "upload_temp.jpg", 60);
            // The source bitmap is released once the JPEG is written; the file posted is the temp
            // JPEG, not the picked original.
            origin.recycle();
            httpHandler.postFile(url, new File(myApp.getMySharedPreference()
                    .getAppSDCardPath(), "upload_temp.jpg"), "temp_upload",
                    uploadHandler, UPLOAD_TEMPIMAGE);
        } catch (Exception e) {
            // On failure the remaining paths stay queued, but send clears the queue before the
            // next attempt.
            e.printStackTrace();
            LoadingDialog.dismissLoadingDialog();
            DialogUitls.showToast(this, "上传失败");
        }

    }

    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A "0" result (refused by the server) or "-1" (the post failed) means this upload
            // failed. Any other result is the server id of the uploaded file.
            if (msg.what == UPLOAD_TEMPIMAGE) {
                LogUtil.e("uploadHandler", msg.getData().getString("Result"));
                if ("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())) {
                    // A failed file ends the chain; any ids already in imageIDs are cleared when
                    // send starts again.
                    LoadingDialog.dismissLoadingDialog();
                    DialogUitls.showToast(SendNotice.this, "上传失败");
                } else {

                    // Each id is added with a trailing |: ids 11 then 12 give 11|12|, and the last
                    // character is cut before sending, giving 11|12.
                    imageIDs = imageIDs
                            + msg.getData().getString("Result").trim() + "|";
                    LogUtil.e("imageIDs",
                            imageIDs.substring(0, imageIDs.length() - 1));
                    // Removing the head makes the next file index 0 for putImages.
                    uploadFilePaths.remove(0);
                    if (uploadFilePaths.size() > 0) {
                        // 如果还有图片，继续上传
                        putImages();
                    } else {
                        // 没有图片要上传，直接发消息
                        LogUtil.e("imageIDs",
                                imageIDs.substring(0, imageIDs.length() - 1));
                        subSend(imageIDs.substring(0, imageIDs.length() - 1));
                    }
                }
            }
        }
    };

    /**
     * Handles events posted to the UI bus. An HttpEvent with what 1 carries the fetched class
     * list; a ServerEvent with what 6 carries the send result code.
     */
    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof HttpEvent) {
            HttpEvent httpEvent = (HttpEvent) event;
            LogUtil.e("SendHomework", "onEventMainThread what is :"
                    + httpEvent.getWhat());
            if (httpEvent.getWhat() == 1) {
                // A null list clears the cached one, so the next range tap fetches again; the
                // selector still opens here.
                if (null!=httpEvent.getObj()) {
                    classList=(List<CrsClassEntity>)httpEvent.getObj();
                }else{
                    if (classList!=null&&classList.size()>0) {
                        classList.clear();
                    }
                    classList = null;
                }
                showClassSelector(classList);
                LoadingDialog.dismissLoadingDialog();
            }
        } else if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            switch (serverEvent.getWhat()) {
            case 6:
                LoadingDialog.dismissLoadingDialog();
                // Code 0 is success: the range, class checks, switch, text and pictures are reset
                // for a new notice. Any other code only shows the failure dialog.
                int code = Integer.valueOf(serverEvent.getObj().toString());
                if (code == 0) {
                    classID=0;
                    if (classList != null) {
                        for(int i=0;i<classList.size();i++)
                            classList.get(i).setIsCheck(false);
                    }
                    tv_sect.setText("");
                    // Switching off does not call chkEmpower, since the listener runs the check
                    // only when turned on.
                    btn_switch.setChecked(false);
                    et_content.setText("");
                    MyServerHandler.getInstance(myApp)
                            .addStatusReport(
                                    et_content.getText().toString());
                    // Resets only when there is something to reset: pictures beyond the add tile,
                    // or edit mode where the tile was removed.
                    if (images.size() > 1 || imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
                        images.clear();
                        imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                        setAddImageItem("", 0);
                        imageAdapter.notifyDataSetChanged();
                    }
                    imageIDs = "";

                    DialogUitls.showAlertDialog(this, "家长通知", "发送成功");
                } else
                    DialogUitls.showAlertDialog(this, "家长通知", "发送失败...");

                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
    	// The prompt only appears when there is a picture: more than one entry with the add tile,
    	// or any entry in edit mode, which has no add tile.
    	if((images.size()-1)>0 || imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("退出此次编辑?");
    		builder.setNegativeButton("取消",
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    		builder.setPositiveButton("退出",
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						SendNotice.super.onBackPressed();
    					}
    				});
    		builder.show();
    	}else{
    		super.onBackPressed();
    	}
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sendnotice4;
    }
}
