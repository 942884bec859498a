/*
 * Shows a list of custom notices, and each row has a date, content text that can hold links, a
 * sender line and an optional strip of image thumbnails. Binding a row also marks an unread notice
 * read in the local database and on the server, so read state changes as rows are drawn. A tap on
 * a row or on its default link opens the notice's target URL in WebAppActivity. A long press on
 * the content offers copy or delete, and a thumbnail opens the image pager. The list passed in is
 * edited in place when a notice is deleted.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Custom_NoticeEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomNoticeDetailForListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Custom_NoticeEntity> datas;
	private MyApp myApp;
	/**
	 * These are the row kinds returned by getItemViewType; getView inflates the same layout for
	 * both, and the kind only decides whether the image strip is filled.
	 */
	private final int NOTICE_DEFAULT = 0;
	private final int NOTICE_IMAGE = 1;

	public CustomNoticeDetailForListAdapter(Context _mContext,
                                            List<Custom_NoticeEntity> datas) {
		this.mContext = _mContext;
		this.myApp = (MyApp) this.mContext.getApplicationContext();
		this.datas = datas;
		this.inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (this.datas.get(position).getImageIDs() != null
				&& !StringUtil.isEmpty(this.datas.get(position).getImageIDs())) {
			return this.NOTICE_IMAGE;
		} else {
			return this.NOTICE_DEFAULT;
		}
	}

	static class ViewHolder {
		LinkTextView txt_content;
		TextView txt_sdate;
		TextView txt_TeacherName;
		LinearLayout linear;

	}

	static class LinearViewHolder {
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final int data_type = getItemViewType(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.view_noticedetail2, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_sdate = (TextView) view
					.findViewById(R.id.id_txt_sdate);
			viewHolder.txt_content = (LinkTextView) view
					.findViewById(R.id.id_txt_content);
			viewHolder.txt_TeacherName = (TextView) view
					.findViewById(R.id.id_txt_teachername);
			viewHolder.linear = (LinearLayout) view
					.findViewById(R.id.id_linear_image);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		final Custom_NoticeEntity notice = this.datas.get(position);
		// Listeners are set on every bind because a recycled row would otherwise keep the previous
		// row's notice.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows without a target URL ignore taps.
				if (!TextUtils.isEmpty(notice.getToUrl())) {
					Intent intent = new Intent(mContext, WebAppActivity.class);
					intent.putExtra("OPEN_URL", notice.getToUrl());
					intent.putExtra("TITLE", "学优");
					intent.putExtra("ISZOME", true);
					mContext.startActivity(intent);
				}
			}
		});

		viewHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		viewHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {

			@Override
			public void onClick(int type, String linkStr) {
				// A default-type tap on the text acts like a row tap, while a URL-type tap opens
				// the tapped link itself rather than the notice's URL.
				if (type == LinkTextView.LINKTYPE_DEFAULT) {
					if (!TextUtils.isEmpty(notice.getToUrl())) {
						Intent intent = new Intent(mContext, WebAppActivity.class);
						intent.putExtra("OPEN_URL", notice.getToUrl());
						intent.putExtra("TITLE", "学优");
						intent.putExtra("ISZOME", true);
						mContext.startActivity(intent);
					}
				}else if(type == LinkTextView.LINKTYPE_URL){
					Intent intent = new Intent(mContext, WebAppActivity.class);
					intent.putExtra("OPEN_URL", linkStr);
					intent.putExtra("TITLE", "学优");
					intent.putExtra("ISZOME", true);
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onDoubleClick(int position) {
				// The position handed to this callback selects from datas, not the notice captured
				// for this bind.
				Custom_NoticeEntity entity = datas.get(position);
				DialogUitls.popDialog2(mContext, entity.getContent());
			}

			@Override
			public void onLongClick(int itemPosition) {
				// itemPosition is the row index passed in through setItemPos.
				final Custom_NoticeEntity entity = datas.get(itemPosition);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						mContext);
				// 指定下拉列表的显示数据
				final String[] items = {"复制", "删除"};
				// 设置一个下拉的列表选择项
				builder.setItems(items,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
                                                int which) {
								if (which == 0) {
									ToolUtils.copy(entity.getContent(), mContext);
									DialogUitls.showToast(mContext, "已复制到粘贴板");
								} else if (which == 1) {
									android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
											mContext);
									builder.setMessage("是否要删除该条信息内容？");
									builder.setPositiveButton(
											"删除",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													WoXiaoDbHelper dbHelper = WoXiaoDbHelper
															.getInstance(mContext);
													// The notice is deleted from the database first,
													// then from the shared list, and
													// notifyDataSetChanged redraws the rows so positions
													// stay in step with datas.
													dbHelper.deleteCustomNotice(entity.getId());
													datas.remove(entity);
													notifyDataSetChanged();
													// The remaining count for this user and notice type
													// is taken after the delete, so deleting the last
													// notice of a type gives 0 and that type's list
													// entry is removed as well.
													int count = dbHelper
															.checkCustomNotice(
																	myApp.getMySharedPreference()
																			.getUserID(),
                                                                    entity.getType());
													if (count <= 0) {
														dbHelper.deleteCustomNoticeList(
																myApp.getMySharedPreference()
																		.getUserID(),
                                                                entity.getType());
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// 用户选择取消后关闭对话框
													dialog.cancel();
												}
											});
									builder.show();
								}
							}
						});

				builder.show();
			}

		});
		if (data_type == this.NOTICE_IMAGE) {
			viewHolder.linear.setVisibility(View.VISIBLE);
			// Old thumbnails are cleared first; without this, a recycled row would keep the
			// previous notice's images and add the new ones after them.
			viewHolder.linear.removeAllViews();

			// Image ids are separated by "|", which must be escaped because split takes a regular
			// expression; "a|b" yields two ids and so two thumbnails.
			String[] images = this.datas.get(position).getImageIDs().split("\\|");
			// The full URL list is built once per bind and shared by all thumbnails, so the pager
			// receives every image and starts at the index of the one tapped.
			final List<String> imageUrls = new ArrayList<String>();
			for (int i = 0; i < images.length; i++) {
				imageUrls.add("https://webapi.school-service.example/Woxiao_WebService/NIMG?t=2&i="
						+ images[i]);
			}

			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			for (int i = 0; i < images.length; i++) {
				final String imageURI = "https://webapi.school-service.example/Woxiao_WebService/NIMG?t=2&i=" + images[i];
				View itemView = inflater.inflate(R.layout.view_gridview_image, null);
				LinearViewHolder linearViewHolder = new LinearViewHolder();
				linearViewHolder.img = (ImageView) itemView.findViewById(R.id.id_view_gridview_image);

				// Copy of the loop index, because the anonymous listener can only capture a final
				// variable.
				final int index = i;
				linearViewHolder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ViewPegerZomeImageActivity.class);
						intent.putExtra("IMAGES_URI", (Serializable) imageUrls);
						intent.putExtra("IMAGE_INDEX",index);
						mContext.startActivity(intent);
					}
				});

				// Each thumbnail is decoded at a 50dp square and cropped to fill it, with a
				// fallback image shown when loading fails.
				Picasso.with(this.mContext)
						.load(imageURI)
						.resize(ToolUtils.dip2px(this.mContext, 50),ToolUtils.dip2px(this.mContext, 50))
						.centerCrop()
						.error(R.mipmap.no_image)
						.into(linearViewHolder.img);
				viewHolder.linear.addView(itemView);
			}
		}else{
			// Text-only rows hide the strip and empty it, so no thumbnails remain from a recycled
			// image row.
			viewHolder.linear.setVisibility(View.GONE);
			viewHolder.linear.removeAllViews();
		}

		// This runs on bind, so a notice is marked read when its row is first drawn; setting
		// readed to 1 keeps the database and server calls from repeating on later binds.
		if (notice.getReaded() == 0) {
			this.datas.get(position).setReaded(1);
			notice.setReaded(1);
			WoXiaoDbHelper.getInstance(this.mContext).updateCustomNotice(
					notice.getId());
			// Besides the notice itself, the per-user, per-type record is updated through
			// update_Custom_Notice_HaveNew, and then the server is told the message was read.
			WoXiaoDbHelper.getInstance(this.mContext)
					.update_Custom_Notice_HaveNew(
							myApp.getMySharedPreference().getUserID(),
                            notice.getType());
			MyServerHandler.getInstance(this.mContext).send_Message_Readed(
                    notice.getMsg_ID(), 1);
		}

		viewHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils
				.getString2Date(notice.getsDate())));
		// Notices with a target URL show a preview. Content of 100 or more characters is cut to
		// its first 100 followed by "...", so 150 characters show 100 plus the ellipsis; shorter
		// content, and content of notices without a URL, is shown trimmed in full.
		if (TextUtils.isEmpty(notice.getToUrl())) {
			viewHolder.txt_content.setText(notice.getContent().trim());
		}else{
			if(notice.getContent().length() >= 100){
				viewHolder.txt_content.setText(notice.getContent().substring(0, 100)+"...");
			}else{
				viewHolder.txt_content.setText(notice.getContent().trim());
			}
		}
		viewHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
		// This must be set on every bind, or a recycled text view would report the row it was last
		// bound to.
		viewHolder.txt_content.setItemPos(position);
		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		// The no-underline span covers the whole text, but only when the text view holds Spannable
		// text; plain text is left as it is.
		if (viewHolder.txt_content.getText() instanceof Spannable) {
			Spannable spannable = (Spannable) viewHolder.txt_content.getText();
			spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// Rows with a URL show a prompt to view details in place of the sender's name.
		if (!TextUtils.isEmpty(notice.getToUrl())) {
			viewHolder.txt_TeacherName.setText("点击查看详情>>");
		} else {
			viewHolder.txt_TeacherName.setText(notice.getSend_UserName());
		}
		return view;
	}
}
