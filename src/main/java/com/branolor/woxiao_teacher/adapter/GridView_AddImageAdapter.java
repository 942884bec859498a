/*
 * Feeds a grid of picked images in one of two modes: add mode shows an add button for add-type
 * items, and delete mode shows a delete badge on every cell. Deleting the last image switches back
 * to add mode and inserts one empty add-type placeholder, so the delete badge never leaves the
 * grid empty.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.File;
import java.util.List;

public class GridView_AddImageAdapter extends BaseAdapter {

	public static final int TYPE_ADD = 0; // 添加类型
	public static final int TYPE_DELETE = 1; // 删除类型

	private Context mContext;
	List<AddImageItemEntity> datas;
	private LayoutInflater layoutInflater;
	private int adapter_type = TYPE_ADD; // 默认类型

	public GridView_AddImageAdapter(Context _mContext, List<AddImageItemEntity> _datas) {
		this.mContext = _mContext;
		this.datas = _datas;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Replaces the list and redraws. setAdapter_Type does not redraw, so callers must call
	 * notifyDataSetChanged after switching mode.
	 */
	public void setDatas(List<AddImageItemEntity> _datas) {
		this.datas = _datas;
		this.notifyDataSetChanged();
	}

	public int getAdapter_type() {
		return adapter_type;
	}

	public void setAdapter_Type(int _adapter_type) {
		this.adapter_type = _adapter_type;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.datas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public class ViewHolder {
		ImageView img;
		ImageView btn_del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Each cell layout is inflated once, and its two image views are kept in a tagged
			// ViewHolder for reuse.
			convertView = this.layoutInflater.inflate(
					R.layout.view_add_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.id_view_add_image);
			viewHolder.btn_del = (ImageView) convertView.findViewById(R.id.id_view_add_image_btn_del);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (this.adapter_type == GridView_AddImageAdapter.TYPE_DELETE) { // 删除类型时显示删除按钮
			viewHolder.btn_del.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so the badge removes the item at this row's
			// position and not one from a recycled row.
			viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove(Object) drops the first element equal to the item at this position.
					datas.remove(datas.get(position));
					if(datas.size() <= 0){ // 当删除数据为0时，切换类型
						GridView_AddImageAdapter.this.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
						AddImageItemEntity ae = new AddImageItemEntity();
						ae.setImagePath("");
						ae.setImageType(GridView_AddImageAdapter.TYPE_ADD);
						datas.add(ae);
					}
					notifyDataSetChanged();
				}
			});

		} else {
			viewHolder.btn_del.setVisibility(View.GONE);
		}
		LogUtil.e("select images",this.datas.get(position).getImagePath());
		// The add button is drawn only for add-type items outside delete mode; every other item is
		// loaded from the file at its image path and cropped to a 60dp square.
		if (this.datas.get(position).getImageType() == GridView_AddImageAdapter.TYPE_ADD && this.adapter_type != GridView_AddImageAdapter.TYPE_DELETE) {

			Picasso.with(this.mContext)
					.load(R.drawable.btn_addimage)
					.resize(ToolUtils.dip2px(this.mContext, 60),ToolUtils.dip2px(this.mContext, 60))
					.placeholder(R.mipmap.no_image)
					.error(R.mipmap.no_image)
					.into(viewHolder.img);
		} else {
			Picasso.with(this.mContext)
					.load(new File(this.datas.get(position).getImagePath()))
					.resize(ToolUtils.dip2px(this.mContext, 60),ToolUtils.dip2px(this.mContext, 60))
					.placeholder(R.mipmap.no_image)
					.centerCrop()
					.error(R.mipmap.no_image)
					.into(viewHolder.img);
		}

		return convertView;
	}
}
