/*
 * Lists homework entries, one row per HomeWorkEntity, showing course, section, school, student,
 * date, content and teacher name. The content goes through FaceConversionUtil before display and
 * can hold links; tapping a URL link opens it in WebAppActivity, while double and long clicks do
 * nothing. The teacher name is read from the local database on every bind, using the current user
 * id from shared preferences and the entry's teacher id.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;

import java.util.List;

public class HomeworkDetailForListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<HomeWorkEntity> datas;
	private MyApp myApp;
	

	public HomeworkDetailForListAdapter(Context _mContext,List<HomeWorkEntity> datas){
		this.mContext = _mContext;
		// The app object comes from MyApp.getInstance() rather than from the passed context, and
		// it is used only for the current user's id.
		this.myApp = MyApp.getInstance();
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
		// Ids are row positions, not homework ids.
		return position;
	}
	
	static class ViewHolder{
		TextView txt_coursename;
		TextView txt_sectname;
		TextView txt_studname;
		TextView txt_schoolname;
		TextView txt_sdate;
		LinkTextView txt_content;
		TextView txt_teachername;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = null;
		// A new row is inflated, and its seven text views looked up, only when no recycled view is
		// given; the holder then travels on the view's tag.
		if(convertView ==null){
			view = inflater.inflate(R.layout.view_homeworkdetail, null);
			viewHolder=new ViewHolder();
			viewHolder.txt_coursename = (TextView)view.findViewById(R.id.id_txt_coursename);
			viewHolder.txt_sectname = (TextView)view.findViewById(R.id.id_txt_sectname);
			viewHolder.txt_studname = (TextView)view.findViewById(R.id.id_txt_studname);
			viewHolder.txt_schoolname = (TextView)view.findViewById(R.id.id_txt_schoolname);
			viewHolder.txt_sdate = (TextView)view.findViewById(R.id.id_txt_sdate);
			viewHolder.txt_content = (LinkTextView)view.findViewById(R.id.id_txt_content);
			viewHolder.txt_teachername = (TextView)view.findViewById(R.id.id_txt_teacherName);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (ViewHolder)view.getTag();
		}
		HomeWorkEntity hw = this.datas.get(position);

		// Returning true marks the long press as handled, so the text view does not go on to its
		// own long-press behaviour.
		viewHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		viewHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {

			@Override
			public void onClick(int type, String linkStr) {
				// Only URL-type link taps do anything; other link types are dropped.
				if(type == LinkTextView.LINKTYPE_URL){
					Intent intent = new Intent(mContext, WebAppActivity.class);
					intent.putExtra("OPEN_URL", linkStr);
					intent.putExtra("TITLE", "学优");
					intent.putExtra("ISZOME", true);
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onDoubleClick(int itemPosition) {

			}

			@Override
			public void onLongClick(int itemPosition) {

			}
		});

		viewHolder.txt_coursename.setText(hw.getCourseName());
		viewHolder.txt_sectname.setText(ToolUtils.convetSectName(hw.getSectID()));
		viewHolder.txt_schoolname.setText(hw.getSchoolName());
		viewHolder.txt_studname.setText(hw.getStudName());
		viewHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(hw.getsDate())));
		viewHolder.txt_content.setText(FaceConversionUtil.getInstace().getExpressionString(this.mContext, hw.getContent().trim()));
        viewHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());

		// The no-underline span is applied across the whole text only when the converted content
		// is Spannable.
		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		if (viewHolder.txt_content.getText() instanceof Spannable) {
			Spannable spannable = (Spannable) viewHolder.txt_content.getText();
			spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// The lookup is made on each bind, and the adapter keeps no copy of the name between
		// binds.
		viewHolder.txt_teachername.setText(WoXiaoDbHelper.getInstance(this.mContext).getTeacherName(myApp.getMySharedPreference().getUserID(),hw.getTeacherID()));
		return view;
	}

}
