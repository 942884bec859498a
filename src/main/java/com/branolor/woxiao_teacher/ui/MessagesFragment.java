/*
 * Fragment that lists the current user's messages from the local database and shows a
 * network-status banner in its top bar. initView registers it with MainActivity as a
 * MessagesFragmentListener. MainActivity then calls onRefresh to reload the list and
 * onNetWorkStatus to update the banner. The list is also rebuilt in onResume, so returning to the
 * screen shows database changes. The scan button opens a QR scanner with request code 6666. A
 * returned URL opens in a web screen; any other text goes to a separate value screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MessagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.event.MessagesFragmentListener;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

/**
 * 消息列表碎片Fragment
 * 
 * 
 */
public class MessagesFragment extends Fragment implements MessagesFragmentListener{

	private ListView listView;
	private Context mContext;
	private List<MessagesEntity> messagesEntityList;
	private MyApp myApp;
	private ImageView btn_scanqr;
	private RelativeLayout rl_network;
	private TextView rl_network_txt;
	private TextView tv_Title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取到的视图作为方法的返回值提供给布局文件使用
		return inflater.inflate(R.layout.fragment_messages, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored in onAttach, the first callback that has the host activity; mContext is later
		// passed to each MessagerAdapter.
		myApp = MyApp.getInstance();
		mContext = activity;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// initView runs here because it finds views through getActivity().findViewById and casts
		// the activity to MainActivity, both of which need the host activity's views to exist.
		super.onActivityCreated(savedInstanceState);
		//这个方法在widget创建之后调用，非常合适进行布局修改操作
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, which also covers the first display, since onActivityCreated
		// has already set listView by then.
		initData();
	}
	
	private void initData() {
		// Each call reads the whole list again and installs a new adapter instead of updating the
		// old one.
		messagesEntityList = WoXiaoDbHelper.getInstance(myApp.getApplicationContext())
				.getMessageList2(myApp.getMySharedPreference().getUserID());
		MessagerAdapter messageAdapter = new MessagerAdapter(mContext,
				messagesEntityList);
		listView.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		// 向MainActivity注册,以接收列表刷新和网络状态的回调
		((MainActivity)getActivity()).setMessagesFragmentListener(this);

		listView = (ListView) getActivity().findViewById(R.id.id_message_listView);
		View mTop_bar = getActivity().findViewById(R.id.id_top_bar_include_message);
		tv_Title = (TextView) mTop_bar.findViewById(R.id.id_action_bar_title);
		tv_Title.setText("学优");
		rl_network = (RelativeLayout) mTop_bar.findViewById(R.id.id_rl_network);
		rl_network_txt = (TextView) mTop_bar.findViewById(R.id.id_rl_network_txt);
		btn_scanqr = (ImageView) mTop_bar.findViewById(R.id.id_action_bar_scanqr);

		btn_scanqr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 6666 is the request code that onActivityResult checks; a different code here
				// would make scan results be ignored.
				Intent i = new Intent(getActivity(), SacnQRCodeActivity.class);
				//开启扫描描述二维码的Activity
				startActivityForResult(i,6666);
			}
		});
	}

	/**
	 * 扫描描述二维码网址返回值结果处理
	 * @param requestCode:请求码
	 * @param resultCode :回调抛出的结果
	 * @param data: 载有回调结果
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//是否为所需回调返回值
		if (resultCode == Activity.RESULT_OK && 6666 == requestCode) {
			// CODE_RESULT is the extra holding the scanned text.
			String code = data.getStringExtra("CODE_RESULT");
			if (ToolUtils.isUrlString(code) == true) {
				//code是URL类型，在Web上显示
				Intent intent = new Intent(getActivity(), WebAppActivity.class);
				// The address and a fixed title are passed as the OPEN_URL and TITLE extras.
				intent.putExtra("OPEN_URL", code);
				intent.putExtra("TITLE", "学优");//设置其标题字符串
				startActivity(intent);
			} else {
				//code是String类型，跳转到专用值显示Activity
				Intent intent = new Intent(getActivity(), ActivityQRCodeValue.class);
				intent.putExtra("RESULT", code);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Called by MainActivity through the listener interface; reloads the same way onResume
		// does.
		initData();
	}

	@Override
	public void onNetWorkStatus(int status) {
		LogUtil.e("onNetWorkStatus",status+"");
		// Status 0 shows the banner as offline, 1 shows it as connecting, and 2 hides it; any
		// other value leaves the banner unchanged.
		if (0 == status) {
			rl_network.setVisibility(View.VISIBLE);
			rl_network_txt.setText("网络不可用...");
		}else if (1 == status) {
			rl_network.setVisibility(View.VISIBLE);
			rl_network_txt.setText("正在连接中...");
		}else if (2 == status) {
			rl_network.setVisibility(View.GONE);
		}
	}
}
