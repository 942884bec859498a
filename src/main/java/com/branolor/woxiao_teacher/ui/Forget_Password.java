/*
 * Drives a phone-number password reset: the user asks for a verification code, types it or has it
 * filled in from an incoming SMS, and once it checks out enters and submits a new password. Both
 * network calls go through MyHttpHandler, and their replies come back as messages to mHandler,
 * keyed by request type. The code-request reply is kept in jsonResp, which the code field's
 * watcher reads to check the typed code and the submit branch reads for the key ID. A successful
 * code request also starts VerifyCodeTask, a 90-second countdown that locks the code button until
 * it ends or is stopped.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robin.lazy.sms.SmsObserver;
import com.robin.lazy.sms.SmsResponseCallback;
import com.robin.lazy.sms.VerificationCodeSmsFilter;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.ui.safekeyboard.SafeKeyboard;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class Forget_Password extends BaseActivity implements View.OnClickListener, SmsResponseCallback {

    Gson gson = new Gson();
    private ImageButton btn_back;
    private TextView title;
    private Button btn_submit;//修改密码
    private Button btn_vcode;//获取验证码
    private EditText et_vcode;//验证码
    private EditText et_mobile;//手机号
    private EditText et_pwd1;//新密码
    private EditText et_pwd2;//再次输入密码
    private LinearLayout layout_pwd;
    /**
     * Parsed reply of the code request; null until one arrives and replaced by each later reply,
     * so the watcher and submit use the most recent key ID and code digest.
     */
    private JsonRespEntity jsonResp = null;
    /**
     * Parsed reply of the reset request, read only inside mHandler.
     */
    private JsonRespEntity jsonResp_pwd = null;
    private SmsObserver smsObserver;
    private SafeKeyboard safeKeyboard;
    MyHttpHandler httpHandler;
    /**
     * Countdown for the code button; null until the first successful code request.
     */
    VerifyCodeTask verifyCodeTask = null;
    MyApp myApp;
    @Override
    protected int getLayoutResource(){
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        // Registered here and unregistered in onDestroy; messages that pass the sender-tag and
        // keyword filter deliver their code through onCallbackSmsContent.
        smsObserver = new SmsObserver(this, this, new VerificationCodeSmsFilter("【学优】", "验证码"));
        smsObserver.registerSMSObserver();
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());
        View leftLayout = findViewById(R.id.id_forgetpwd_include);
        btn_back = (ImageButton) leftLayout.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) leftLayout.findViewById(R.id.id_action_bar_title);
        title.setText("重设密码");
        btn_submit = (Button) findViewById(R.id.id_forgetpwd_btn_submite);
        btn_submit.setText("确定");
        btn_submit.setOnClickListener(this);

        btn_vcode = (Button) findViewById(R.id.id_forgetpwd_btn_vcode);
        btn_vcode.setOnClickListener(this);
        et_mobile = (EditText) findViewById(R.id.id_forgetpwd_et_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode = (EditText) findViewById(R.id.id_forgetpwd_et_vcode);
        et_vcode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only when the field holds exactly six characters, including when
                // the SMS callback fills it. It hashes the typed code with MD5, takes the first
                // six hex characters in lower case and compares them with verifyCode from the
                // server reply. A mismatch, or no reply yet, shows an error toast; a match reveals
                // the password layout.
                if(s.length()==6){
                    String mVcode = "", vcode = "";
                    if (jsonResp != null) {
                        vcode = jsonResp.getVerifyCode();
                        mVcode = MD5Util.stringToMD5(et_vcode.getText().toString()).substring(0, 6).toLowerCase();
                    }
                    if (jsonResp == null || !mVcode.equals(vcode)) {
                        DialogUitls.showToast(Forget_Password.this, "输入的验证码错误");
                    } else {
                        layout_pwd.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_pwd1 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd1);
        et_pwd2 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd2);

        layout_pwd = (LinearLayout) findViewById(R.id.id_forgetpwd_layout_pwd);
        LinearLayout keyboardPlace = (LinearLayout) findViewById(R.id.keyboardPlace);
        View root = findViewById(R.id.main_root);
        View scrollLayout = findViewById(R.id.scroll_layout);

        // Puts the custom keyboard on both password fields; onBackPressed closes it before leaving
        // the screen.
        safeKeyboard = new SafeKeyboard(getApplicationContext(), keyboardPlace, R.layout.layout_keyboard_containor,
                R.id.safeKeyboardLetter, root, scrollLayout);
        safeKeyboard.putEditText(et_pwd1);
        safeKeyboard.putEditText(et_pwd2);

        // Pre-fills the number passed by the caller unless it is an empty string; a missing extra
        // gives null, which the text field shows as empty.
        String mobile = getIntent().getStringExtra("Mobile");
        if(!"".equals(mobile)){
            et_mobile.setText(mobile);
        }
    }

    @Override
    public void onBackPressed() {

        // A first back press only hides the custom keyboard if it is showing; the next one leaves
        // the screen.
        if (safeKeyboard.stillNeedOptManually(false)) {
            safeKeyboard.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (safeKeyboard != null) {
            safeKeyboard.release();
            safeKeyboard = null;
        }
        // Stops a running countdown so it no longer touches the button after the screen is gone.
        if (verifyCodeTask != null && verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            verifyCodeTask.stop();
            verifyCodeTask.cancel(true);
        }
        smsObserver.unregisterSMSObserver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_forgetpwd_btn_vcode:
                //获取验证码
                if(!"".equals(et_mobile.getText().toString().trim())){
                    String url = MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_VERIFYCODE,et_mobile.getText().toString().trim());
                    httpHandler.getHttpJson(url,mHandler,MyHttpHandler.HTTP_GET_VERIFYCODE);
                }else{
                    DialogUitls.showToast(this,"请输入手机号码...");
                }

                break;
            case R.id.id_forgetpwd_btn_submite:
                // Checks run in this order and stop at the first failure: first password length,
                // second password present, second password length, each password against
                // ToolUtils.checkPwdMatches, then equality of the two trimmed values.
                if(et_pwd1.getText().length()<8){
                    DialogUitls.showToast(this,"密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合");
                }else if(TextUtils.isEmpty(et_pwd2.getText())){
                    DialogUitls.showToast(this,"请再输入一次新密码");
                }else if(et_pwd2.getText().length()<8){
                    DialogUitls.showToast(this,"密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合");
                }else if (!ToolUtils.checkPwdMatches(et_pwd1.getText().toString().trim())) {
                    DialogUitls.showToast(this,"新密码由数字、字母、符号组成，至少两种类型组合");
                } else if (!ToolUtils.checkPwdMatches(et_pwd2.getText().toString().trim())) {
                    DialogUitls.showToast(this,"新密码由数字、字母、符号组成，至少两种类型组合");
                }else if (!et_pwd1.getText().toString().trim().equals(et_pwd2.getText().toString().trim())) {
                    DialogUitls.showToast(this,"两次输入的新密码不一致...");
                }

                else {
                    // The reset request adds to the base URL the key ID from the code reply, the
                    // code as typed and the MD5 of the new password, so it depends on an earlier
                    // code reply being stored in jsonResp.
                    String url = MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_VERIFYCODE,et_mobile.getText().toString().trim())+
                            "&KeyID="+jsonResp.getKeyID()+
                            "&VCode="+et_vcode.getText().toString().trim()+
                            "&PWD="+MD5Util.stringToMD5(et_pwd1.getText().toString().trim());
                    httpHandler.getHttpJson(url,mHandler,MyHttpHandler.HTTP_PUT_VERIFYCODE);
                }
                break;
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onCallbackSmsContent(String smsVerificationCode) {
        // Setting the text fires the watcher, so a code read from an SMS is checked just as a
        // typed one is.
        et_vcode.setText(smsVerificationCode);
    }

    /**
     * Gson target for both replies. Gson fills the fields by name, and the meaning of states
     * depends on which request produced the reply.
     */
    class JsonRespEntity {
        private String keyID;
        private String verifyCode;
        private int states;

        public String getKeyID() {
            return keyID;
        }

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public int getStates() {
            return states;
        }

        public void setStates(int states) {
            this.states = states;
        }
    }
    /**
     * Each reply carries its JSON text under the "JSON" key, and the literal text "null" stands
     * for no usable response, which shows the busy toast. msg.what selects the request type the
     * reply belongs to.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String json = data.getString("JSON");
            if (!"null".equals(json)) {
                switch (msg.what) {
                    case MyHttpHandler.HTTP_GET_VERIFYCODE:
                        //获取验证码接口返回
                        jsonResp = gson.fromJson(json, new TypeToken<JsonRespEntity>() {
                        }.getType());
                        // For the code request, states 2 means the number has no account, 1 means
                        // the send failed, and any other value means the code was sent.
                        if (jsonResp.getStates() == 2) {
                            DialogUitls.showToast(Forget_Password.this, "手机号未注册学优账号");
                        } else if (jsonResp.getStates() == 1) {
                            DialogUitls.showToast(Forget_Password.this, "获取验证码失败，请重试...");
                        } else {
                            DialogUitls.showToast(Forget_Password.this, "验证码已发送到您手机上，请注意查收短信内容...");
                            // Any countdown still running is stopped before a new one starts, so
                            // two tasks never drive the button at once.
                            if (verifyCodeTask != null && verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                                verifyCodeTask.stop();
                                verifyCodeTask.cancel(true);
                            }
                            verifyCodeTask = new VerifyCodeTask(Forget_Password.this);
                            verifyCodeTask.execute();
                        }
                        break;
                    case MyHttpHandler.HTTP_PUT_VERIFYCODE:
                        //修改密码接口
                        jsonResp_pwd = gson.fromJson(json, new TypeToken<JsonRespEntity>() {
                        }.getType());
                        // For the reset request, 1 is a plain failure, while 2 and 3 also clear
                        // the code field so that a new code must be entered. Any other value means
                        // the password was reset.
                        if (jsonResp_pwd.getStates() == 1) {
                            DialogUitls.showToast(Forget_Password.this, "重设密码失败，请重试...");
                        } else if (jsonResp_pwd.getStates() == 2) {
                            DialogUitls.showToast(Forget_Password.this, "重设密码失败，请重新获取...");
                            et_vcode.setText("");
                        } else if (jsonResp_pwd.getStates() == 3) {
                            DialogUitls.showToast(Forget_Password.this, "验证码已过期，请重新获取...");
                            et_vcode.setText("");
                        } else {
                            DialogUitls.showToast(Forget_Password.this, "已完成重置密码");
                            //回跳登录界面
                            Intent intent = new Intent(Forget_Password.this,LoginActivity.class);
                            // Clearing the task leaves the login screen as the only activity; it
                            // receives the number, the new password and the action tag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setAction("FORGETPASSWORD");
                            intent.putExtra("Mobile",et_mobile.getText().toString().trim());
                            intent.putExtra("Password",et_pwd1.getText().toString().trim());
                            startActivity(intent);
                            finish();
                            }
                        break;
                     default:
                            break;
                        }
                    } else {
                        DialogUitls.showToast(Forget_Password.this, "服务器太忙了，请稍后再重试...");
                    }
        }
    };

    /**
     * Counts num from 0 to 90, once per second, and the button label shows 90 minus num. After the
     * first tick it shows 89, and after the last one 0; onPostExecute then re-enables the button.
     */
    class VerifyCodeTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Volatile because stop() writes num on the UI thread while doInBackground reads it on the
         * worker thread.
         */
        private volatile int num = 0;
        private Context mContext ;

        public VerifyCodeTask(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Setting num to 90 ends the loop at its next test, and cancel(true) interrupts the sleep.
         * The button is restored here because AsyncTask skips onPostExecute for a cancelled task.
         */
        public void stop() {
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
        protected Void doInBackground(Void... params) {
            while (num < 90) {
                num++;
                publishProgress(num);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) ends the countdown early rather than
                    // continuing to tick.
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
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
    }
}
