/*
 * Runs a screen for composing and sending a homework notice made of text, a course, a class, a
 * signature and up to five pictures. onCreate registers on the UI event bus; initView then wires
 * the views and listeners, and initData restores a recent course and class, the cached draft text
 * and the signature choices. The images list holds picture entries of type 1 followed by a type 0
 * add tile, and the tile is dropped in edit mode. send either posts the text at once or first
 * uploads the pictures one at a time through putImages and uploadHandler, collecting their ids.
 * Server replies come back through onEventMainThread: what 1 carries the class list and what 5
 * carries the send status.
 */
package com.branolor.woxiao_teacher.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.GridView_AddImageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SendHomeWork extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView btn_send;

	private TextView tv_title;
	private TextView tv_course;
	private RelativeLayout btn_course;
	private TextView tv_class;
	private RelativeLayout btn_class;
	private RelativeLayout btn_sendname;
	private TextView tv_sendname;
	private TextView tv_content_count;
	private AutoSaveEditText et_content;
	private GridView grid_images;

	/**
	 * Cache key for the draft text; it is handed to et_content and read back in initData, so the
	 * draft survives leaving the screen.
	 */
	private final String ACACHE_KEY = "homework";
	private ACache mCache;

	private MyApp myApp;
	private MyHttpHandler httpHandler;

	/**
	 * Message code given to postFile so uploadHandler can tell upload replies apart from other
	 * messages.
	 */
	private final int UPLOAD_TEMPIMAGE = 777;

	/**
	 * Request code for the image picker; onActivityResult accepts a picker result only when this
	 * code comes with RESULT_OK.
	 */
	public static final int REQUST_PHOTO = 512;

	private List<CrsClassEntity> classList;
	private List<CourseEntity> courses;

	/**
	 * Both ids stay 0 until a selector, the auto-pick or a restored session sets them; on a
	 * successful send they are saved to the session along with the labels.
	 */
	private int courseID = 0;
	private int classID = 0;

	/**
	 * Limit passed to the picker and checked before appending the add tile: with 5 pictures no
	 * tile is added, with 4 it is.
	 */
	public static final int MAX_IMAGES = 5;
	/**
	 * Pictures in picker order, then at most one add tile (empty path, type 0) as the last entry
	 * while in add mode.
	 */
	private List<AddImageItemEntity> images = new ArrayList<AddImageItemEntity>();
	private GridView_AddImageAdapter imageAdapter;

	private int courseSelectIndex = 0;
	/**
	 * Three signature variants built in initData; they stay null when the user name is empty.
	 */
	private String[] sendNameItems;
	private int sendNameSelectIndex = 0;

	/**
	 * Upload queue: putImages always uploads entry 0, and uploadHandler removes it only after the
	 * server returns an id.
	 */
	private List<String> uploadFilePaths = new ArrayList<String>();
	/**
	 * Each id is appended with a trailing "|", which is cut off before sending: replies 12 and 34
	 * give "12|34|", which is sent as "12|34".
	 */
	private String imageIDs = "";

	/**
	 * Appends without refreshing the grid, so callers call notifyDataSetChanged themselves once
	 * the adapter exists.
	 */
	private void setAddImageItem(String path, int type) {

		AddImageItemEntity item = new AddImageItemEntity();
		item.setImagePath(path);
		item.setImageType(type);
		images.add(item);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden on entry even though the text field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		myApp = MyApp.getInstance();
		httpHandler = new MyHttpHandler(getApplicationContext());
		// Registration is paired with the unregister in onDestroy, so server events stop reaching
		// a destroyed screen.
		myApp.getUiEventBus().register(this);

		mCache = ACache.get(this);

		// initView must run first, because initData writes to the views it finds and attaches the
		// adapter to grid_images.
		initView();
		initData();
	}

	void initView() {
		this.btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		this.btn_back.setOnClickListener(this);
		this.btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
		this.btn_send.setOnClickListener(this);
		this.btn_send.setText("发送");
		this.tv_title = (TextView) findViewById(R.id.id_action_bar_title);
		this.tv_title.setText("作业发送");
		this.tv_content_count = (TextView) findViewById(R.id.id_sendhomework_tv_content_count);
		this.et_content = (AutoSaveEditText) findViewById(R.id.id_sendhomework_et_content);
		this.et_content.setKey(ACACHE_KEY);
		this.et_content.setTextView(tv_content_count);
		this.et_content.addTextChangedListener(new TextWatcher() {

			// Reads courses, which initData loads before it restores the cached text, so the
			// restored draft can already trigger a match. The scan goes in list order and stops at
			// the first course name found in the text. It runs only while the course label is
			// empty, so a course the user has chosen is never replaced.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Pick the course automatically when its name appears in the text
				if ("".equals(tv_course.getText().toString().trim())) {

					for (int i = 0; i < courses.size(); i++) {
						if (s.toString().indexOf(courses.get(i).getCourseName().trim()) >= 0) {
							tv_course.setText(courses.get(i).getCourseName().trim());
							courseSelectIndex = i;
							courseID = courses.get(courseSelectIndex).getCourseID();
							return;
						}

					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		this.et_content.setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {

			@Override
			public void onTextChanger(String text) {

				et_content.AutoEditTextSetText(text);

			}
		});

		this.btn_course = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_course);
		this.btn_course.setOnClickListener(this);
		this.btn_class = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_class);
		this.btn_class.setOnClickListener(this);
		this.btn_sendname = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_sendname);
		this.btn_sendname.setOnClickListener(this);
		this.tv_course = (TextView) findViewById(R.id.id_sendhomework_tv_course);
		this.tv_course.setText("");
		this.tv_class = (TextView) findViewById(R.id.id_sendhomework_tv_class);
		this.tv_class.setText("");
		this.tv_sendname = (TextView) findViewById(R.id.id_sendhomework_tv_sendname);

		this.grid_images = (GridView) findViewById(R.id.id_sendhomework_gridview);

		this.grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Only the add tile in add mode opens the picker, in multi-select mode capped at
			// MAX_IMAGES. The current pictures go in as default_list, and the loop stops one short
			// because the last entry is the add tile. For example, 2 pictures plus the tile pass 2
			// paths.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				AddImageItemEntity item = (AddImageItemEntity) parent.getAdapter().getItem(position);

				if (item.getImageType() == 0 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
					Intent intent = new Intent(SendHomeWork.this, MultiImageSelectorActivity.class);
					intent.putExtra("show_camera", true);
					intent.putExtra("select_count_mode", 1);
					intent.putExtra("max_select_count", MAX_IMAGES);
					if (images.size() > 1) {
						ArrayList<String> defaultList = new ArrayList<String>();
						for (int i = 0; i < images.size() - 1; i++) {
							defaultList.add(images.get(i).getImagePath());
						}
						intent.putExtra("default_list", (Serializable) defaultList);
					}
					startActivityForResult(intent, REQUST_PHOTO);
				}

			}
		});

		this.grid_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

				AddImageItemEntity item = (AddImageItemEntity) parent.getAdapter().getItem(position);

				// Toggle between edit mode (no add item) and normal mode
				if (item.getImageType() == 1 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
					imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
					for (int i = 0; i < images.size(); i++) {
						if (images.get(i).getImageType() == 0) {
							images.remove(i);
						}
					}
					imageAdapter.notifyDataSetChanged();
				} else if (item.getImageType() == 1 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
					imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
					// Returning to add mode brings the tile back only under the cap; with 5
					// pictures the grid keeps no tile.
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
	 * courses has to be loaded here before the cached text is set below, because the auto-pick
	 * watcher reads it.
	 */
	void initData() {
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
		courses = db.getCourseList();

		MySharedPreference mysp = new MySharedPreference(this);
		Map<String, Object> map = mysp.getHomeWorkSession();

		long sessionTime = Long.valueOf(map.get("SessionTime").toString());
		// A saved session is restored only when its timestamp is set and DateUtils.hasDays reports
		// at most 7 days since then. A session saved 3 days ago refills course and class, while
		// one 8 days old is cleared by writing zeros and empty names.
		if (sessionTime > 0) {
			int hasdays = DateUtils.hasDays(new Date(Long.valueOf(map.get("SessionTime").toString())), DateUtils.getNowDate());
			if (hasdays <= 7) {
				courseID = Integer.valueOf(map.get("CourseID").toString());
				tv_course.setText(map.get("CourseName").toString().trim());

				classID = Integer.valueOf(map.get("ClassID").toString());
				tv_class.setText(map.get("ClassName").toString().trim());
			} else {

				mysp.setHomeWorkSession(0, "", 0, "", 0L);

			}
		}

		String userName = db.getUserName(myApp.getMySharedPreference().getUserID());
		// For a name "AB" the choices are "A" plus the suffix, "AB" plus the suffix, and plain
		// "AB"; index 0 is shown first.
		if (!"".equals(userName)) {
			sendNameItems = new String[3];
			sendNameItems[0] = userName.substring(0, 1) + "老师";
			sendNameItems[1] = userName + "老师";
			sendNameItems[2] = userName;
			tv_sendname.setText(sendNameItems[0].trim());
		} else {
			tv_sendname.setText("");
		}

		et_content.AutoEditTextSetText(mCache.getAsString(ACACHE_KEY) != null ? mCache.getAsString(ACACHE_KEY) : "");

		// The grid starts with only the add tile, and the adapter shares this same list, so later
		// edits to images show after notifyDataSetChanged.
		setAddImageItem("", 0);
		imageAdapter = new GridView_AddImageAdapter(this, images);
		grid_images.setAdapter(imageAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_send_homework3;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;

		case R.id.id_action_bar_right_tvbutton:
			send();
			break;

		case R.id.id_sendhomework_btn_class:
			// The class list is fetched once and then reused. Without it, a loading dialog is
			// shown and an HTTP request is made, and the reply arrives as an HttpEvent with what
			// 1, which opens the selector.
			if (this.classList != null && this.classList.size() > 0) {
				showClassSelector(this.classList);
			} else {

				LoadingDialog.showLoadingDialog(this);
				MyHttpHandler httpHandler = new MyHttpHandler(myApp.getApplicationContext());
				String sessionkey = myApp.getMySharedPreference().getSessionKey();
				httpHandler.getCrsClass(sessionkey);
			}
			break;

		case R.id.id_sendhomework_btn_course:
			Intent Course_intent = new Intent(this, CourseSelectorActivity.class);
			Course_intent.putExtra("COURSE", (Serializable) courses);
			startActivityForResult(Course_intent, CourseSelectorActivity.SELECTOR_COURSE);
			break;

		case R.id.id_sendhomework_btn_sendname:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择落款");
			// The dialog opens at the last chosen index; picking an item updates both the index
			// and the label.
			builder.setSingleChoiceItems(sendNameItems, sendNameSelectIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendNameSelectIndex = which;
					tv_sendname.setText(sendNameItems[which].trim());
					dialog.dismiss();
				}
			});

			builder.show();
			break;
		}

	}

	private void showClassSelector(List<CrsClassEntity> list) {
		Intent intent = new Intent(SendHomeWork.this, MyClsClassSelectorActivity.class);
		// SELECTOR_RADIO is used both as the view type extra and as the request code.
		intent.putExtra("VIEWTYPE", MyClsClassSelectorActivity.SELECTOR_RADIO);
		intent.putExtra("CRSCLASS", (Serializable) list);
		startActivityForResult(intent, MyClsClassSelectorActivity.SELECTOR_RADIO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The selector screens report through resultCode, using their own constants, so these
		// branches test resultCode rather than requestCode; the picker branch checks both.
		if (resultCode == MyClsClassSelectorActivity.SELECTOR_RADIO) {
			this.tv_class.setText(data.getCharSequenceExtra("CLASSNAME"));
			classID = data.getIntExtra("CLASSID", 0);

		} else if (resultCode == CourseSelectorActivity.SELECTOR_COURSE) {

			this.tv_course.setText(data.getCharSequenceExtra("COURSENAME"));
			courseID = data.getIntExtra("COURSEID", 0);

		} else if (requestCode == REQUST_PHOTO && resultCode == RESULT_OK) {

			List<String> path = data.getStringArrayListExtra("select_result");

			// The picker started with the current pictures, so its result replaces the whole list.
			// For example, 3 paths give 3 pictures plus the tile, 4 entries in all.
			images.clear();

			for (int i = 0; i < path.size(); i++) {
				setAddImageItem(path.get(i).trim(), 1);
			}
			if (path.size() < MAX_IMAGES) {
				setAddImageItem("", 0);
			}
			imageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Checks run in the order course, class, content, and each failure shows a toast and returns
	 * before the loading dialog opens. The sent body is the trimmed text, a ".", then the
	 * signature: "Read page 3" signed "X" becomes "Read page 3.X". The time is formatted as
	 * yyyyMMdd HH:mm:ss and the image ids are left empty.
	 */
	public void send() {

		if (this.tv_course.getText().equals("")) {
			DialogUitls.showToast(this, "请选择科目...");
			return;
		}
		if (this.tv_class.getText().equals("")) {
			DialogUitls.showToast(this, "请选择班级...");
			return;
		}

		if ("".equals(et_content.getText().toString())) {
			DialogUitls.showToast(this, "请输入作业内容...");
			return;
		}

		LoadingDialog.showLoadingDialog(this, "发送中...");

		uploadFilePaths.clear();
		imageIDs = "";

		// Only type 1 entries are queued, so the add tile is never uploaded.
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getImageType() == 1) {
				uploadFilePaths.add(images.get(i).getImagePath());
			}
		}

		if (uploadFilePaths.size() > 0) {
			putImages();
		} else {

			// Warn when the text mentions a picture but none is attached
			if (et_content.getText().toString().trim().indexOf("图片") >= 0) {
				haveImageWordInTextContent("图片");
				return;
			} else if (et_content.getText().toString().trim().indexOf("照片") >= 0) {
				haveImageWordInTextContent("照片");
				return;
			} else if (et_content.getText().toString().trim().indexOf("相片") >= 0) {
				haveImageWordInTextContent("相片");
				return;
			} else if (et_content.getText().toString().trim().indexOf("像片") >= 0) {
				haveImageWordInTextContent("像片");
				return;
			} else if (et_content.getText().toString().trim().indexOf("圖片") >= 0) {
				haveImageWordInTextContent("图片");
				return;
			} else if (et_content.getText().toString().trim().indexOf("看圖") >= 0) {
				haveImageWordInTextContent("看图");
				return;
			}

			MyServerHandler.getInstance(this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(),
					myApp.getMySharedPreference().getUserID(), this.classID, courseID,
					this.et_content.getText().toString().trim() + "." + this.tv_sendname.getText().toString().trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), "");

		}
	}

	/**
	 * Cancel closes both the warning and the loading dialog. Continue sends with no image ids, and
	 * the loading dialog is then closed when the what 5 reply arrives.
	 */
	private void haveImageWordInTextContent(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("作业内容中您提到了" + str + ",\r\n是不是忘了添加呢?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				LoadingDialog.dismissLoadingDialog();
			}
		});
		builder.setPositiveButton("继续发送", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyServerHandler.getInstance(SendHomeWork.this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(), myApp.getMySharedPreference().getUserID(),
						classID, courseID, et_content.getText().toString().trim() + "." + tv_sendname.getText().toString().trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), "");

			}
		});
		builder.show();
	}

	/**
	 * Handles only the head of the queue. It crops the picture, rotates it by its stored
	 * orientation, writes it to a single reused temp JPEG and posts that file. The reply reaches
	 * uploadHandler under UPLOAD_TEMPIMAGE, so uploads run strictly one after another and each one
	 * overwrites the same temp file. Any exception ends the chain with a toast.
	 */
	private void putImages() {
		try {

			String customUrl = MyHttpHandler.getPutImageUrl(4, myApp.getMySharedPreference().getSessionKey());

			LogUtil.e("URL", customUrl);

			Bitmap bm = ToolUtils.cropBitmap(uploadFilePaths.get(0), this);
			int degree = ToolUtils.readPictureDegree(uploadFilePaths.get(0));

			// A 90, 180 or 270 degree orientation is corrected before saving. The JPEG quality is 60.
			if (degree != 0) {
				Bitmap adjbitmap = ToolUtils.rotaingImageView(degree, bm);
				ToolUtils.SaveImageToJPEG(adjbitmap, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
			} else {
				ToolUtils.SaveImageToJPEG(bm, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
			}
			// The source bitmap is released once the JPEG is written, because only the file is
			// posted.
			bm.recycle();

			httpHandler.postFile(customUrl, new File(myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg"), "temp_upload", uploadHandler, UPLOAD_TEMPIMAGE);

		} catch (Exception e) {
			e.printStackTrace();
			LoadingDialog.dismissLoadingDialog();
			DialogUitls.showToast(this, "上传失败");
		}
	}

	// Uploads the images one by one, then sends the homework with the collected image ids
	@SuppressLint("HandlerLeak")
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPLOAD_TEMPIMAGE) {
				LogUtil.e("uploadHandler", msg.getData().getString("Result"));
				// A Result of "0" (refused) or "-1" (the post failed) means the upload failed and
				// ends the chain. Any other value is taken as the image's id.
				if ("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())) {
					LoadingDialog.dismissLoadingDialog();
					DialogUitls.showToast(SendHomeWork.this, "上传失败");
				} else {
					// On success the id is appended, the head is dropped, and the next upload
					// starts. When the queue is empty, the homework is sent with the joined ids
					// and one more empty argument.
					SendHomeWork.this.imageIDs += msg.getData().getString("Result").trim() + "|";
					LogUtil.e("imageIDs", SendHomeWork.this.imageIDs.substring(0, SendHomeWork.this.imageIDs.length() - 1));
					uploadFilePaths.remove(0);
					if (uploadFilePaths.size() > 0) {
						putImages();
					} else {
						LogUtil.e("imageIDs", SendHomeWork.this.imageIDs.substring(0, SendHomeWork.this.imageIDs.length() - 1));

						MyServerHandler.getInstance(SendHomeWork.this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(), myApp.getMySharedPreference().getUserID(),
								SendHomeWork.this.classID, SendHomeWork.this.courseID,
								SendHomeWork.this.et_content.getText().toString().trim() + "." + SendHomeWork.this.tv_sendname.getText().toString().trim(),
								DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), SendHomeWork.this.imageIDs.substring(0, SendHomeWork.this.imageIDs.length() - 1), "");
					}
				}
			}
		}
	};

	/**
	 * Event-bus callback on the main thread; the type of the event and its what value pick the
	 * branch.
	 */
	public void onEventMainThread(MyServerEvent myServerEvent) {
		if (myServerEvent instanceof HttpEvent) {
			HttpEvent event = (HttpEvent) myServerEvent;
			LogUtil.e("SendHomework", "onEventMainThread what is :" + event.getWhat());
			if (event.getWhat() == 1) {

				if (event.getObj() != null) {
					// The object is cast unchecked to a class list; a null object clears any
					// cached list before the selector opens.
					this.classList = (List<CrsClassEntity>) event.getObj();
				} else {
					if (this.classList != null && this.classList.size() > 0) {
						this.classList.clear();
					}
					this.classList = null;
				}
				showClassSelector(this.classList);
				LoadingDialog.dismissLoadingDialog();
			}
		} else if (myServerEvent instanceof ServerEvent) {

			ServerEvent event = (ServerEvent) myServerEvent;
			if (event.getWhat() == 5) {

				LoadingDialog.dismissLoadingDialog();

				// The status is parsed from the object's text, and 0 counts as success.
				int status = Integer.valueOf(event.getObj().toString());

				if (status == 0) {

					MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());
					MySharedPreference mysp = new MySharedPreference(this);
					// Saving the current time here lets the next visit within 7 days restore this
					// course and class.
					mysp.setHomeWorkSession(courseID, tv_course.getText().toString().trim(), classID, tv_class.getText().toString().trim(), DateUtils.getNowDate().getTime());

					// Reset to just the add tile only when at least one picture was attached (edit mode
					// has no add tile, so there any entry is a picture).
					if (images.size() > 1 || imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {

						images.clear();
						imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
						setAddImageItem("", 0);
						imageAdapter.notifyDataSetChanged();

					}
					// Clearing imageIDs and the text readies the screen for a new notice; course,
					// class and signature are kept.
					this.imageIDs = "";
					et_content.setText("");
					DialogUitls.showAlertDialog(this, "家长通知", "发送成功");
				} else {
					DialogUitls.showAlertDialog(this, "家长通知", "发送失败");
				}
			}
		}

	}

	@Override
	public void onBackPressed() {

		// This is true when there is more than one entry (with the add tile present, that means at
		// least one picture) or when in edit mode, which has no add tile.
		if (images.size() - 1 > 0 || imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("退出此次编辑?");

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The qualified super call skips this override, so confirming exits instead of
					// opening the prompt again.
					SendHomeWork.super.onBackPressed();

				}
			});

			builder.show();
		} else {
			super.onBackPressed();
		}

	}

}
