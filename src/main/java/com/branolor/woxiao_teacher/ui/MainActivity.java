package com.branolor.woxiao_teacher.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.MessagesFragmentListener;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ServiceStatesManager;
import com.branolor.woxiao_teacher.util.UpdateManager;
import com.branolor.woxiao_teacher.view.Notifier;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends BaseActionBarActivity implements View.OnClickListener, MyFragmentTouchListener {

    private LinearLayout mTabMessages;
    private LinearLayout mTabSettings;
    private LinearLayout mTabFound;
    private LinearLayout mTabContacts;

    private ImageButton mImgMessages;
    private ImageButton mImgSettings;
    private ImageButton mImgFound;
    private ImageButton mImgContacts;

    private TextView mTvMessages;
    private TextView mTvMessages_Notify;
    private TextView mTvSettings;
    private TextView mTvFound;
    private TextView mTvContacts;

    MessagesFragment messagesFragment;
    SettingsFragment settingsFragment;
    FoundFragment foundFragment;
    ContactsFragment contactsFragment;

    private int position = 0;
    private MyApp myApp;


    public MessagesFragmentListener messagesFragmentListener;

    public void setMessagesFragmentListener(MessagesFragmentListener messagesFragmentListener) {
        this.messagesFragmentListener = messagesFragmentListener;
    }

    public ContactsFragmentListener contactsFragmentListener;

    public void setContactsFragmentListener(ContactsFragmentListener contactsFragmentListener) {
        this.contactsFragmentListener = contactsFragmentListener;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();
        myApp.getUiEventBus().register(this);

        List<PermissionItem> permissonItems = new ArrayList<>();
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        permissonItems.add(new PermissionItem(Manifest.permission.CAMERA, "拍照", R.drawable.permission_ic_camera));
        permissonItems.add(new PermissionItem(Manifest.permission.CALL_PHONE, "电话", R.drawable.permission_ic_phone));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_SMS, "信息", R.drawable.permission_ic_sms));
        permissonItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风", R.drawable.permission_ic_micro_phone));
        HiPermission.create(myApp)
                .title("敬爱的老师^_^")
                .msg("为了保证所有功能的正常使用，请您允许学优使用以下手机权限！")
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        DialogUitls.showToast(myApp, "你未允许学优的手机权限申请，会导致部分功能不能正常使用！");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });

        startService(new Intent(this, CoreService.class));

        initView();
        selectTab(position);
        Intent intent = getIntent();
        if (!"LOGIN_ACTIVITY".equals(intent.getAction().toString())) {
            if ("WELCOME_ACTIVITY".equals(intent.getAction().toString())) {
                if (!MyServerHandler.getInstance(getApplicationContext()).onUse) {
                    MyServerHandler.getInstance(getApplicationContext()).connectToServer();
                }
            }
        }
        Intent taskService = new Intent(this, TaskService.class);
        int userId = MyApp.getInstance().getMySharedPreference().getUserID();
        taskService.putExtra("userId", userId);
        startService(taskService);


        UpdateManager myUpDate = new UpdateManager(this);

        myUpDate.checkUpdateInfo();
        myUpDate.setUpEventHandler(new UpdateManager.UpdateEventHandler() {
            @Override
            public void onUpdateHandler(int what) {
            }
        });


    }


    private void refresh_ChatNotily() {
        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(this);
        int sum = woXiaoDbHelper.getChat_ListNotifyNum(myApp.getMySharedPreference().getUserID());
        mTvMessages_Notify.setText(sum + "");
        if (sum > 0) {
            mTvMessages_Notify.setVisibility(View.VISIBLE);

        } else {
            mTvMessages_Notify.setVisibility(View.GONE);

        }
        ShortcutBadger.applyCount(this, sum);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (!ServiceStatesManager.isServiceRunning(this)) {
            ServiceStatesManager.startService(this, CoreService.class);
        }
        LogUtil.e("MainActivity", "onStart");
        if (!"".equals(myApp.getMySharedPreference().getSessionKey().trim())) {
            if (!MyServerHandler.getInstance(getApplicationContext()).socketClient.isOnLine) {
                LogUtil.e("MainActivity", "connect socket");
                MyServerHandler.getInstance(getApplicationContext()).connectToServer();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        position = savedInstanceState.getInt("position");
        selectTab(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
    }


    @Override
    protected void onResume() {
        super.onResume();
        myApp.setCurrent_Chat_TargetID(0);
        myApp.setCurrent_Chat_TargetType(0);
        Notifier.clear();
        refresh_ChatNotily();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    private void initView() {

        mTabMessages = (LinearLayout) findViewById(R.id.id_tab_messages);
        mTabMessages.setOnClickListener(this);
        mTabSettings = (LinearLayout) findViewById(R.id.id_tab_settings);
        mTabSettings.setOnClickListener(this);
        mTabFound = (LinearLayout) findViewById(R.id.id_tab_found);
        mTabFound.setOnClickListener(this);
        mTabContacts = (LinearLayout) findViewById(R.id.id_tab_contacts);
        mTabContacts.setOnClickListener(this);

        mImgMessages = (ImageButton) findViewById(R.id.id_tab_messages_img);
        mImgSettings = (ImageButton) findViewById(R.id.id_tab_settings_img);
        mImgFound = (ImageButton) findViewById(R.id.id_tab_found_img);
        mImgContacts = (ImageButton) findViewById(R.id.id_tab_contacts_img);

        mTvMessages = (TextView) findViewById(R.id.id_tab_messages_tv);
        mTvSettings = (TextView) findViewById(R.id.id_tab_settings_tv);
        mTvFound = (TextView) findViewById(R.id.id_tab_found_tv);
        mTvContacts = (TextView) findViewById(R.id.id_tab_contacts_tv);
        mTvMessages_Notify = (TextView) findViewById(R.id.id_tab_messages_notify);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_messages:
                selectTab(0);
                break;
            case R.id.id_tab_found:
                selectTab(1);
                break;
            case R.id.id_tab_settings:
                selectTab(2);
                break;
            case R.id.id_tab_contacts:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    private void selectTab(int position) {
        setTab(position);
    }

    private void hideFragment(FragmentTransaction ft) {
        if (messagesFragment != null) {
            ft.hide(messagesFragment);
        }
        if (contactsFragment != null) {
            ft.hide(contactsFragment);
        }

        if (foundFragment != null) {
            ft.hide(foundFragment);
        }

        if (settingsFragment != null) {
            ft.hide(settingsFragment);
        }
    }

    private void setTab(int i) {

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        hideFragment(fm);
        resetTabs();
        int selectColor = getResources().getColor(R.color.color_bottom_text_press);
        switch (i) {
            case 0:
                if (messagesFragment == null) {
                    messagesFragment = new MessagesFragment();
                    fm.add(R.id.id_main_framelayout, messagesFragment);
                } else {
                    fm.show(messagesFragment);
                }
                position = 0;
                mImgMessages.setImageResource(R.mipmap.icon_message_press);
                mTvMessages.setTextColor(selectColor);
                break;

            case 1:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    fm.add(R.id.id_main_framelayout, foundFragment);

                } else {
                    fm.show(foundFragment);
                }
                position = 1;
                mImgFound.setImageResource(R.mipmap.icon_favorite_press);
                mTvFound.setTextColor(selectColor);
                break;

            case 2:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                    fm.add(R.id.id_main_framelayout, settingsFragment);

                } else {
                    fm.show(settingsFragment);
                }
                position = 2;
                mImgSettings.setImageResource(R.mipmap.icon_set_press);
                mTvSettings.setTextColor(selectColor);
                break;

            case 3:
                if (contactsFragment == null) {
                    contactsFragment = new ContactsFragment();
                    contactsFragment.setMyFragmentTouchListener(this);
                    fm.add(R.id.id_main_framelayout, contactsFragment);

                } else {
                    fm.show(contactsFragment);
                }
                position = 3;
                mImgContacts.setImageResource(R.mipmap.icon_contact_press);
                mTvContacts.setTextColor(selectColor);
                if (contactsFragmentListener != null) {
                    contactsFragmentListener.onActivityView();
                }
                break;
        }

        fm.commit();
    }

    private void resetTabs() {
        int normalColor = getResources().getColor(R.color.color_bottom_text_normal);
        mImgMessages.setImageResource(R.mipmap.icon_message_normal);
        mImgFound.setImageResource(R.mipmap.icon_favorite_normal);
        mImgSettings.setImageResource(R.mipmap.icon_set_normal);
        mImgContacts.setImageResource(R.mipmap.icon_contact_normal);
        mTvMessages.setTextColor(normalColor);
        mTvFound.setTextColor(normalColor);
        mTvSettings.setTextColor(normalColor);
        mTvContacts.setTextColor(normalColor);
    }


    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            LogUtil.d("MainAcitivity", "onEventMainThread:" + serverEvent.getWhat());
            switch (serverEvent.getWhat()) {
                case 3:
                case 4:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
                case 10:
                    messagesFragmentListener.onRefresh();
                    break;
                case 8:
                case 11:
                case 12:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
                case 9:
                    if (contactsFragmentListener != null) {
                        contactsFragmentListener.onRefresh();
                    }
                    break;
                case 2:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else if (event instanceof NetworkEvent) {
            messagesFragment.onNetWorkStatus(event.getWhat());
        }
    }


    @Override
    public boolean onFragmentTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            CloseInput();
        }
        return super.onTouchEvent(event);
    }


    public void CloseInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
