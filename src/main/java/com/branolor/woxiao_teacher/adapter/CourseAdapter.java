/*
 * Supplies a list view with one row per CourseEntity, and each row shows only the course name in a
 * single text view. Each row view is inflated once and its text view is kept in a holder stored as
 * the view's tag, so recycled rows skip the inflation and the lookup.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseEntity> data;
	private LayoutInflater layoutInflater;

	public CourseAdapter(Context _mContext, List<CourseEntity> data) {
		this.mContext = _mContext;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes and do not identify a
		// course.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseEntity course = this.data.get(position);
		HwViewItem item = null;
		// A null convertView means no recycled row is available; otherwise the holder tagged on
		// the recycled view is reused.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_selector_view, null);
			item = new HwViewItem();
			item.tv_content = (TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
			convertView.setTag(item);
		} else {
			item = (HwViewItem) convertView.getTag();
		}
		item.tv_content.setText(course.getCourseName().toString());
		return convertView;
	}

	static class HwViewItem {
		TextView tv_content;
	}
}
