/*
 * Asks for the account password before the mobile number can be changed. The login name from
 * shared preferences is shown, and it is sent with the MD5 hash of the typed password. The reply
 * arrives on mHandler, which opens ChangeMobileActivity when the body is exactly "0" and otherwise
 * asks for the password again.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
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

/**
 * 更换手机号前验证账号: ValidateAccount 返回 "0" 表示密码正确, 然后进入 ChangeMobileActivity.
 */
public class ValidateAccountActivity extends BaseActivity implements View.OnClickListener
{
    EditText et_pwd;
    MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();

        View include = this.findViewById(R.id.id_validateaccount_include);
        ImageButton btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) include.findViewById(R.id.id_action_bar_title);
        title.setText("验证账号");

        TextView tv_mobile = (TextView) this.findViewById(R.id.id_validateaccount_tv_mobile);
        // The login name shown here is the same value sent in the request, so the user cannot edit
        // it.
        tv_mobile.setText(myApp.getMySharedPreference().getLoginName());
        et_pwd = (EditText) this.findViewById(R.id.id_validateaccount_txt_pwd);
        Button btn_next = (Button) this.findViewById(R.id.id_validateaccount_btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.id_validateaccount_btn_next) {
            finish();
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        // An empty password is stopped here with the login screen's hint text, and no request is
        // sent.
        if ("".equals(pwd)) {
            DialogUitls.showToast(this, R.string.login_password_hint);
            return;
        }
        // Only the hash of the trimmed password goes into the URL. The first argument, 1, is
        // passed as given.
        String url = MyHttpHandler.getValidateActivityUrl(1, myApp.getMySharedPreference().getLoginName(),
                MD5Util.stringToMD5(pwd));
        // The request code 1 comes back with the reply. mHandler reads only the JSON value and
        // does not check it.
        new MyHttpHandler(myApp).getHttpJson(url, mHandler, 1);
    }

    /**
     * The Handler binds to the main looper, so it can start activities and show toasts.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The whole response body must equal "0". A null body or any other text counts as a
            // wrong password.
            if ("0".equals(msg.getData().getString("JSON"))) {
                startActivity(new Intent(ValidateAccountActivity.this, ChangeMobileActivity.class));
                // Closing this screen means back from ChangeMobileActivity skips the password
                // step.
                finish();
            } else {
                DialogUitls.showToast(ValidateAccountActivity.this, "密码错误，请重新输入");
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_validate_account;
    }
}
