/*
 * Changes the account's mobile number in two HTTP steps. Tapping the code button checks that both
 * number fields match and requests an SMS verification code; the reply, stored in jsonResp, holds
 * a key id and a hashed code. An SMS observer can fill the code field automatically, and once six
 * characters are entered and their MD5 prefix matches the reply, the submit button appears.
 * Submitting sends the number, session key, key id and code, and on success the user is told to
 * log in again before the session is logged out. Both replies arrive on mHandler keyed by
 * msg.what, while VerifyCodeTask runs a 90-second resend countdown.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robin.lazy.sms.SmsObserver;
import com.robin.lazy.sms.SmsResponseCallback;
import com.robin.lazy.sms.VerificationCodeSmsFilter;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.VerifyCodeJSONEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener,SmsResponseCallback
{
    EditText et_mobile ;
    EditText et_mobile2 ;
    EditText et_vcode ;
    Button btn_vcode;
    Button btn_submit;

    ImageButton btn_back;
    TextView tv_Actionbar_Title;

    MyApp myApp;
    MyHttpHandler httpHandler;


    Gson gson = new Gson();
    /**
     * Reply to the code request. The code check and the submit step both read it, and submit only
     * becomes visible after it is set and matched.
     */
    private VerifyCodeJSONEntity jsonResp = null;
    /**
     * Reply to the change request, kept separately so it does not overwrite the key id and code in
     * jsonResp.
     */
    private VerifyCodeJSONEntity jsonResp_mobile = null;

    /**
     * At most one countdown is kept; a new successful code request stops and cancels the previous
     * one first.
     */
    VerifyCodeTask verifyCodeTask = null;

    private SmsObserver smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Matched SMS content is delivered to onCallbackSmsContent. The observer stays registered
        // until onDestroy.
        smsObserver = new SmsObserver(this, this, new VerificationCodeSmsFilter("【学优】", "验证码"));
        smsObserver.registerSMSObserver();

        myApp = MyApp.getInstance();

        httpHandler = new MyHttpHandler(this.getApplicationContext());

        View include = this.findViewById(R.id.id_changemobile_include);

        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        tv_Actionbar_Title = (TextView) include.findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("更换手机号码");

        btn_submit = (Button) this.findViewById(R.id.id_changemobile_btn_submit);
        btn_submit.setOnClickListener(this);
        // Submit stays hidden until the entered code passes the check in the TextWatcher below.
        btn_submit.setVisibility(View.GONE);

        btn_vcode = (Button) this.findViewById(R.id.id_changemobile_btn_vcode);
        btn_vcode.setOnClickListener(this);

        et_mobile = (EditText) this.findViewById(R.id.id_changemobile_txt_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);

        et_mobile2 = (EditText) this.findViewById(R.id.id_changemobile_txt_mobile2);
        et_mobile2.setInputType(InputType.TYPE_CLASS_PHONE);

        et_vcode = (EditText) this.findViewById(R.id.id_changemobile_txt_vcode);
        // The phone input type gives a numeric keypad for the six-digit code.
        et_vcode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check runs only when the length is exactly six; shorter or longer input does
                // nothing, and a button already shown stays visible.
                if (s.length() == 6) {

                    // The code is verified locally. The MD5 of the input is cut to its first six
                    // hex characters, lower-cased, and compared with the server's verify code.
                    // Before any reply arrives jsonResp is null, so every code is reported wrong.
                    if (jsonResp != null && MD5Util.stringToMD5(et_vcode.getText().toString()).substring(0,6).toLowerCase().equals(jsonResp.getVerifyCode())) {
                        btn_submit.setVisibility(View.VISIBLE);
                    } else {
                        DialogUitls.showToast(ChangeMobileActivity.this, "输入的验证码错误");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;

            case R.id.id_changemobile_btn_submit: //更换手机号码
                // Session_Key & KeyID & VCode
                String notify_Url = httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE,et_mobile.getText().toString().trim());
                notify_Url += "&Session_Key=" + myApp.getMySharedPreference().getSessionKey().trim();
                notify_Url += "&KeyID=" + jsonResp.getKeyID();
                notify_Url += "&VCode=" + et_vcode.getText().toString().trim();

                // The reply comes back on mHandler with what set to the change-request constant.
                httpHandler.getHttpJson(notify_Url,mHandler,MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE);

                break;

            case R.id.id_changemobile_btn_vcode:

                // Both fields must be non-blank after trimming before a code is requested.
                if("".equals(et_mobile.getText().toString().trim()) || "".equals(et_mobile2.getText().toString().trim()))
                {
                    DialogUitls.showToast(ChangeMobileActivity.this,"请输入手机号码...");
                    return;
                }

                if(!et_mobile.getText().toString().trim().equals(et_mobile2.getText().toString().trim()))
                {
                    DialogUitls.showToast(ChangeMobileActivity.this,"两次输入的手机号码不一致...");
                    // Only the confirmation field is cleared, so the user retypes it.
                    et_mobile2.setText("");
                    return;
                }

                // Disabled at once to block duplicate requests. It is enabled again on a failed or
                // "null" reply, or when the countdown ends or is stopped.
                btn_vcode.setEnabled(false);

                String url = httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE,et_mobile.getText().toString().trim());
                url += "&Session_Key=" + myApp.getMySharedPreference().getSessionKey().trim();

                httpHandler.getHttpJson(url,mHandler,MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running. stop() ends the loop by setting num to 90 and
        // resets the button, and cancel(true) interrupts the sleep.
        if (verifyCodeTask != null)
        {
            if (verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                verifyCodeTask.stop();
                verifyCodeTask.cancel(true);
            }
        }

        // Paired with registerSMSObserver in onCreate.
        smsObserver.unregisterSMSObserver();
    }

    /**
     * Created on the main thread during construction, so replies are handled there and may update
     * views directly.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = msg.getData().getString("JSON");
            // The string "null" as the JSON is treated as no reply. The code button is enabled
            // again so the user can retry.
            if ("null".equals(json)) {

                DialogUitls.showToast(ChangeMobileActivity.this, "服务器太忙了，请稍后再重试...");
                btn_vcode.setEnabled(true);
                return;
            }

            switch (msg.what) {
                case MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE: //验证码
                {
                    jsonResp = gson.fromJson(json,new TypeToken<VerifyCodeJSONEntity>(){}.getType());
                    // States 1 means the code was not sent; any other value is taken as sent.
                    if (jsonResp.getStates() == 1) {
                        DialogUitls.showToast(ChangeMobileActivity.this, "获取验证码失败，请重试...");
                        btn_vcode.setEnabled(true);
                    } else {

                        DialogUitls.showToast(ChangeMobileActivity.this, "验证码已发送到您手机上，请注意查收短信内容...");

                        // A countdown still running from an earlier request is stopped before a
                        // new one starts.
                        if (verifyCodeTask != null) {
                            if (verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                                verifyCodeTask.stop();
                                verifyCodeTask.cancel(true);
                            }
                        }
                        verifyCodeTask = new VerifyCodeTask(ChangeMobileActivity.this);
                        verifyCodeTask.execute();
                    }
                    break;
                }
                case MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE: //修改手机号码
                {
                    jsonResp_mobile = gson.fromJson(json, new TypeToken<VerifyCodeJSONEntity>() {
                    }.getType());
                    // States 1 is a plain failure. States 2 and 3 clear the code field so a new
                    // code must be requested. Any other value counts as success.
                    if(jsonResp_mobile.getStates() == 1)
                    {
                        DialogUitls.showToast(ChangeMobileActivity.this,"更换手机号码失败，请重试...");
                    }
                    else if(jsonResp_mobile.getStates() == 2)
                    {
                        DialogUitls.showToast(ChangeMobileActivity.this,"更换手机号码失败，请重新获取...");
                        et_vcode.setText("");
                    }
                    else if(jsonResp_mobile.getStates() == 3)
                    {
                        DialogUitls.showToast(ChangeMobileActivity.this,"验证码已过期，请重新获取...");
                        et_vcode.setText("");
                    }
                    else
                    {
                        AlertDialog.Builder alter = new AlertDialog.Builder(ChangeMobileActivity.this);
                        alter.setTitle("你的手机号已完成更换，现在请用新的手机号重新登录。");
                        // The dialog is not cancelable, so it can only be left through the button
                        // that finishes the screen and logs out.
                        alter.setCancelable(false);
                        alter.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The activity finishes first, and logout uses the application
                                // context, so it does not depend on this activity.
                                ChangeMobileActivity.this.finish();

                                //注销
                                MyServerHandler.getInstance(myApp.getApplicationContext()).login_Exit(myApp.getMySharedPreference().getSessionKey().trim());
                            }
                        });
                        alter.show();
                    }
                    break;
                }

            }
        }
    };

    class VerifyCodeTask extends AsyncTask<Void,Integer,Void>
    {
        private Context mContext;
        /**
         * Seconds elapsed. stop() writes it on the main thread and the background loop reads it,
         * hence volatile. Reaching 90 ends the loop.
         */
        private volatile int num = 0;
        public VerifyCodeTask(Context context)
        {
            this.mContext = context;
        }

        /**
         * Resets the button immediately, because a task cancelled with cancel(true) skips
         * onPostExecute.
         */
        public void stop()
        {
            num = 90;
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
            btn_vcode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Ticks once a second up to 90. After tick 1 the button shows 89, and after tick 90 it
            // shows 0. An interrupt from cancel(true) exits the loop early.
            while(num < 90)
            {
                num += 1;
                publishProgress(num);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            btn_vcode.setText("重新取得(" + (90 - values[0]) + ")");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Restores the button after a full countdown so a new code can be requested.
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
    }

    //自动回调验证码
    @Override
    public void onCallbackSmsContent(String content) {
        // Writing the SMS content into the code field fires the TextWatcher, so it goes through
        // the same six-character check as typing.
        et_vcode.setText(content);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_mobile;
    }
}
