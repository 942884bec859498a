/*
 * Shows the teacher's "me" screen: a title, the avatar, the teacher's name and four rows that each
 * open another screen. The name is read from the local database by the stored user ID. If that
 * name is empty, the fragment shows a loading dialog and requests the user's info from the server.
 * mHandler then stores the reply in the database, fills in the user ID if none was stored, starts
 * an avatar download and calls initData to redraw the name. onActivityResult reuses initData and
 * reloads the avatar, so edits made on the personal-info screen appear on return.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置模块Fragment
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout btn_userinfo;//个人信息
    private RelativeLayout btn_about;//关于
    private RelativeLayout btn_mygroup;//我的群组
    private RelativeLayout btn_myclsclass;//我的班级
    private TextView tv_Title;
    private TextView tv_name;//头像昵称
    private RoundImageView icon;//头像

    MyApp myApp;
    MyHttpHandler httpHandler;
    private final int UPDATE_USERINFO=6;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so myApp and httpHandler already exist when the
        // views are bound and the request is sent there.
        myApp = MyApp.getInstance();
        httpHandler=new MyHttpHandler(myApp);
    }

    /**
     * Set in onAttach and used for the loading dialog and for toasts, including those raised later
     * from mHandler.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the host activity, so the layout inflated in onCreateView must
        // already be attached to the activity's hierarchy, which it is by onActivityCreated.
        btn_userinfo = (RelativeLayout) getActivity().findViewById(R.id.id_btn_userinfo);
        btn_userinfo.setOnClickListener(this);
        btn_about = (RelativeLayout) getActivity().findViewById(R.id.id_btn_about);
        btn_about.setOnClickListener(this);
        tv_Title = (TextView) getActivity().findViewById(R.id.id_top_bar_include_settings).findViewById(R.id.id_action_bar_title);
        tv_Title.setText(R.string.me);

        icon = (RoundImageView) getActivity().findViewById(R.id.id_fragment_settings_icon);
        // The avatar is read from the locally stored icon path for user type 1 and the current
        // user ID; the download started from the handler fills that path.
        icon.setImageURI(ToolUtils.getIconToUri(myApp, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()));
        tv_name = (TextView) getActivity().findViewById(R.id.id_fragment_settings_tv_name);
        // The name is trimmed, so a name made only of spaces counts as missing and also triggers
        // the server request below.
        String username=WoXiaoDbHelper.getInstance(getActivity().getApplicationContext())
                .getUserName(myApp.getMySharedPreference().getUserID()).trim();
        if("".equals(username))
        {
            // The dialog is closed at the top of handleMessage, whatever the reply holds.
            LoadingDialog.showLoadingDialog(mContext, "加载数据中...");
            String mUrl = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_MYUSER_INFO, myApp.getMySharedPreference().getSessionKey().trim());
            // The message code 6 passed here is the case that mHandler handles; the two must stay
            // equal.
            httpHandler.getHttpJson(mUrl, mHandler, 6);
        }
        // An empty name is shown as blank at first and is filled in when the reply arrives and
        // initData runs again.
        tv_name.setText(username);
        btn_myclsclass = (RelativeLayout) getActivity().findViewById(R.id.id_btn_myclsclass);
        btn_myclsclass.setOnClickListener(this);
        btn_mygroup = (RelativeLayout) getActivity().findViewById(R.id.id_btn_mygroup);
        btn_mygroup.setOnClickListener(this);
        initData();
    }
    /**
     * Re-reads the current user's name from the database and shows it trimmed; called at start-up,
     * after a server reply and after returning from another screen.
     */
    void initData()
    {

        WoXiaoDbHelper woXiaoDbHelper = WoXiaoDbHelper.getInstance(getActivity().getApplicationContext());
        tv_name.setText(woXiaoDbHelper.getUserName(myApp.getMySharedPreference().getUserID()).trim());

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    //全局的处理对象,用于刷新UI界面
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Dismissing first means the loading dialog closes on success, on a parse failure and
            // on an empty reply alike.
            LoadingDialog.dismissLoadingDialog();
            switch (msg.what) {
                case 6://获得老师个人信息
                    String JSON = msg.getData().getString("JSON");
                    // An empty reply is ignored silently. The literal text "null", in any case,
                    // or a reply that is not JSON shows the failure toast.
                    if (JSON.trim().length() > 0) {
                        if (!"null".equals(JSON.trim().toLowerCase())) {
                            try {
                                org.json.JSONObject result = new org.json.JSONObject(JSON.trim());
                                WoXiaoDbHelper.getInstance(myApp.getApplicationContext())
                                        .setUserInfo(result.optInt("teacherID"),
                                                result.optString("teacherName"), result.optString("sex"),
                                                result.optString("personal_msg"), result.optString("teacherMobileShort"));
                                // The ID from the reply is stored only when none is stored yet
                                // (0), so the avatar download and initData below use the ID the
                                // server gave.
                                if(myApp.getMySharedPreference().getUserID()==0)
                                {
                                    myApp.getMySharedPreference()
                                            .setUserID(result.optInt("teacherID"));
                                }
                                //下载头像
                                httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(), 1, myApp.getMySharedPreference().getUserID());
                                // Re-reads the name, so the teacherName stored by setUserInfo
                                // above can show without reopening the screen.
                                initData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUitls.showToast(mContext, "加载失败，请检查网络是否正常!");
                            }
                        } else {
                            DialogUitls.showToast(mContext, "加载失败，请检查网络是否正常!");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_userinfo:
                Intent intent = new Intent(getActivity(), MyInfos.class);
                // Request code 99; onActivityResult refreshes the name on every return, whatever
                // the codes are.
                startActivityForResult(intent, 99);
                break;
            case R.id.id_btn_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.id_btn_myclsclass:
               startActivity(new Intent(getActivity(), MyClsClassActivity.class));
                break;
            case R.id.id_btn_mygroup:
                startActivity(new Intent(getActivity(), MyGroupActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, so a name changed on the info screen shows even when the avatar
        // block below is skipped.
        initData();
        if (resultCode == 99){
            LogUtil.e("SettingsFragment","onActivityResult 99");
            // ImageView skips setImageURI when given the same Uri it already holds, so clearing it
            // first forces the file at that path to be read again.
            icon.setImageURI(null);
            icon.setImageURI(ToolUtils.getIconToUri(myApp, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()));
        }
    }
}
