/*
 * Shows the signed-in teacher's profile and lets them change it. Each time the screen comes to the
 * front, initData reads the user row from the local database. If there is no row, it fetches the
 * profile from the server, and mHandler stores the reply and calls initData again. Name, signature
 * and short number are edited in MyInfoEditorActivity. Sex is edited in a dialog whose save reply
 * comes back to mHandler as what 13. A new avatar is picked, then cropped, saved as a JPEG and
 * uploaded, and mIconHandler sets updateIcon, which makes leaving the screen return result code
 * 99.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfos extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tell the picker result apart from the crop result in onActivityResult.
	 */
	public static final int REQUST_CROP_PHOTO = 201;
	public static final int REQUST_PHOTO = 200;
	private Button btn_loginout;
	private MyApp myApp;
	private ImageButton btn_Back;
	private TextView tv_Actionbar_Title;
	private MyHttpHandler httpHandler;
	private RelativeLayout btn_icon, btn_nickname, btn_sex, btn_changespwd,
			btn_personal_msg, btn_mobile,btn_shortmobile;
	private RoundImageView iv_icon;
	private TextView tv_mobile, tv_nickname, tv_sex, tv_personal_msg,tv_shortmobile;
	/**
	 * Set only when the server answers "0" to an avatar upload. Both back paths then return result
	 * code 99 so the caller can tell the icon changed.
	 */
	private boolean updateIcon = false;
	/**
	 * Index of the chosen sex, where 0 means 男 and 1 means 女. The dialog listener writes it, the
	 * save button reads it to build the request, and mHandler reads it again when the reply
	 * arrives. A change between save and reply would therefore store a value other than the one
	 * that was sent.
	 */
	private int sexSelectIndex = 0;
	/**
	 * Serves both as the request type in the profile URL and as the msg.what that the reply
	 * arrives with in mHandler.
	 */
	private final int UPDATE_USERINFO = MyHttpHandler.HTTP_JSON_MYUSER_INFO;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myinfos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = MyApp.getInstance();
		httpHandler = new MyHttpHandler(myApp);
		initView();
		// The folder path is written to shared preferences only when the SD card exists and the
		// folder is created. Otherwise the stored path is left unchanged.
		if (ToolUtils.existSDcard()) {
			String path = ToolUtils.getSDCardPath() + "/.yimingkeji/xueyou_teacher";
			if (ToolUtils.createFolder(path)) {
				myApp.getMySharedPreference().setAppSDCardPath(path);
			}
		} else {
			DialogUitls.showToast(this, "没有发现SD卡");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the labels from the local database when the editor
		// screens, which are started without a result, close.
		initData();
	}

	private void initView() {
		btn_loginout = (Button) findViewById(R.id.btn_loginout);
		btn_loginout.setOnClickListener(this);

		btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_Back.setOnClickListener(this);
		tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
		tv_Actionbar_Title.setText("我的账号");

		btn_icon = (RelativeLayout) findViewById(R.id.id_myinfos_btn_icon);
		btn_icon.setOnClickListener(this);
		iv_icon = (RoundImageView) findViewById(R.id.id_myinfos_iv_icon);
		iv_icon.setOnClickListener(this);

		btn_nickname = (RelativeLayout) findViewById(R.id.id_myinfos_btn_nickname);
		btn_nickname.setOnClickListener(this);
		btn_sex = (RelativeLayout) findViewById(R.id.id_myinfos_btn_sex);
		btn_sex.setOnClickListener(this);
		btn_personal_msg = (RelativeLayout) findViewById(R.id.id_myinfos_btn_personal_msg);
		btn_personal_msg.setOnClickListener(this);

		btn_changespwd = (RelativeLayout) findViewById(R.id.id_myinfos_btn_changepwd);
		btn_changespwd.setOnClickListener(this);

		tv_mobile = (TextView) findViewById(R.id.id_myinfos_tv_mobile);
		tv_nickname = (TextView) findViewById(R.id.id_myinfos_tv_nickname);
		tv_sex = (TextView) findViewById(R.id.id_myinfos_tv_sex);
		tv_personal_msg = (TextView) findViewById(R.id.id_myinfos_tv_personal_msg);

		btn_mobile = (RelativeLayout) findViewById(R.id.id_myinfos_btn_mobile);
		btn_mobile.setOnClickListener(this);
		btn_shortmobile = (RelativeLayout) findViewById(R.id.id_myinfos_btn_shortmobile);
		btn_shortmobile.setOnClickListener(this);

		tv_shortmobile = (TextView) findViewById(R.id.id_myinfos_tv_schortmobile);

	}

	private void initData() {
		// 从数据库获取信息
		WoXiaoDbHelper db = new WoXiaoDbHelper(this.getApplicationContext());
		// A null row means nothing is cached for this user id. The server fetch below then fills
		// the row, and its handler calls initData again to display it.
		UserEntity user = db.getUsers(myApp.getMySharedPreference().getUserID());
		if (user == null) {
			LoadingDialog.showLoadingDialog(this, "加载数据中...");
			// 如果没有获取到，则从web获取
			String url = MyHttpHandler.getJSONUrl(
					UPDATE_USERINFO,
					myApp.getMySharedPreference().getSessionKey().trim()
			);

			httpHandler.getHttpJson(url, mHandler, UPDATE_USERINFO);
		} else {
			tv_mobile.setText(user.getMobile().trim());
			tv_nickname.setText(user.getTeacherName().trim());
			tv_sex.setText(user.getSex().trim());
			tv_personal_msg.setText(user.getPersonal_MSG().trim());
			tv_shortmobile.setText(user.getTeacherMobileShort());

			// Loads the avatar from the app icon folder using target type 1 and the user id, the
			// same pair used when the cropped icon is saved and downloaded.
			iv_icon.setImageURI(ToolUtils.getIconToUri(this, myApp.getMySharedPreference().getAppIconPath(),1,user.getUserID()));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_loginout: // 退出登录
				AlertDialog.Builder builder = new AlertDialog.Builder(MyInfos.this);
				builder.setMessage(R.string.logout_tips);

				builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On confirm, the push account is unbound and the server is told
								// the session is ending before the login screen is opened.
								myApp.unbindAliyunPushAccount();
								// 通知服务器退出登录
								final MyServerHandler clickLoginoutServer = MyServerHandler.getInstance(myApp.getApplicationContext());
								clickLoginoutServer.login_Exit(myApp.getMySharedPreference().getSessionKey());

								Intent it = new Intent(MyInfos.this, LoginActivity.class);
								// 清空当前任务栈，在新任务中启动登录页
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(it);
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
				});
				builder.show();
				break;
			case R.id.id_action_bar_left_imgbutton:
				// Result 99 is set only after a successful avatar upload. Otherwise the activity
				// finishes with no result set.
				if (updateIcon) {
					setResult(99);
				}
				finish();
				break;
			case R.id.id_myinfos_btn_icon:
				intent = new Intent(this, MultiImageSelectorActivity.class);
				// Opens the picker with the camera offered. With single-select mode,
				// onActivityResult can take the first returned path.
				intent.putExtra("show_camera", true);
				// 单张选择
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, REQUST_PHOTO);
				break;
			case R.id.id_myinfos_iv_icon:
				intent = new Intent(this, ZoomImageActivity.class);
				// The "HEAD" action with target type 1 and the user id tells ZoomImageActivity
				// which image to show enlarged.
				intent.setAction("HEAD");
				intent.putExtra("targetType", 1);
				intent.putExtra("targetID",
						myApp.getMySharedPreference().getUserID());
				startActivity(intent);

				overridePendingTransition(R.anim.head_in,
						android.R.anim.fade_out);

				break;
			case R.id.id_myinfos_btn_nickname:
				// The editor gets its field type, title, hint text and the current value. Its
				// changes appear here through onResume.
				intent = new Intent(this,MyInfoEditorActivity.class);
				intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_NAME);
				intent.putExtra("Title", "更改名字");
				intent.putExtra("Remark", "为了您的同事能方便找到你，建议您使用真实姓名。");
				intent.putExtra("EditContent", tv_nickname.getText().toString().trim());
				startActivity(intent);
				break;
			case R.id.id_myinfos_btn_sex:
				AlertDialog.Builder SexDiaBuilder = new AlertDialog.Builder(MyInfos.this);
				SexDiaBuilder.setTitle("更改性别");
				SexDiaBuilder.setPositiveButton("保存",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 1 sends 女 and any other index sends 男, posted as VType
								// VTYPE_SEX and DValue. The reply arrives in mHandler as what 13.
								String Sex = sexSelectIndex == 1 ? "女": "男";

								LoadingDialog.showLoadingDialog(MyInfos.this,"保存数据中...");
								String url = MyHttpHandler.getJSONUrl(
										MyHttpHandler.HTTP_UPDATEINFO,
										myApp.getMySharedPreference().getSessionKey()
								);
								OkHttpClientManager.Param param1 = new OkHttpClientManager.Param("VType",String.valueOf(MyInfoEditorActivity.VTYPE_SEX));
								OkHttpClientManager.Param param2 = new OkHttpClientManager.Param("DValue", Sex);
								OkHttpClientManager.Param[] params = {param1,param2};
								httpHandler.postHttp(url, params, mHandler, 13);
							}
						});
				// Preselects 女 only when the label is exactly "女". Any other text, including an
				// empty label, preselects 男.
				sexSelectIndex = 0;
				if (("女").equals(tv_sex.getText().toString())) {
					sexSelectIndex = 1;
				}
				SexDiaBuilder.setSingleChoiceItems(new String[] { "男", "女" }, sexSelectIndex,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only records the choice. Nothing is sent until the save button
								// is pressed.
								sexSelectIndex = which;
							}
				});
				SexDiaBuilder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				SexDiaBuilder.show();
				break;
			case R.id.id_myinfos_btn_personal_msg:
				intent = new Intent(this,MyInfoEditorActivity.class);
				intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_PERSONAL_MSG);
				intent.putExtra("Title", "更改个性签名");
				intent.putExtra("Remark", "");
				intent.putExtra("EditContent", tv_personal_msg.getText().toString().trim());
				startActivity(intent);
				break;
			case R.id.id_myinfos_btn_changepwd:
				intent = new Intent(this, ChangePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.id_myinfos_btn_mobile:
				AlertDialog.Builder MobileDiaBuilder = new AlertDialog.Builder(MyInfos.this);
				MobileDiaBuilder.setTitle("更改手机号");
				MobileDiaBuilder.setPositiveButton("更换", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Changing the mobile number first goes through ValidateAccountActivity.
						Intent it = new Intent(MyInfos.this,ValidateAccountActivity.class);
						startActivity(it);
					}
				});
				MobileDiaBuilder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				MobileDiaBuilder.show();
				break;

			case R.id.id_myinfos_btn_shortmobile:
				intent = new Intent(this,MyInfoEditorActivity.class);
				intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_SHORTMOBILE);
				intent.putExtra("Title", "更改短号");
				intent.putExtra("Remark", "这里填写您所在单位内的手机短号。");
				intent.putExtra("EditContent", tv_shortmobile.getText().toString().trim());
				startActivity(intent);
				break;
			default:
				break;
		}
	}


	public void onBackPressed() {
		if (updateIcon) {
			setResult(99);
		}
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar change takes two steps: the picker result starts the crop screen, and the
		// crop result saves and uploads the image.
		if (requestCode == REQUST_PHOTO) {
			if (resultCode == RESULT_OK) {
				// 获取返回的图片列表
				List<String> resultPaths = data
						.getStringArrayListExtra("select_result");

				Intent intent = new Intent(this, ClipImageActivity.class);
				// Only the first path is used, which matches the single-select mode requested when
				// the picker was opened.
				intent.putExtra("path", resultPaths.get(0));
				startActivityForResult(intent, MyInfos.REQUST_CROP_PHOTO);
			}
		}else if (requestCode == REQUST_CROP_PHOTO) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("crop_image");
				Bitmap bm = BitmapFactory.decodeFile(path);
				iv_icon.setImageBitmap(bm);
				// Saves the cropped bitmap as a quality-100 JPEG named icon_1_<userID>.jpg in the
				// icon folder. The File below is built from the same folder and name, so the two
				// must stay identical for the uploaded file to be the one just saved.
				ToolUtils.SaveImageToJPEG(bm,
						myApp.getMySharedPreference().getAppIconPath(),
						"icon_"+1+"_"+myApp.getMySharedPreference().getUserID()+".jpg",100);

				String url = MyHttpHandler.getPutImageUrl(MyHttpHandler.HTTP_PUT_ICON,
						myApp.getMySharedPreference().getSessionKey());
				File file = new File(
						myApp.getMySharedPreference().getAppIconPath(),
						"icon_"+1+"_"+myApp.getMySharedPreference().getUserID()+".jpg");
				bm.recycle();
				// Uploads the file under the form field "icon". The reply comes to mIconHandler
				// with what 1.
				httpHandler.postFile(url, file, "icon", mIconHandler, 1);
			}
		}
	}

	/**
	 * Handles the upload reply. A trimmed result of "0" counts as success, and any other text
	 * shows a retry toast.
	 */
	Handler mIconHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoadingDialog();
			switch (msg.what) {
				case 1:
					String json = msg.getData().getString("Result");
					LogUtil.e("MyInfos", "JSON:" + json);
					if ("0".equals(json.trim())) {
						updateIcon = true;
					}else {
						DialogUitls.showToast(MyInfos.this, "上传头像失败，请重试...");
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Handles two replies, the sex save (what 13) and the profile fetch (UPDATE_USERINFO),
	 * dismissing the loading dialog first in both cases.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoadingDialog();
			if (msg.what == 13) {
				String json = msg.getData().getString("Result");
				LogUtil.e("MyInfos", "JSON:" + json);
				if ("0".equals(json.trim())) {
					// On success, the database row and the label are both set from sexSelectIndex
					// as it stands when the reply arrives.
					WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
					db.setUsers(myApp.getMySharedPreference().getUserID(), "sex", sexSelectIndex == 0 ? "男" : "女");
					tv_sex.setText(sexSelectIndex == 0 ? "男" : "女");
				} else {
					DialogUitls.showToast(MyInfos.this, "保存失败");
				}
			} else if (msg.what == UPDATE_USERINFO) {
				// The profile reply is read from the "JSON" key, while the save and upload replies
				// use "Result".
				String json = msg.getData().getString("JSON");
				// An empty reply is ignored without any message. The literal "null", or a reply that
				// is not JSON, shows the network-failure toast.
				if (json.trim().length() > 0) {
					if (!("null").equals(json.trim().toLowerCase())) {
						try {
							JSONObject jsonobj = new JSONObject(json.trim());
							WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
							// optInt and optString return 0 or an empty string for missing keys,
							// so only text that cannot be parsed as JSON reaches the catch block.
							db.setUserInfo(jsonobj.optInt("teacherID"),
									jsonobj.optString("teacherName"),
									jsonobj.optString("sex"),
									jsonobj.optString("personal_msg"),
									jsonobj.optString("teacherMobileShort"));

							//更新UserID
							if (myApp.getMySharedPreference().getUserID() == 0) {
								// The user id is taken from the reply only when none is stored
								// yet, which is when the stored value is 0.
								myApp.getMySharedPreference().setUserID(jsonobj.optInt("teacherID"));
							}

							//下载用户的图像
							httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(),1,myApp.getMySharedPreference().getUserID());
							// Calls initData again to display the row just written. The avatar
							// download runs separately.
							initData();
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUitls.showToast(MyInfos.this,"加载失败，请检查网络是否正常!");
						}
					} else {
						DialogUitls.showToast(MyInfos.this,"加载失败，请检查网络是否正常!");
					}
				}
			}
		};
	};
}
