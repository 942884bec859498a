/*
 * Backs a conversation list in which each MessagesEntity's Msg_Type picks the row layout, the
 * icon, the screen a tap opens and what a delete removes. getItemViewType folds the types into
 * three layouts, and getView inflates a row or reuses one through ViewHolder. It then binds the
 * icon, unread badge, title, emoji-rendered content and formatted time, and attaches click and
 * long-click listeners. The long-click delete path removes database rows through WoXiaoDbHelper
 * and then removes the entry from the same list the caller passed to the constructor, so the
 * caller's list shrinks too.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.CustomNoticeActivity;
import com.branolor.woxiao_teacher.ui.HomeworkDetailForList;
import com.branolor.woxiao_teacher.ui.MessageDetailForList;
import com.branolor.woxiao_teacher.ui.StatusReportActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 聊天列表Adapter
 */
@SuppressWarnings("deprecation")
public class MessagerAdapter extends BaseAdapter {
	private Context context;
	private MyApp myApp;
	private LayoutInflater inflater;
	private List<MessagesEntity> data;
	/**
	 * View-type indices handed to the ListView recycler. They must stay within
	 * 0..getViewTypeCount()-1, because reused views are pooled by this value.
	 */
	private static final int MSGTYPE_CHAT=0;
	private static final int MSGTYPE_NOTITY=1;
	private static final int MSGTYPE_APPLICATION=2;

	public MessagerAdapter(Context context, List<MessagesEntity> data) {
		this.context = context;
		this.myApp=MyApp.getInstance();
		this.data = data;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType can return, which is three.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Msg_Type 0 or 1 maps to the chat layout, and 2, 3 and 6 share the second layout.
		// Everything else, for example 4 and 5, gets the third layout.
		if( data.get(position).getMsg_Type() == 0 || data.get(position).getMsg_Type() == 1){
			return MSGTYPE_CHAT;
		}else if(data.get(position).getMsg_Type() == 2 ){
			return  MSGTYPE_NOTITY;
		}
		else if(data.get(position).getMsg_Type() == 3 ){
			return  MSGTYPE_NOTITY;
		}else if(data.get(position).getMsg_Type() == 6){
			return  MSGTYPE_NOTITY;
		}
		else{
			return MSGTYPE_APPLICATION;
		}

	}
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int viewType=getItemViewType(position);
		// Because getItemViewType is overridden, a non-null convertView always comes from a row of
		// the same type, so the cached holder matches the layout. All three layouts are searched
		// with the same view ids.
		if (convertView == null) {
			switch (viewType) {
			case MSGTYPE_CHAT:
				convertView = inflater.inflate(R.layout.item_messages_chat, null);
				break;
			case MSGTYPE_NOTITY:
				convertView = inflater.inflate(R.layout.item_messages2, null);
				break;

			default:convertView = inflater.inflate(R.layout.item_messages, null);
				break;
			}
			holder = new ViewHolder();
			holder.img_icon = (RoundImageView) convertView
					.findViewById(R.id.id_chat_item_msg_left_icon);
			holder.noticeNum = (TextView) convertView
					.findViewById(R.id.id_item_messages_notifly);
			holder.title = (TextView) convertView
					.findViewById(R.id.id_item_messages_title);
			holder.content =(TextView) convertView
					.findViewById(R.id.id_item_messages_content);
			holder.sdate = (TextView) convertView
					.findViewById(R.id.id_item_messages_sdate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
     final MessagesEntity message = data.get(position);
         if(message.getMsg_Type() == 0 
        		 || message.getMsg_Type()== 1){//聊天
        	//从已存储的文件获取目标图片
  			setPicassoICONView(context, ToolUtils.getIconToFile(context,myApp.getMySharedPreference().getAppIconPath(),	message.getMsg_Type(), message.getMsg_Icon_ID()), holder.img_icon);		
  			
  			holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	 
        	 // The badge is shown only for counts above zero, so 3 shows "3" and 0 hides it.
        	 // Visibility is set in both directions because a reused row may still show another
        	 // entry's badge.
        	 if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
        	 
         }else if(message.getMsg_Type() ==2 ){//系统通知  
        	 holder.img_icon.setImageResource(R.mipmap.notice);
        	 holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	 
        	 if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
        	 
         }else if(message.getMsg_Type() ==3){//作业

        	 // The drawable is looked up by name, "c" followed by the icon ID, so an icon ID of 12
        	 // looks up "c12".
        	 holder.img_icon.setImageResource(ToolUtils.getMipMap_RID("c"+message.getMsg_Icon_ID()));//整形转换为图片资源名 
        	 holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	 
        	 if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
          }else if(message.getMsg_Type()==4){//状态报告
        	  holder.img_icon.setImageResource(R.mipmap.msg_report);
        	  holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	  
        	  if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
        	  
          }else if(message.getMsg_Type()==5){//关注
        	  holder.img_icon.setImageResource(R.mipmap.subscription);
        	  holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	  
        	  if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
        	  
          }
         else if(message.getMsg_Type()==6){//自定义消息
        	 
        	 // Custom notices load their icon from a remote URL, falling back to the app logo
        	 // rather than the person icon.
        	 setPicassoICONViewByURL(context, message.getIconUrl(), holder.img_icon);	
        	 holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
        	 
        	 if(message.getNoticeNum()>0){
        		 holder.noticeNum.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.noticeNum.setVisibility(View.GONE);
        	 }
          }
         
		// The title is trimmed before display, so getTitle must not return null here.
		holder.title.setText(message.getTitle().trim());
		// FaceConversionUtil turns the content text into a styled string so that emoji codes
		// render as images.
		holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, message.getContent()));
		// 格式化时间

		holder.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(message.getsDate())));
			
			// Both listeners are replaced on every bind so they capture this position's message. A
			// reused row would otherwise act on the entry it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = null;
				// Chat rows pass the target ID, its type and the title to ChatActivity. System
				// notice, status report and subscription rows open their screens with no extras.
				if(message.getMsg_Type() == 0 
		        		 ||message.getMsg_Type()== 1){
		        	 intent = new Intent(context,ChatActivity.class);//Chat
		        	 intent.putExtra("TargetID",message.getMsg_Icon_ID());
		        	 intent.putExtra("TargetType",message.getMsg_Type());
		        	 intent.putExtra("Title",message.getTitle());
		         }else if(message.getMsg_Type()==2 ){//系统通知  
		        	 intent= new Intent(context,MessageDetailForList.class);//系统消息详情页
		         }else if(message.getMsg_Type()==3){//作业
		        	 intent= new Intent(context,HomeworkDetailForList.class);//作业详情页
		        
		        	 intent.putExtra("Title", message.getTitle());
		        	 // Homework rows reuse Msg_Icon_ID as the course ID, the same value that chose
		        	 // the "c" drawable above.
		        	 intent.putExtra("CourseID", message.getMsg_Icon_ID());
		        	 
				}else if(message.getMsg_Type()==4){//状态报告
					intent= new Intent(context,StatusReportActivity.class);//状态报告页
				}else if(message.getMsg_Type()==5){//关注
					
					intent= new Intent(context,SubscriptionsActivity.class);//关注列表页

				}else if(message.getMsg_Type()==6){//自定义消息
					
					intent= new Intent(context,CustomNoticeActivity.class);//自定义消息列表页
					// Custom rows pass their cnType and title to CustomNoticeActivity.
					intent.putExtra("CUSTOM_TYPE", message.getCnType());
					intent.putExtra("CUSTOM_TYPENAME", message.getTitle());
				}
		         
				context.startActivity(intent);
			}
		});
			
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Status report and subscription rows cannot be deleted. Returning false leaves
				// the long press unconsumed and shows no dialog.
				if (message.getMsg_Type() ==4
						|| message.getMsg_Type() ==5 ) {
					return false;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("是否要删除此信息");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(context);							
								// Custom notices are keyed by owner and cnType, and both their
								// list row and their notice rows are deleted.
								if(message.getMsg_Type() == 6){
									db.deleteCustomNoticeList(message.getOwn_User_ID(),message.getCnType());
									db.deleteCustomNotice(message.getOwn_User_ID(), message.getCnType());
								}else{
								
									// The notice row (type 2) is stored with the owner's own ID as target.
									db.deleteChat_List(message.getOwn_User_ID(), message.getMsg_Type()==2 ? message.getOwn_User_ID() : message.getMsg_Icon_ID(), message.getMsg_Type());
				                	
					                // After the list row goes, chat rows also drop the message
					                // history and the cached image folder <SD
					                // path>/<userID>/ChatImg/<type><iconID>. For example, type 1
					                // with icon 42 gives ".../ChatImg/142".
					                if(message.getMsg_Type()==0||message.getMsg_Type()==1){
					                	db.deleteChat_History(message.getOwn_User_ID(), message.getMsg_Icon_ID(),message.getMsg_Type());//删除与此人的聊天记录
					                	//删除下载缓存的图片列表
					                	ToolUtils.deleteAllPhoto(myApp.getMySharedPreference().getAppSDCardPath().trim()+"/"+myApp.getMySharedPreference().getUserID()+"/ChatImg"+"/"+message.getMsg_Type()+message.getMsg_Icon_ID());
									}else if(message.getMsg_Type()==2){
										// Deleting the system notice row also clears every notice
										// stored for this owner.
										db.deleteAllNotice(message.getOwn_User_ID());
									}else if(message.getMsg_Type()==3){
										db.deleteHomeWork( message.getOwn_User_ID(), message.getMsg_Icon_ID());
									}										
				                }
				                // Removing the entry from the shared list and then notifying makes
				                // the row disappear at once, without reloading from the database.
				                data.remove(message);
				                MessagerAdapter.this.notifyDataSetChanged();					                
				                
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only closes the dialog, and nothing is deleted.
								dialog.cancel();
							}
						}).show();
				// Consumed, so lifting the finger does not also open the row behind the dialog.
				return true;
			}
		});
		return convertView;
	}
	/**
	 * Cached child views, stored as each row's tag so a reused row skips findViewById.
	 */
	static class ViewHolder {
		public RoundImageView img_icon;
		public TextView noticeNum;
		public TextView title;
		public TextView sdate;
		public TextView content;
	}


	//从本地目录载入图片并显示
 	private void setPicassoICONView(Context context,File file,ImageView img){
 		  // Loads an icon from a local file, showing the default person icon while loading and
 		  // when the file is missing or unreadable.
 		  Picasso.with(context)
 		  .load(file)
 		  .placeholder(R.mipmap.no_body_icon)
 		  .error(R.mipmap.no_body_icon)
 		  .into(img);
	}
 	/**
 	 * Same as setPicassoICONView, but for a URL string and with the app logo as placeholder and
 	 * error image.
 	 */
 	private void setPicassoICONViewByURL(Context context,String path,ImageView img){
	 		  Picasso.with(context)
	 		  .load(path)
	 		  .placeholder(R.mipmap.applogo)
	 		  .error(R.mipmap.applogo)
	 		  .into(img);
		}
}
