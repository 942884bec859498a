/*
 * Lists the signed-in user's recordings stored on the device and uploads a chosen one through the
 * VOD upload client, one file at a time. A row's upload click checks three things: the file is not
 * already queued, the queue is empty, and author, section and course are filled in. It then queues
 * the file with JSON user data and requests an STS token over HTTP. The token reply reaches the
 * handler, which initialises the uploader with the callback and starts it. The callback updates
 * row progress and, on success, removes the file from the queue, the disk, the database and the
 * list.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.gson.Gson;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.Vod_LocalListviewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.wkb.STS_TokenEntity;
import com.branolor.woxiao_teacher.entity.wkb.UserDataEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class Vod_LocalManagerFragment extends Fragment {

	private ListView listview;
	MyApp myApp;
	Gson gson;
	/**
	 * Message codes read by the handler: ADAPTER_UPDATE redraws the list, and STS_APP_TOKEN
	 * carries the token reply requested from the upload click.
	 */
	private final int ADAPTER_UPDATE = 1010;
	private final int STS_APP_TOKEN = 1011;
	private Vod_LocalListviewAdapter adapter;
	MyHttpHandler httpHandler;

	/**
	 * The list the adapter is built from and that the success callback removes finished entries
	 * from.
	 */
	private List<WKBEntity> lists; // --数据列表
	private String ststkUrl = "https://sts-token.example:7080";
	private VODUploadClient uploader;
	private VODUploadCallback callback;
	private VodInfo vodInfo;

	private String endpoint = "http://oss-cn-shenzhen.aliyuncs.com";
	private String bucket = "demo-vod-in";
	private String vodPath = "weikebi_in/";
	/**
	 * Null means no token is held. The upload click requests one only in that state, and it is
	 * reset to null when the queue empties after a success or when the token reply's status is not
	 * "200".
	 */
	private STS_TokenEntity stsToken = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApp.getInstance();
		gson = new Gson();
		httpHandler = new MyHttpHandler(myApp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vod_localmanager, container, false); 
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list view is looked up in the host activity's views rather than in the layout
		// returned by onCreateView.
		listview = (ListView) getActivity().findViewById(R.id.id_vod_localmanager_listview);
		uploader = new VODUploadClientImpl(getActivity());
		// The callback is built here but handed to the uploader only in the handler's token
		// branch, so none of its methods can fire before a token has been received.
		callback = new VODUploadCallback() {

			@Override
			public void onUploadSucceed(UploadFileInfo info) {
				OSSLog.logDebug("onsucceed ------------------" + info.getFilePath());
				LogUtil.e("onUploadVideo", "已经"+uploader.getStatus());
				
				//--这里实现数据库操作
				for (int i = 0; i < adapter.getCount(); i++) {
					WKBEntity entity = (WKBEntity) adapter.getItem(i);
					if(entity.getFilePath().equals(info.getFilePath())){
						//--删除队列
						LogUtil.e("xxxxx", info.getVodInfo().getUserData().trim());
						uploader.deleteFile(info.getFilePath());
						// Once the queue is empty the token is dropped, so the next upload click
						// requests a fresh one.
						if(uploader.listFiles().size()<=0){
							LogUtil.e("xxxxx", "没有队列了");
							stsToken = null;
						}
						//--删除列表，修改状态
						ToolUtils.delteFile(entity.getFilePath());
						WoXiaoDbHelper.getInstance(getActivity()).deleteWKB(entity.getKeyID());
						// The row leaves lists here, and the redraw is posted to the handler
						// rather than done directly in the callback.
						lists.remove(entity);
						handler.sendEmptyMessage(ADAPTER_UPDATE);
						DialogUitls.showToast(getActivity(), entity.getTitle().trim()+"上传完毕");
						break;
					}
				}
			}

			@Override
			public void onUploadFailed(UploadFileInfo info, String code, String message) {
				OSSLog.logError("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
			}

			@Override
			public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
				OSSLog.logDebug("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
				for (int i = 0; i < adapter.getCount(); i++) {
					WKBEntity entity = (WKBEntity) adapter.getItem(i);
					if(entity.getFilePath().equals(info.getFilePath())){
						// Integer percent, multiplied before dividing so it does not truncate to
						// 0: 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35.
						entity.setProgress(uploadedSize*100/totalSize);
						handler.sendEmptyMessage(ADAPTER_UPDATE);
						break;
					}
				}
			}

			// Token expiry, retry and resume only log; neither the token nor the queue changes
			// here.
			@Override
			public void onUploadTokenExpired() {
				OSSLog.logError("onExpired ------------- ");
			}

			@Override
			public void onUploadRetry(String code, String message) {
				OSSLog.logError("onUploadRetry ------------- ");
			}

			@Override
			public void onUploadRetryResume() {
				OSSLog.logError("onUploadRetryResume ------------- ");
			}
		};
		// Runs after the uploader and callback exist, because the click listener it installs uses
		// the uploader.
		initData();
	}
	
	/**
	 * Reloads the current user's recordings from the database into a new adapter, attaches the
	 * upload listener and sets it on the list. onRefresh repeats the whole rebuild.
	 */
	void initData(){
		lists = WoXiaoDbHelper.getInstance(myApp.getApplicationContext()).getWKBList(myApp.getMySharedPreference().getUserID());
		adapter = new Vod_LocalListviewAdapter(lists,getActivity());
		adapter.setOnClickListener(new Vod_LocalListviewAdapter.MyClickListener() {
			@Override
			public void onUploadVideo(BaseAdapter adapter, View v, int item) {
				WKBEntity entity = (WKBEntity) adapter.getItem(item);
				// The checks run in order. An already-queued file is only logged, and any other
				// queued file blocks the click with a toast. A blank author or a section or course
				// ID of 0 or less opens the edit screen instead of uploading.
				if(chkUploadList(entity.getFilePath())){
					LogUtil.e("onUploadVideo", "已经存在队列了！"+uploader.getStatus());
				}else if(uploader.listFiles().size()>0){
					DialogUitls.showToast(getActivity(), "只支持一个文件上传，请待上传中的文件上完毕再重试");
				}else if("".equals(entity.getAuther().trim())||entity.getSectID()<=0||entity.getCourseID()<=0){
					DialogUitls.showToast(getActivity(), "完善视频详细内容后再尝试上传");
					Intent intent=new Intent(getActivity(), Vod_WKBCallbackActivity.class);
					intent.putExtra("path", entity.getFilePath());
					intent.putExtra("keyID", entity.getKeyID());
					intent.putExtra("title", entity.getTitle());
					// Started through the activity, like the row click, so that VodActivity refreshes the list on 487.
					getActivity().startActivityForResult(intent, 487);
				}else{
					//--添加文件
					vodInfo = new VodInfo();
					vodInfo.setTitle(entity.getTitle());
					vodInfo.setDesc(entity.getDescription());
					// The row's list position is passed as the category ID.
					vodInfo.setCateId(item);
					vodInfo.setIsProcess(true);
					UserDataEntity userDataEntity = new UserDataEntity();
					userDataEntity.setTeacherID(entity.getOwn_User_ID());
					userDataEntity.setAuther(entity.getAuther());
					userDataEntity.setTitle(entity.getTitle());
					userDataEntity.setSectID(entity.getSectID());
					userDataEntity.setCourseID(entity.getCourseID());
					userDataEntity.setDescription(entity.getDescription());
					userDataEntity.setPrice(entity.getPrice());
					userDataEntity.setVodType("微课");
					userDataEntity.setFileIndex(entity.getKeyID());
					// The user data is the row's fields serialised as JSON, so the teacher,
					// course, section, price and key ID (as file index) travel with the upload.
					vodInfo.setUserData(gson.toJson(userDataEntity));
					List<String> tags = new ArrayList<String>();
					tags.add("微课");
					vodInfo.setTags(tags);
					// The object key is vodPath plus the key ID and ".mp4"; for key ID 42 it is
					// weikebi_in/42.mp4 in the configured bucket.
					uploader.addFile(entity.getFilePath(), endpoint, bucket, vodPath + entity.getKeyID()+".mp4", vodInfo);
					// The token is requested only when none is held. Its reply arrives as
					// STS_APP_TOKEN, and the handler starts the upload from there.
					if(stsToken == null){
						httpHandler.getHttpJson(ststkUrl, handler, STS_APP_TOKEN);
					}
				}
				
			}
		});
		listview.setAdapter(adapter);
	}
	
	/**
	 * Scans the uploader's queue for an entry with the same file path; an empty queue returns
	 * false.
	 */
	private boolean chkUploadList(String file){
		for (int i = 0; i < uploader.listFiles().size(); i++) {
			if(file.equals(uploader.listFiles().get(i).getFilePath())){
				return true;
			}
		}
		return false;
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so list
	 * redraws and uploader start happen there, not on the callback's thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==ADAPTER_UPDATE){
				adapter.notifyDataSetChanged();
			}else if(msg.what==STS_APP_TOKEN){
				// The HTTP helper delivers the response body under the "JSON" bundle key. A status
				// of the string "200" means the key, secret, security token and expiration are
				// used to initialise the uploader.
				stsToken = gson.fromJson(msg.getData().getString("JSON"), STS_TokenEntity.class);
				if("200".equals(stsToken.getStatus())){
					//--开始上传
					uploader.init(stsToken.getAccessKeyId(), stsToken.getAccessKeySecret(), stsToken.getSecurityToken(), stsToken.getExpiration(), callback);
					uploader.start();
				}else{
					//--没有令牌,放弃队列中的文件,下次上传再请求令牌
					stsToken = null;
					// Removes queued files head first until none remain, so the next click passes
					// the empty-queue check and requests a new token.
					while(uploader.listFiles().size()>0){
						uploader.deleteFile(uploader.listFiles().get(0).getFilePath());
					}
					DialogUitls.showToast(getActivity(), "请求STS服务失败");
				}
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Rebuilds the list, adapter and upload listener from the database.
	 */
	public void onRefresh() {
		initData();
	}

}
