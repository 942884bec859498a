/*
 * Runs the screen where a teacher writes a notice to colleagues, picks who receives it, attaches
 * up to five pictures and can mark it important. Choosing a range sets send_Mode, loads or reuses
 * the candidate list for that mode and opens a selector activity; its result fills selectorItems,
 * members and the range label. Sending checks the input, then uploads pictures one at a time
 * through uploadHandler, collecting server image IDs in imageIDs. subSend then posts the notice
 * through MyServerHandler. Candidate lists and the send outcome come back as event-bus events to
 * onEventMainThread; member names and the quota check come back through Handler fields.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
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
import com.branolor.woxiao_teacher.view.flowlayout.FlowLayout;
import com.branolor.woxiao_teacher.view.flowlayout.TagAdapter;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SendTeacherNotice extends BaseActivity implements View.OnClickListener {

    /**
     * These values are both the indexes of send_Mode_Items in the range dialog and the request and
     * result codes used with the selector activities. Index 0, the whole school, has no constant
     * of its own.
     */
    public static final int SEND_MODE_SCHDEPTS = 0x01;
    public static final int SEND_MODE_GROUP = 0x02;
    public static final int SEND_MODE_TEACHER = 0x03;

    /**
     * -1 means no range is chosen. send refuses to run in that state, and turning on the important
     * switch skips the quota check.
     */
    private int send_Mode = -1;

    private TextView tv_title;
    private ImageButton btn_back;
    private TextView btn_send;
    private TextView tv_content_count;
    private AutoSaveEditText et_content;
    private RelativeLayout btn_range;
    private RelativeLayout rl_important_notice;//查看重要通知
    private TextView tv_range;
    private RelativeLayout drawer_rl;
    private TextView drawer_tv;
    private ImageView drawer_imag;
    private RelativeLayout range_detail_rl;
    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;

    private Switch btn_switch;

    /**
     * Targets currently chosen. getSend_TargetIDs builds the request's range from these; when the
     * list is empty, the range sent is "0".
     */
    private List<SelectorItemsEntity> selectorItems = new ArrayList<SelectorItemsEntity>();
    /**
     * Candidate lists cached per mode. Each is null until loaded, and is then replaced by the list
     * the selector returns, so reopening the selector shows the earlier checks.
     */
    private List<SelectorItemsEntity> teacherItems = null;
    private List<SelectorItemsEntity> schdeptItems = null;
    private List<SelectorItemsEntity> teaGroupItems = null;
    private String[] send_Mode_Items = new String[]{"发全校同事", "按部门", "按分组", "具体对象"};

    /**
     * Names shown in the tag layout under the drawer. Teacher mode fills it straight from the
     * selector result; department and group modes fill it only when the drawer is first expanded.
     */
    private List<String> members = new ArrayList<String>();

    private MyApp myApp;
    private MyHttpHandler httpHandler;

    /**
     * Grid tiles. Type 1 is a picture; type 0 is the add tile with an empty path. In add mode the
     * add tile is kept last, and only while fewer than MAX_IMAGES pictures are present.
     */
    private List<AddImageItemEntity> images = new ArrayList<AddImageItemEntity>();
    private GridView grid_images;
    private GridView_AddImageAdapter imageAdapter;

    /**
     * 512 cannot collide with the mode codes 1 to 3, so onActivityResult can tell the picker's
     * result from a selector's.
     */
    public final static int REQUST_PHOTO = 512;
    public static final int MAX_IMAGES = 5;

    /**
     * Upload queue. putImages always uploads the head, and uploadHandler removes it once the
     * upload succeeds.
     */
    private List<String> uploadFilePaths = new ArrayList<String>();
    private final int UPLOAD_TEMPIMAGE = 888;

    private ACache mCache;
    /**
     * Same key for the draft that AutoSaveEditText stores and the draft that initData reads back.
     */
    private final String ACACHE_KEY = "teacher_notice";

    private String imageIDs = "";

    private Gson gson;

    /**
     * Always appends at the end, so calling it after adding pictures keeps the add tile last.
     */
    private void setAddImageItem(String imagePath, int imageType) {
        AddImageItemEntity item = new AddImageItemEntity();
        item.setImagePath(imagePath);
        item.setImageType(imageType);
        images.add(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sendteachernotice4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        myApp = MyApp.getInstance();
        // Registration lets onEventMainThread receive HttpEvent and ServerEvent; onDestroy
        // unregisters it.
        myApp.getUiEventBus().register(this);

        httpHandler = new MyHttpHandler(myApp);
        gson = new Gson();
        mInflater = LayoutInflater.from(this);
        this.mCache = ACache.get(this);
        this.initView();

        this.initData();
    }

    void initData() {
        // Restores the saved draft, using an empty string when nothing is cached under the key.
        this.et_content.AutoEditTextSetText(mCache.getAsString(this.ACACHE_KEY) != null ? mCache.getAsString(this.ACACHE_KEY) : "");
        // Puts the cursor after the restored text.
        this.et_content.setSelection(this.et_content.getText().toString().length());

        // The grid starts with only the add tile, so the first tap opens the picker.
        this.setAddImageItem("", 0);
        imageAdapter = new GridView_AddImageAdapter(this, images);
        grid_images.setAdapter(imageAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    void initView() {

        this.btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        this.btn_back.setOnClickListener(this);

        this.btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        this.btn_send.setOnClickListener(this);
        this.btn_send.setText("发送");

        this.tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        this.tv_title.setText("通知同事");

        this.tv_content_count = (TextView) findViewById(R.id.id_sendteachernotice_tv_content_count);
        this.et_content = (AutoSaveEditText) findViewById(R.id.id_sendteachernotice_et_content);
        // initData reads the saved draft back under the same key.
        this.et_content.setKey(ACACHE_KEY);
        this.et_content.setTextView(tv_content_count);
        this.et_content.setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {
            @Override
            public void onTextChanger(String text) {
                et_content.AutoEditTextSetText(text);
            }
        });

        this.btn_range = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_range);
        this.btn_range.setOnClickListener(this);

        this.tv_range = (TextView) findViewById(R.id.id_sendteachernotice_tv_range);
        this.tv_range.setText("");

        this.rl_important_notice = (RelativeLayout) findViewById(R.id.rl_important_notice);
        // The row for viewing important notices is hidden on this screen.
        this.rl_important_notice.setVisibility(View.GONE);

        this.drawer_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_drawer);
        this.drawer_rl.setOnClickListener(this);
        this.drawer_tv = (TextView) findViewById(R.id.id_sendteachernotice_drawer_tv);
        this.drawer_imag = (ImageView) findViewById(R.id.id_sendteachernotice_drawer_image);

        this.range_detail_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_rl_range_detail);
        this.mFlowLayout = (TagFlowLayout) findViewById(R.id.id_sendteachernotice_TagFlowLayout);
        // No range is chosen yet, so the drawer starts hidden with a count of 0.
        this.initDrawerView();

        this.btn_switch = (Switch) findViewById(R.id.id_sendteacher_btn_switch);
        this.btn_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only switching on is checked, and only once a range exists, because the check
                // sends the current target IDs.
                if (send_Mode != -1 && isChecked == true) {
                    chkEmpower();
                }
            }
        });

        grid_images = (GridView) findViewById(R.id.id_sendteachernotice_gridview);
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                AddImageItemEntity item = (AddImageItemEntity) parent.getAdapter().getItem(position);

                // Only the add tile opens the picker, and only in add mode; picture tiles ignore
                // taps.
                if (item.getImageType() == 0 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
                    Intent intent = new Intent(SendTeacherNotice.this, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", true);
                    // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或多选/MultiImageSelectorActivity.MODE_MULTI)
                    intent.putExtra("select_count_mode", 1);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", SendTeacherNotice.MAX_IMAGES);

                    // 默认选择
                    if (images.size() > 1) {
                        // In add mode the last tile is the add tile, so every tile before it is a
                        // picture. For example, tiles [a, b, add] give default_list [a, b], and
                        // the picker opens with those two already selected.
                        List<String> DefaultPaths = new ArrayList<String>();

                        for (int i = 0; i < images.size() - 1; i++) {
                            DefaultPaths.add(images.get(i).getImagePath());
                        }

                        intent.putExtra("default_list", (Serializable) DefaultPaths);
                    }
                    startActivityForResult(intent, REQUST_PHOTO);
                }
            }
        });
        grid_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                AddImageItemEntity item = (AddImageItemEntity) parent.getAdapter().getItem(position);
                // Long-pressing a picture in add mode switches to delete mode and removes the add
                // tile, so every remaining tile is a picture.
                if (item.getImageType() == 1 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i).getImageType() == 0)
                            images.remove(i);
                    }
                    imageAdapter.notifyDataSetChanged();
                } else if (item.getImageType() == 1 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                    if (images.size() < MAX_IMAGES) {
                        setAddImageItem("", 0);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Asks the server whether this user may send an important notice to the current range.
     * Send_Mode is fixed at 1, and Ranges is the comma list of target IDs. The reply reaches
     * handler with what 999.
     */
    private void chkEmpower() {
        LoadingDialog.showLoadingDialog(this);
        String strURL = MyHttpHandler.getImportanceMSGremainUrl(MyHttpHandler.HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER, myApp.getMySharedPreference().getUserID());
        strURL += "&Send_Mode=" + 1 + "&Ranges=" + getSend_TargetIDs();

        this.httpHandler.getHttpJson(strURL, this.handler, 999);
    }


    /**
     * Resets to the no-range state: drawer hidden and collapsed, count 0, member names cleared.
     */
    void initDrawerView() {
        this.drawer_rl.setVisibility(View.GONE);
        this.range_detail_rl.setVisibility(View.GONE);
        this.setDrawerImageView(270);
        this.drawer_tv.setText("共发送0人");
        this.members.clear();
    }

    /**
     * Shows the drawer header, collapsed, with the given count. members is left untouched, so
     * callers clear or fill it themselves.
     */
    void setDrawerView(int count) {
        this.drawer_rl.setVisibility(View.VISIBLE);
        this.range_detail_rl.setVisibility(View.GONE);
        this.setDrawerImageView(270);
        this.drawer_tv.setText("共发送" + count + "人");
    }

    /**
     * Binds the current members list to the tag layout. Call it again after members changes so the
     * layout shows the new names.
     */
    void initMemberView() {
        mFlowLayout.setAdapter(new TagAdapter<String>(members) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_tagflow,
                        mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * Decodes the arrow resource on each call and rotates it: 270 degrees marks the drawer as
     * collapsed, 90 as expanded.
     */
    private void setDrawerImageView(int rotage) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.all_icon_back_pressed_light);

        Bitmap rotated = ToolUtils.rotaingImageView(rotage, bitmap);
        this.drawer_imag.setImageBitmap(rotated);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                send();
                break;
            case R.id.id_sendteachernotice_btn_drawer://展开
                // Collapses the drawer if it is open. Otherwise it opens at once when names are
                // known, or loads them first, in which case memberHandler opens the drawer.
                if (this.range_detail_rl.getVisibility() == View.VISIBLE) {

                    this.setDrawerImageView(270);
                    this.range_detail_rl.setVisibility(View.GONE);
                    this.range_detail_rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));

                } else {
                    if (this.members.size() > 0) {
                        this.setDrawerImageView(90);
                        this.range_detail_rl.setVisibility(View.VISIBLE);
                        this.range_detail_rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
                    } else {

                        LoadingDialog.showLoadingDialog(this);
                        this.loadMembers();
                    }
                }
                break;
            case R.id.id_sendteachernotice_btn_range:
                this.selectorSendMode();
                break;
            default:
                break;

        }
    }

    /**
     * Sends one request per selected item: URL type 9 for departments or 10 for groups, each with
     * that item's value as GroupID. Each reply arrives on its own at memberHandler with what 100
     * and appends its names.
     */
    private void loadMembers() {

        for (int i = 0; i < this.selectorItems.size(); i++) {
            String strURL = "";
            if (this.send_Mode == SEND_MODE_SCHDEPTS) {
                strURL = MyHttpHandler.getJSONUrl(9, myApp.getMySharedPreference().getSessionKey().trim());
            } else if (this.send_Mode == SEND_MODE_GROUP) {
                strURL = MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey().trim());
            }

            strURL += "&GroupID=" + this.selectorItems.get(i).getItemsValue();
            this.httpHandler.getHttpJson(strURL, this.memberHandler, 100);
        }
    }


    /**
     * Shows the range dialog. Tapping an item sets send_Mode immediately, and 确定 then acts on
     * whatever send_Mode holds.
     */
    private void selectorSendMode() {

        // 取消 (or back) puts back the mode the current range was chosen with.
        final int lastMode = send_Mode;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择发送范围");
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                send_Mode = lastMode;
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                send_Mode = lastMode;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (send_Mode) {
                    // Whole school: no selector opens. The selection is emptied so the target IDs
                    // become "0", and the drawer is hidden.
                    case 0:
                        tv_range.setText("发全校同事");
                        initDrawerView();
                        clearSelectorItems();
                        break;
                    case SEND_MODE_SCHDEPTS:
                        tv_range.setText("按部门");
                        // A cached list opens the selector at once; otherwise the list is fetched
                        // and HttpEvent 3 opens the selector.
                        if (schdeptItems != null && schdeptItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getSchDepts(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                    case SEND_MODE_GROUP:
                        tv_range.setText("按分组");
                        // When there is no cached list, HttpEvent 4 delivers the groups, or
                        // reports that none exist.
                        if (teaGroupItems != null && teaGroupItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getTeacherGroup(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                    case SEND_MODE_TEACHER:

                        // The label is not set here for teachers; the selector's result builds it
                        // from the chosen names. A fetch is answered by HttpEvent 2.
                        if (teacherItems != null && teacherItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getAllTeacher(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Pre-checks the current mode; with send_Mode at -1, no item is checked.
        builder.setSingleChoiceItems(send_Mode_Items, send_Mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This takes effect immediately; 取消 (or back) undoes it.
                send_Mode = which;
            }
        });
        builder.show();
    }


    /**
     * Steps run in this order: check the range, check the text, upload pictures, warn about
     * picture words, then send. Each step can end the attempt.
     */
    void send() {
        if (send_Mode == -1) {
            DialogUitls.showToast(this, "请选择发送范围");
            return;
        } else if ("".equals(this.et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入通知内容...");
            return;
        }
        LoadingDialog.showLoadingDialog(this, "发送中...");

        // Both lists are rebuilt on every attempt, so a failed earlier upload leaves nothing
        // behind.
        this.uploadFilePaths.clear();
        this.imageIDs = "";

        // Only type 1 tiles are queued; the add tile is skipped.
        for (int i = 0; i < this.images.size(); i++) {
            if (this.images.get(i).getImageType() == 1) {
                this.uploadFilePaths.add(this.images.get(i).getImagePath());
            }
        }
        // With pictures attached, the picture-word check is skipped and sending continues from
        // uploadHandler after the last upload.
        if (this.uploadFilePaths.size() > 0) {
            this.putImages();
            return;
        }

        // A notice with no pictures but a picture word in the text asks for confirmation first.
        // The first word found, in this order, is the one quoted. For the traditional-script
        // matches the prompt names the simplified word.
        if (this.et_content.getText().toString().trim().indexOf("图片") >= 0) {
            this.haveImageWordInTextContent("图片");
            return;

        } else if (this.et_content.getText().toString().trim().indexOf("照片") >= 0) {
            this.haveImageWordInTextContent("照片");
            return;
        } else if (this.et_content.getText().toString().trim().indexOf("相片") >= 0) {
            this.haveImageWordInTextContent("相片");
            return;
        } else if (this.et_content.getText().toString().trim().indexOf("像片") >= 0) {
            this.haveImageWordInTextContent("像片");
            return;
        } else if (this.et_content.getText().toString().trim().indexOf("圖片") >= 0) {
            this.haveImageWordInTextContent("图片");
            return;
        } else if (this.et_content.getText().toString().trim().indexOf("看圖") >= 0) {
            this.haveImageWordInTextContent("看图");
            return;
        }

        // No pictures and no picture word, so the notice goes out without image IDs.
        this.subSend(null);
        return;
    }

    /**
     * A null ImageIDs picks the overload without image IDs. Both calls pass the session key, the
     * user ID, the user's name from the local database, the mode, the target IDs, the trimmed
     * text, the current time as yyyyMMdd HH:mm:ss and the important flag. The outcome comes back
     * as ServerEvent 7.
     */
    private void subSend(String ImageIDs) {
        boolean isChecked = this.btn_switch.isChecked();
        // "999" marks the notice as important
        String importantFlag = isChecked ? "999" : "";

        WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(SendTeacherNotice.this);
        if (ImageIDs == null) {
            MyServerHandler.getInstance(this).send_TeacherNotice(myApp.getMySharedPreference().getSessionKey(), myApp.getMySharedPreference().getUserID(), dbHelper.getUserName(myApp.getMySharedPreference().getUserID()),
                    send_Mode, getSend_TargetIDs(), et_content.getText().toString().trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), importantFlag);
        } else {
            MyServerHandler.getInstance(this).send_TeacherNotice(myApp.getMySharedPreference().getSessionKey(), myApp.getMySharedPreference().getUserID(), dbHelper.getUserName(myApp.getMySharedPreference().getUserID()),
                    send_Mode, getSend_TargetIDs(), et_content.getText().toString().trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), ImageIDs, importantFlag);
        }

    }

    /**
     * Joins the selected item values with commas and cuts the trailing comma. For example, values
     * 12 and 15 give "12,15". An empty selection gives "0", which is what whole-school mode sends.
     */
    String getSend_TargetIDs() {

        String strRange = "";
        if (selectorItems.size() > 0) {
            for (int i = 0; i < selectorItems.size(); i++) {
                strRange += selectorItems.get(i).getItemsValue() + ",";
            }
            strRange = strRange.substring(0, strRange.length() - 1);
        } else {
            strRange = "0";
        }
        return strRange;
    }

    /**
     * Departments and groups open PublicSelectorGroupItems, and teachers open PublicSelectorItems,
     * each with the cached list so earlier checks show. send_Mode is used as the request code. The
     * callers only reach this with modes 1 to 3.
     */
    void intentSelectItemsView() {

        Intent intent = null;
        switch (send_Mode) {
            case SEND_MODE_SCHDEPTS:
                intent = new Intent(this, PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", send_Mode + "");
                tv_range.setText("按部门");
                intent.putExtra("Title", "按部门");
                intent.putExtra("SelectorItems", (Serializable) schdeptItems);
                break;
            case SEND_MODE_GROUP:
                intent = new Intent(this, PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", send_Mode + "");
                tv_range.setText("按分组");
                intent.putExtra("Title", "按分组");
                intent.putExtra("SelectorItems", (Serializable) teaGroupItems);
                break;
            case SEND_MODE_TEACHER:

                intent = new Intent(this, PublicSelectorItems.class);
                intent.putExtra("SEND_MODE", send_Mode + "");
                intent.putExtra("Title", "具体对象");
                intent.putExtra("SelectorItems", (Serializable) this.teacherItems);
                break;
            default:
                break;
        }
        startActivityForResult(intent, send_Mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        int count = 0;
        String SelectedName = ""; //添加选中名称
        // The picker's selection replaces all tiles, so pictures deselected in the picker
        // disappear. For example, three paths give three picture tiles plus the add tile. With
        // five paths, no add tile is added.
        if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // 获取返回的图片列表
                List<String> path = data.getStringArrayListExtra("select_result");
                images.clear();
                for (int i = 0; i < path.size(); i++) {

                    this.setAddImageItem(path.get(i).trim(), 1);
                }
                if (path.size() < MAX_IMAGES) {
                    this.setAddImageItem("", 0);
                }
                imageAdapter.notifyDataSetChanged();
            }
            // Results from a cancelled picker fall through to here and leave the tiles unchanged.
            return;
        }


        // the selector returns the send mode as result code
        switch (resultCode) {
            // An extra whose string form is empty means nothing was chosen. The range returns to
            // none, and the cached checks are cleared before send_Mode becomes -1, because
            // initItemsCheckBox picks the list by send_Mode.
            case SEND_MODE_TEACHER:
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    this.tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    this.members.clear();
                    this.initDrawerView();
                    this.send_Mode = -1;
                    return;
                }
                // The returned list, with its check marks, becomes the new cache for the next time
                // the selector opens.
                this.teacherItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");

                this.selectorItems.clear();
                this.members.clear();

                // Each checked teacher adds one to the count and one name to members. The label
                // keeps the first two names. For example, checked A, B and C give "A,B等3人";
                // checked A and B alone give "A,B".
                if (this.teacherItems.size() > 0) {
                    for (int i = 0; i < this.teacherItems.size(); i++) {
                        if (this.teacherItems.get(i).getItemsCheck()) {
                            this.selectorItems.add(this.teacherItems.get(i));
                            this.members.add(this.teacherItems.get(i).getItemsText().trim());
                            count += 1;
                            if (this.selectorItems.size() <= 2) {
                                SelectedName += this.teacherItems.get(i).getItemsText() + ",";
                            }
                        }
                    }
                    SelectedName = SelectedName.substring(0, SelectedName.length() - 1);
                    if (this.selectorItems.size() > 2) {
                        SelectedName += "等" + this.selectorItems.size() + "人";
                    }
                }
                this.tv_range.setText(SelectedName);
                this.setDrawerView(count);
                // Teacher names are already in members, so the drawer can expand without a
                // request.
                this.initMemberView();

                break;
            // Same empty-result reset as the teacher branch, for groups.
            case SEND_MODE_GROUP:
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    this.tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    this.members.clear();
                    this.initDrawerView();
                    this.send_Mode = -1;
                    return;
                }
                // The returned group list becomes the cache, so reopening the selector shows these
                // checks.
                this.teaGroupItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");
                this.selectorItems.clear();
                this.members.clear();

                if (this.teaGroupItems.size() > 0) {
                    for (int i = 0; i < this.teaGroupItems.size(); i++) {
                        if (this.teaGroupItems.get(i).getItemsCheck()) {
                            // Each checked group's memo, parsed as an integer, is added to the
                            // total shown in the drawer. For example, memos "4" and "6" give
                            // 共发送10人. Names are not filled here; expanding the drawer loads them
                            // through loadMembers.
                            count += Integer.valueOf(this.teaGroupItems.get(i).getItemsMemo()).intValue();
                            this.selectorItems.add(this.teaGroupItems.get(i));

                            if (this.selectorItems.size() <= 2) {
                                SelectedName += this.teaGroupItems.get(i).getItemsText() + ",";
                            }
                        }
                    }
                    SelectedName = SelectedName.substring(0, SelectedName.length() - 1);
                    if (this.selectorItems.size() > 2) {
                        // Past two groups, the label becomes, for example, "X,Y等3个分组".
                        SelectedName += "等" + this.selectorItems.size() + "个分组";
                    }
                }
                this.tv_range.setText(SelectedName);

                this.setDrawerView(count);

                break;

            case SEND_MODE_SCHDEPTS:
                // Same empty-result reset as the other branches, for departments.
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    this.tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    this.members.clear();
                    this.send_Mode = -1;
                    this.initDrawerView();
                    return;
                }
                this.schdeptItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");
                this.selectorItems.clear();
                this.members.clear();

                if (this.schdeptItems.size() > 0) {
                    for (int i = 0; i < this.schdeptItems.size(); i++) {
                        if (this.schdeptItems.get(i).getItemsCheck()) {
                            // Department totals are summed from the memo in the same way as group
                            // totals, and the label ends in 个部门 past two departments.
                            count += Integer.valueOf(this.schdeptItems.get(i).getItemsMemo()).intValue();
                            this.selectorItems.add(this.schdeptItems.get(i));

                            if (this.selectorItems.size() <= 2) {
                                SelectedName += this.schdeptItems.get(i).getItemsText() + ",";
                            }
                        }
                    }
                    SelectedName = SelectedName.substring(0, SelectedName.length() - 1);
                    if (this.selectorItems.size() > 2) {
                        SelectedName += "等" + this.selectorItems.size() + "个部门";
                    }
                }
                this.tv_range.setText(SelectedName);
                this.setDrawerView(count);
                break;
        }
    }


    /**
     * Unchecks every item in the cached list for the current mode, so the next selector opens with
     * nothing checked. Modes 0 and -1 match no case and change nothing.
     */
    void initItemsCheckBox() {
        switch (this.send_Mode) {
            case SEND_MODE_SCHDEPTS:
                for (int i = 0; i < this.schdeptItems.size(); i++) {
                    this.schdeptItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_GROUP:
                for (int i = 0; i < this.teaGroupItems.size(); i++) {
                    this.teaGroupItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_TEACHER:
                for (int i = 0; i < this.teacherItems.size(); i++) {
                    this.teacherItems.get(i).setItemsCheck(false);
                }
                break;
        }
    }

    private void clearSelectorItems() {
        this.selectorItems.clear();
    }

    /**
     * 取消 also dismisses the loading dialog that send showed, leaving the text open for editing.
     * 继续发送 sends without pictures.
     */
    private void haveImageWordInTextContent(String word) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("通知内容中您提到了" + word + ",\r\n是不是忘了添加呢?");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingDialog.dismissLoadingDialog();
            }
        });
        dialog.setPositiveButton("继续发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subSend(null);
            }
        });
        dialog.show();
    }

    //region UpLoad Image
    private void putImages() {

        // Uploads only the head of the queue. The picture is cropped and rotated as needed, saved
        // to upload_temp.jpg, and posted under the form name temp_upload, with the reply going to
        // uploadHandler as what 888. Any exception shows 上传失败, and the queue is left as it was.
        try {
            String strURL = MyHttpHandler.getPutImageUrl(4, myApp.getMySharedPreference().getSessionKey());
            LogUtil.e("URL", strURL);


            Bitmap bitmap = ToolUtils.cropBitmap(uploadFilePaths.get(0), this);

            int DegreeValue = ToolUtils.readPictureDegree(uploadFilePaths.get(0));
            // A 90, 180 or 270 degree orientation is corrected before saving. The JPEG is written at
            // quality 60 to the shared temp file that postFile reads below.
            if (DegreeValue != 0) {
                Bitmap rotated = ToolUtils.rotaingImageView(DegreeValue, bitmap);
                ToolUtils.SaveImageToJPEG(rotated, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
            } else {
                ToolUtils.SaveImageToJPEG(bitmap, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
            }


            // The upload reads the saved file, so the source bitmap is no longer needed once the
            // JPEG is written.
            bitmap.recycle();

            this.httpHandler.postFile(strURL,
                    new File(myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg"),
                    "temp_upload",
                    uploadHandler,
                    this.UPLOAD_TEMPIMAGE);


        } catch (Exception ex) {
            ex.printStackTrace();
            LoadingDialog.dismissLoadingDialog();
            DialogUitls.showToast(this, "上传失败");
        }


    }

    /**
     * Drives the upload chain: each success starts the next putImages, and the last one hands the
     * joined IDs to subSend.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPLOAD_TEMPIMAGE:
                    LogUtil.e("uploadHandler", msg.getData().getString("Result"));

                    // A result of "0" means the server rejected the upload, "-1" that the post
                    // failed. The remaining paths stay queued and nothing is sent.
                    if ("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())) {
                        LoadingDialog.dismissLoadingDialog();
                        DialogUitls.showToast(SendTeacherNotice.this, "上传失败");
                    } else {
                        // Each successful upload returns an image ID; IDs are joined with "|" and
                        // the trailing bar is cut before sending. For example, results "12" and
                        // "15" give "12|15|", which is sent as "12|15". The list is emptied when
                        // a send starts and after a successful one.
                        imageIDs += msg.getData().getString("Result").trim() + "|";
                        LogUtil.e("imageIDs", imageIDs.substring(0, imageIDs.length() - 1));
                        // Removing the uploaded head makes index 0 the next file for putImages.
                        uploadFilePaths.remove(0);
                        if (uploadFilePaths.size() > 0) {
                            putImages();
                        } else {
                            LogUtil.e("imageIDs", imageIDs.substring(0, imageIDs.length() - 1));
                            subSend(imageIDs.substring(0, imageIDs.length() - 1));
                        }

                    }
                    break;
            }
        }
    };
    //endregion

    //region ChkEmperor
    Handler handler = new Handler() {
        // Answers chkEmpower. The loading dialog is dismissed for any message. "0" means the user
        // may send an important notice, and the switch stays on. "3" means the user is not an
        // administrator; any other value means the monthly quota is used up. In both of those
        // cases the switch is turned off, which triggers no new check because it is unchecked.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            switch (msg.what) {
                case 999:
                    if (!"0".equals(msg.getData().getString("JSON"))) {
                        if ("3".equals(msg.getData().getString("JSON"))) {
                            DialogUitls.showAlertDialog(SendTeacherNotice.this, "温馨提示", "老师您好，系统检测到您尝试发送“重要通知”，因为您不是“管理员”身份，所以请改为“普通通知”发送。");
                        } else {
                            DialogUitls.showAlertDialog(SendTeacherNotice.this, "温馨提示", "老师您好，系统检测到您尝试发送“重要通知”，因为您的当月的配额已用完，所以该次所有消息均未发送出去，请改为“普通通知”发送。下一个自然月系统会自动为您重新配额");
                        }

                        btn_switch.setChecked(false);
                    }
                    break;
            }
        }

    };
    //endregion


    //region Load Members
    Handler memberHandler = new Handler() {
        // Each reply expands the drawer and appends its names, so with several selected items the
        // names build up reply by reply and the layout is rebound each time. A reply of "null", in
        // any case, adds nothing, but the drawer still opens.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    LoadingDialog.dismissLoadingDialog();

                    setDrawerImageView(90);
                    range_detail_rl.setVisibility(View.VISIBLE);
                    range_detail_rl.startAnimation(AnimationUtils.loadAnimation(SendTeacherNotice.this, R.anim.footer_appear));

                    if (!"null".equals(msg.getData().getString("JSON").trim().toLowerCase())) {
                        List<GroupMemberEntity> members_Group = gson.fromJson(msg.getData().getString("JSON").trim(), new TypeToken<List<GroupMemberEntity>>() {
                        }.getType());

                        for (int i = 0; i < members_Group.size(); i++) {
                            members.add(members_Group.get(i).getMemberName().trim());
                        }
                        initMemberView();
                    }
                    break;
            }
        }

    };
    //endregion


    //region Event Handler
    public void onEventMainThread(MyServerEvent msg) {


        // Candidate-list replies: 2 brings teachers, 3 brings departments and 4 brings groups.
        // Each opens the selector when a list arrives. A null group list resets the range and
        // sends the user to MyGroupActivity instead. The loading dialog is dismissed after any
        // HttpEvent.
        if (msg instanceof HttpEvent) {

            HttpEvent httpEvent = (HttpEvent) msg;

            LogUtil.e("Send", "onEventMainThread what is :" + httpEvent.getWhat());
            switch (httpEvent.getWhat()) {
                case 2://获取全校教师
                    if (httpEvent.getObj() != null) {

                        teacherItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(this, "加载失败...");
                    }
                    break;
                case 3://获取学校部门
                    if (httpEvent.getObj() != null) {
                        schdeptItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(this, "没有部门可选");
                    }
                    break;
                case 4://获取老师分组
                    if (httpEvent.getObj() != null) {

                        teaGroupItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        this.tv_range.setText("");
                        send_Mode = -1;
                        startActivity(new Intent(this, MyGroupActivity.class));
                    }
                    break;
            }
            LoadingDialog.dismissLoadingDialog();
        } else if (msg instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) msg;
            // 7 reports the outcome of send_TeacherNotice; its object, read as an integer, is 0 on
            // success.
            if (serverEvent.getWhat() == 7) {
                LoadingDialog.dismissLoadingDialog();
                if (Integer.valueOf(serverEvent.getObj().toString()).intValue() == 0) {
                    // On success the form is reset. The checks are cleared before send_Mode
                    // becomes -1, because initItemsCheckBox needs the mode that was used.
                    MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());
                    this.tv_range.setText("");
                    this.clearSelectorItems();
                    initItemsCheckBox();
                    this.initDrawerView();
                    this.send_Mode = -1;
                    this.btn_switch.setChecked(false);
                    this.et_content.setText("");

                    // The grid is rebuilt only if pictures were attached or delete mode was on;
                    // afterwards it holds just the add tile in add mode.
                    if (this.images.size() > 1 || this.imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
                        this.images.clear();
                        this.imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                        this.setAddImageItem("", 0);
                        this.imageAdapter.notifyDataSetChanged();
                    }
                    imageIDs = "";
                    DialogUitls.showAlertDialog(SendTeacherNotice.this, "同事通知", "发送成功");
                } else {
                    // On failure all input is kept, so the user can send again.
                    DialogUitls.showAlertDialog(SendTeacherNotice.this, "同事通知", "发送失败...");
                }
            }

        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // More than one tile means at least one picture is picked while the add tile is present;
        // delete mode has no add tile, so there any tile is a picture. Only then is the user asked
        // before leaving.
        if (this.images.size() - 1 > 0 || this.imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
            // Leaving asks for confirmation; 退出 runs the default back action, and 取消 stays on the
            // screen.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("退出此次编辑?");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendTeacherNotice.super.onBackPressed();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
