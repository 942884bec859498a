/*
 * Lists group members with a letter header over the first member of each pinyin initial, plus name
 * and a locally stored icon. In multi-select mode each row shows a checkbox whose state is written
 * back to isCheck on the member in the current list. updateListView swaps in a new list and
 * refreshes. The header logic expects the list to be ordered by pinyin index so that each
 * initial's members sit together.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 群及群成员Adapter
 */
public class MyGroupMemberAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<GroupMemberEntity> datas;
	private boolean isMulti=false;

	public MyGroupMemberAdapter(Context context, List<GroupMemberEntity> datas) {
		this.mContext = context;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isMulti() {
		return isMulti;
	}
	/**
	 * Does not refresh on its own. Rows change only when they are next bound, for example after
	 * notifyDataSetChanged or updateListView.
	 */
	public void setIsMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}
	
	public void updateListView(List<GroupMemberEntity> datas) {
		this.datas = datas;
	    notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HwViewItem item;
		if (convertView == null) {
			item = new HwViewItem();
			
			convertView=layoutInflater.inflate(R.layout.view_selector_checkbox_itme, null);
			item.tv_name=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_name);
			item.checkBox=(CheckBox) convertView.findViewById(R.id.id_view_selector_itme_check);
			item.rl=(RelativeLayout) convertView.findViewById(R.id.id_view_selector_itme_rl);
			item.catalog=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_catalog);
			item.icon=(RoundImageView) convertView.findViewById(R.id.id_view_selector_item_icon);
			
			convertView.setTag(item);
		} else {
			item = (HwViewItem) convertView.getTag();
		}
		
		// Listeners below read datas.get(position) when they fire, so they act on whichever list
		// is current at that moment.
		final GroupMemberEntity member=datas.get(position);
		
		if (isMulti()) {
			item.rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.checkBox.isChecked()) {
						item.checkBox.setChecked(false);
						datas.get(position).setIsCheck(false);
					} else {
						item.checkBox.setChecked(true);
						datas.get(position).setIsCheck(true);
					}
				}
			});
			item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					datas.get(position).setIsCheck(isChecked);
				}
			});
			item.checkBox.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still carry the listeners of the position it showed in multi-select.
			item.rl.setOnClickListener(null);
			item.checkBox.setOnCheckedChangeListener(null);
			item.checkBox.setVisibility(View.GONE);
		}
		
		//根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// Reached only on the first row whose initial matches. With indexes A, A, B, rows 0
			// and 2 show a header and row 1 hides its own.
			item.catalog.setVisibility(View.VISIBLE);
			item.catalog.setText(member.getMemberName_PinYin_Index());
		}else{
			item.catalog.setVisibility(View.GONE);
		}
		
		item.tv_name.setText(member.getMemberName().toString());
		
		// In multi-select mode the new listeners are already attached, so this write-back stores
		// the same value. Otherwise the listener has been cleared and nothing is written.
		item.checkBox.setChecked(member.isCheck());
		
		// The icon file is <AppIconPath>/icon_1_<memberID>.jpg, with the default person icon while
		// loading and when it is absent.
		Picasso.with(mContext)
		.load(new File(MyApp.getInstance().getMySharedPreference().getAppIconPath()+"/icon_1_"+member.getMemberID()+".jpg"))
		.placeholder(R.mipmap.no_body_icon)
		.error(R.mipmap.no_body_icon)
		.into(item.icon);
		
		return convertView;
	}
	
	//---------根据ListView的当前位置获取分类的首字母的Char ascii值 
	public int getSectionForPosition(int position) {
		// Returns the index's first character as its char code, for example 65 for "A". An empty
		// index string throws here.
		return datas.get(position).getMemberName_PinYin_Index().charAt(0);
	}

	//---------根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 
	public int getPositionForSection(int section) {
		// A linear scan from the top, run on every bind, that returns the first matching row or -1
		// if none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = datas.get(i).getMemberName_PinYin_Index();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Row view cache stored as the row's tag.
	 */
	static class HwViewItem {
		private TextView tv_name;
		private CheckBox checkBox;
		private RelativeLayout rl;
		private TextView catalog;
		private RoundImageView icon;
	}
	
}
