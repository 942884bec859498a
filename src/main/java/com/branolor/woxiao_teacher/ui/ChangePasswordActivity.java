/*
 * Shows a change-password form. On submit, it checks the input on the device and posts both
 * passwords as MD5 hashes. The request carries the stored session key. The reply arrives on
 * mHandler, which closes the screen when Result is "0" and otherwise shows an error toast.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

/**
 * 修改密码: GetJSON CommandID 12 (POST OldPWD / NewPWD, MD5), 返回 "0" 表示成功.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener
{
    EditText et_oldpwd;
    EditText et_pwd1;
    EditText et_pwd2;
    MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();

        View include = this.findViewById(R.id.id_changepwd_include);
        ImageButton btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) include.findViewById(R.id.id_action_bar_title);
        title.setText("修改密码");

        et_oldpwd = (EditText) this.findViewById(R.id.id_changepwd_txt_oldpwd);
        et_pwd1 = (EditText) this.findViewById(R.id.id_changepwd_txt_pwd1);
        et_pwd2 = (EditText) this.findViewById(R.id.id_changepwd_txt_pwd2);
        Button btn_submit = (Button) this.findViewById(R.id.id_changepwd_btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submit is the only other registered view, so any other click (the action-bar back)
        // closes the screen.
        if (v.getId() != R.id.id_changepwd_btn_submit) {
            finish();
            return;
        }
        // All three inputs are trimmed before they are checked and hashed, so surrounding spaces
        // never reach the server.
        String oldPwd = et_oldpwd.getText().toString().trim();
        String pwd1 = et_pwd1.getText().toString().trim();
        String pwd2 = et_pwd2.getText().toString().trim();
        // The old password is only checked for being non-empty. Whether it is correct is known
        // only from the reply.
        if ("".equals(oldPwd)) {
            DialogUitls.showToast(this, "请输入原密码");
            return;
        }
        // 与忘记密码相同的规则: 至少8位, 数字、字母、符号至少两种, 两次一致
        if (pwd1.length() < 8 || !ToolUtils.checkPwdMatches(pwd1)) {
            DialogUitls.showToast(this, "密码至少8位，且须包含数字、字母、符号中的两种");
            return;
        }
        // The match check comes after the strength check, so a weak first entry gets the strength
        // message even if the two entries differ.
        if (!pwd1.equals(pwd2)) {
            DialogUitls.showToast(this, "两次输入的密码不一致");
            return;
        }
        OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[2];
        // Only the hashes are sent, never the typed text.
        param[0] = new OkHttpClientManager.Param("OldPWD", MD5Util.stringToMD5(oldPwd));
        param[1] = new OkHttpClientManager.Param("NewPWD", MD5Util.stringToMD5(pwd1));
        // The command constant goes both into the URL and into the postHttp call. The session key
        // from shared preferences identifies the logged-in user.
        new MyHttpHandler(myApp).postHttp(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_CHANGEPASSWORD,
                myApp.getMySharedPreference().getSessionKey()), param, mHandler, MyHttpHandler.HTTP_CHANGEPASSWORD);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage can show toasts and finish the screen.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // "0".equals is null-safe. A missing Result, or any value other than "0", takes the
            // failure branch.
            if ("0".equals(msg.getData().getString("Result"))) {
                DialogUitls.showToast(ChangePasswordActivity.this, "密码修改成功");
                finish();
            } else {
                DialogUitls.showToast(ChangePasswordActivity.this, "修改密码失败，请检查原密码");
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }
}
