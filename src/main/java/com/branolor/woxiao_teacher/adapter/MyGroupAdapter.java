/*
 * Shows each GroupEntity as a single title row of its name followed by its member count in
 * brackets, for example "Class A(32)", reusing rows through the HwViewItem tag.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.GroupEntity;

import java.util.List;

/**
 * 群Adapter
 */
public class MyGroupAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<GroupEntity> datas;

	public MyGroupAdapter(Context context, List<GroupEntity> datas) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HwViewItem item;
		if (convertView == null) {
			item = new HwViewItem();
			
			convertView=layoutInflater.inflate(R.layout.item_selector_view, null);
			item.title=(TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
			
			convertView.setTag(item);
		} else {
			item = (HwViewItem) convertView.getTag();
		}
		GroupEntity group=datas.get(position);
		// The count is appended inside brackets directly after the name, with no space.
		item.title.setText(group.getGroupName()+"("+group.getGroupMemberCount()+")");
		
		return convertView;
	}
	
	static class HwViewItem {
		private TextView title;
	}
	
}
