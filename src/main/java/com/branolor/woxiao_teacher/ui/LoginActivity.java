/*
 * Signs a user in through two stages driven by events from MyServerHandler. A tap on the login
 * button, or an intent with the FORGETPASSWORD action, stores the credentials in userName and pwd,
 * shows a progress dialog and asks the handler to connect. The SocketEvent with code 0 then sends
 * those stored credentials. The ServerEvent with code 0 carries the Login_Resp that decides
 * between opening MainActivity and showing an error dialog. The credentials are read from the
 * fields only when the connection event arrives, so login must set them first.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.ui.safekeyboard.SafeKeyboard;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	
    Button btn_Login;
    EditText et_UserName, et_Password;
    TextView btn_forgetpwd;
    
    MyApp myApp;
    
    private String userName; //用户名
    private String pwd;//密码
    private SafeKeyboard safeKeyboard;

	/**
	 * This is the single progress dialog reference; showRequestDialog replaces it, and every
	 * result path except the socket-connected one dismisses it.
	 */
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		myApp = MyApp.getInstance();
		myApp.getUiEventBus().register(this);

		btn_Login = (Button) findViewById(R.id.btn_login);
		btn_Login.setOnClickListener(this);
		et_UserName = (EditText) findViewById(R.id.et_username);
		et_Password = (EditText) findViewById(R.id.et_password);
		
		// The user name field is pre-filled with the login name saved after the last successful
		// login.
		et_UserName.setText(myApp.getMySharedPreference().getLoginName());

		btn_forgetpwd = (TextView) findViewById(R.id.id_btn_forget_pwd);
		btn_forgetpwd.setOnClickListener(this);
		
		//取消全部的闹铃,可能其他用户登录过
		MyServerHandler.getInstance(this).clearAlarm();
		
		et_UserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					//没有同意过使用许可协议,则显示
					if(!new MySharedPreference(LoginActivity.this).getUserAgreement()){
						//进入到使用许可协议
						v.clearFocus();
						Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		LinearLayout keyboardPlace = (LinearLayout) findViewById(R.id.keyboardPlace);
		View root = findViewById(R.id.main_root);
		View scroll_layout = findViewById(R.id.scroll_layout);
		safeKeyboard = new SafeKeyboard(getApplicationContext(), keyboardPlace, R.layout.layout_keyboard_containor,
				R.id.safeKeyboardLetter, root,scroll_layout);
		// Only the password field is registered with SafeKeyboard, which onDestroy releases.
		safeKeyboard.putEditText(et_Password);
		
		
		
		// 如果是忘记密码走重新登录的处理
		Intent mIntent = getIntent();
		if(mIntent.getAction() != null){
			// A FORGETPASSWORD action carries Mobile and Password extras and logs in right away
			// with them, without the network check that the button path makes.
			if("FORGETPASSWORD".equals(mIntent.getAction().trim())){
				userName = mIntent.getStringExtra("Mobile").trim();
				pwd = mIntent.getStringExtra("Password").trim();
				et_UserName.setText(userName);
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				login(userName,pwd);
			}	 
		}
	}

	@Override
	protected void onDestroy() {
		if (safeKeyboard != null) {
			safeKeyboard.release();
			safeKeyboard = null;
		}
		super.onDestroy();
		if (mDialog != null)
			mDialog.dismiss();

		myApp.getUiEventBus().unregister(this);

	}
	
	@Override
	public void onBackPressed() {
	    // Back first hides the custom keyboard when it still needs manual handling; only a later
	    // press leaves the screen.
	    if (safeKeyboard.stillNeedOptManually(false)) {
	        safeKeyboard.hideKeyboard();
	        return;
		}
	    super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// With no network at all, the login is refused before the fields are read.
			if(NetworkUtil.getNetWorkType(getApplicationContext()) == NetworkUtil.NETWORK_NONE){
				DialogUitls.showToast(getApplicationContext(), R.string.nonetwork_tips);
				return;
			}
			userName = et_UserName.getText().toString().trim();
			// Both values are trimmed, so input made only of spaces counts as empty in login.
			pwd = et_Password.getText().toString().trim();
			
			login(userName,pwd);	

			break;

		case R.id.id_btn_forget_pwd:
			Intent intent = new Intent(LoginActivity.this, Forget_Password.class);
			intent.putExtra("Mobile", et_UserName.getText().toString().trim());
			startActivity(intent);
			break;
		}
	}

	private void showRequestDialog() {
		// Any earlier dialog is dismissed first, so repeated attempts never stack progress
		// dialogs.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = ToolUtils.getProgressDialog(LoginActivity.this, "正在登录中...");
		mDialog.show();
	}


    
    private void login(String userName,String pwd){
        if ("".equals(userName)) {// 用户名
       		DialogUitls.showToast(getApplicationContext(), R.string.login_username_hint);
            return;
        }
        if ("".equals(pwd)) {// 密码
       		DialogUitls.showToast(getApplicationContext(), R.string.login_password_hint);
        	return;
        }
        
    	showRequestDialog();
		// The connection request is made while holding MyServerHandler.threadLock; its outcome
		// comes back later as a SocketEvent.
		synchronized (MyServerHandler.threadLock) {
			MyServerHandler.getInstance(this).connectToServer();
		}
    }

	//接收消息
	public void onEventMainThread(final MyServerEvent event) {
		if (event instanceof SocketEvent) {
			LogUtil.e("LOGIN_ACTIVITY", "onEventMainThread SocketEvent what is " + event.what);
			final SocketEvent e = (SocketEvent) event;
			switch (e.what) {
			case 0:
				LogUtil.e("LoginActivity", "socket connected");
				// Once the connection is made, the credentials stored by the last login call are
				// sent now. The progress dialog stays up until the ServerEvent reply arrives.
				MyServerHandler.getInstance(myApp.getApplicationContext()).login(userName,pwd);			
				break;
				
			case 2:
				if (mDialog != null)
					mDialog.dismiss();
				DialogUitls.showToast(LoginActivity.this, e.getMsg());				
				break;
			// Code 1 and any unrecognised code are both treated as a disconnect.
			case 1:
			default:
				if (mDialog != null)
					mDialog.dismiss();
				DialogUitls.showToast(LoginActivity.this, R.string.sockent_disconnect);				
				break;
			}

		} else if (event instanceof ServerEvent) {
			LogUtil.e("LOGIN_ACTIVITY", "onEventMainThread ServerEvent what is " + event.what);
			final ServerEvent e = (ServerEvent) event;
			switch (e.what) {
			case 0:
				if (mDialog != null)
					mDialog.dismiss();
				Login_Resp resp = (Login_Resp) e.getObj();
				// Status 0 is the only success. The handler is then flagged in use and the login
				// name is saved for pre-filling. The user name goes to the app's push binding and
				// to send_Push_Token before MainActivity starts in a cleared task.
				if(resp.getStatus() == 0){
					MyServerHandler.getInstance(myApp.getApplicationContext()).onUse = true;// 使用中
					// 保存用户名
					myApp.getMySharedPreference().setLoginName(userName);
					
					// 绑定推送后台
					myApp.bindAliyunPushAccount(userName);
					MyServerHandler.getInstance(this).send_Push_Token(userName);
					
					Intent intent = new Intent(this,MainActivity.class);
					intent.setAction("LOGIN_ACTIVITY");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					
                    // finishAffinity exists only from API 16 (JELLY_BEAN), so older devices finish
                    // just this activity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        finish();
                    } else {
                        finishAffinity();
                    }	
				}else{
		    		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		    		builder.setTitle("登录提示");
		    		// An empty error message falls back to the fixed failure text.
		    		if(TextUtils.isEmpty(resp.getErr_msg())){
		    			builder.setMessage("登入失败，手机或密码有错!");	    			
		    		}else{
			    		builder.setMessage(resp.getErr_msg());
		    		}
		    		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();								
						}
					});
		    		builder.show();
				}
				break;
			// Any other server event only closes the progress dialog.
			default:
				if (mDialog != null)
					mDialog.dismiss();
				break;
			}
		}
	}

}
