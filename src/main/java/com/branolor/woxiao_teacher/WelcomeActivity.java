/*
 * Works as the splash screen. It goes full screen, initializes the database helper, and, when an
 * SD card is present, creates the app and icon folders and records their paths in preferences.
 * After 1.7 seconds it opens the login screen if there is no session key, or otherwise the main
 * screen, and then finishes itself. It also logs push notifications that the user opens.
 */
package com.branolor.woxiao_teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.Map;

/**
 * 启动页
 */
public class WelcomeActivity extends AndroidPopupActivity {
    /**
     * Cached application singleton, used by the delayed runnable.
     */
    MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除信号栏
        setContentView(R.layout.nwelcome);
        myApp = MyApp.getInstance();
        // Called only to create the helper singleton early. The returned instance is not kept.
        DBHelper.getInstance(getApplicationContext());
        //建立应用在SD卡中的目录
        if (ToolUtils.existSDcard()) {
            String sdpath = ToolUtils.getSDCardPath() + "/.appvendor/campus_teacher";
            boolean created = ToolUtils.createFolder(sdpath); //建立应用的根目录
            // The app path is saved only when createFolder reports success. The icon path below is
            // saved regardless.
            if (created) {
                myApp.getMySharedPreference().setAppSDCardPath(sdpath);
            }
            String iconSdpath = sdpath + "/icon";
            ToolUtils.createFolder(iconSdpath); //建立应用图片的目录
            myApp.getMySharedPreference().setAppIconPath(iconSdpath);
        } else {
            DialogUitls.showToast(this, "没有发现SD卡");
        }


        // Posted on the main thread, so the routing code runs on the UI thread after 1700 ms.
        new Handler().postDelayed(new Runnable() {//延时跳转到登录页或主页
            @Override
            public void run() {

                // A session key equal to the empty string routes to login. Any other value counts
                // as signed in.
                if ("".equals(myApp.getMySharedPreference().getSessionKey())) {
                    Intent intentLoginActivity = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intentLoginActivity.setAction("LOGIN");
                    startActivity(intentLoginActivity);
                } else {
                    // Sets the handler singleton's onUse flag before the main screen opens.
                    MyServerHandler.getInstance(myApp.getApplicationContext()).onUse = true;
                    Intent intentMainActivity = new Intent(WelcomeActivity.this, MainActivity.class);
                    intentMainActivity.setAction("WELCOME_ACTIVITY");
                    startActivity(intentMainActivity);
                }
                // Finishing removes the splash from the back stack whichever screen was started.
                WelcomeActivity.this.finish();
            }
        }, 1700);

    }

    /**
     * Called by the push base class when a system notification is opened. The title, summary and
     * extras are only logged.
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        LogUtil.d("OnMiPushSysNoticeOpened", " title: " + title
                + ", content: " + summary + ", extMap: " + extraMap);
    }


}
