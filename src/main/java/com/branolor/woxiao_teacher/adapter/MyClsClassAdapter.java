/*
 * Serves five list modes, with one mode fixed per adapter at construction and used for every row.
 * The course-class, section and radio-class modes show a title only. The school-class and
 * multi-class modes add a checkbox whose state is written back into the CrsClassEntity inside the
 * caller's list, so the caller reads the selection from its own list. The item list is untyped:
 * section mode casts items to SectEntity and every other mode to CrsClassEntity, so the list must
 * hold the matching type.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

/**
 * 班级/学段列表Adapter
 */
public class MyClsClassAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<?> datas;
	public static final int VIEWTYPE_CRSCLASS=0;
	public static final int VIEWTYPE_SCHSECT=1;
	public static final int VIEWTYPE_SCHCLASS=2;
	/**
	 * Value 3 is unused. A viewType outside the five constants matches only the default cases,
	 * which inflate nothing.
	 */
	public static final int VIEWTYPE_RADIOCLASS=4;
	public static final int VIEWTYPE_MULTICLASS=5;
	/**
	 * Only the constructor sets this field, so every reused view was built with the same layout.
	 * That is why getViewTypeCount can stay at the default of one.
	 */
	private int viewType=0;

	public MyClsClassAdapter(Context context, List<?> datas,int viewType) {
		this.mContext = context;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.viewType=viewType;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HwViewItem item;
		if (convertView == null) {
			item = new HwViewItem();
			
			switch (viewType) {
			case VIEWTYPE_CRSCLASS:
				convertView=layoutInflater.inflate(R.layout.item_myclsclass, null);
				item.title=(TextView) convertView.findViewById(R.id.id_itme_myclsclass_tv_title);
				break;
			case VIEWTYPE_SCHSECT:
				convertView=layoutInflater.inflate(R.layout.item_selector_view, null);
				item.title=(TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
				break;
			case VIEWTYPE_SCHCLASS:
				convertView=layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme, null);
				item.title=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_name);
				item.checkBox=(CheckBox) convertView.findViewById(R.id.id_view_selector_itme_check);
				break;
				//RadioClass
			case VIEWTYPE_RADIOCLASS:
				convertView=layoutInflater.inflate(R.layout.item_selector_view, null);
				item.title=(TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
				break;
				//MultiClass
			case VIEWTYPE_MULTICLASS:
				convertView=layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme, null);
				item.title=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_name);
				item.checkBox=(CheckBox) convertView.findViewById(R.id.id_view_selector_itme_check);
				break;
			default:
				break;
			}
			
			convertView.setTag(item);
		} else {
			item = (HwViewItem) convertView.getTag();
		}
		
		switch (viewType) {
		case VIEWTYPE_CRSCLASS:
			crsClass=(CrsClassEntity) datas.get(position);
			// The title comes from ToolUtils.convertClassName, given Integer.valueOf of AppSectID
			// combined with ClassID, plus the custom class name.
			item.title.setText(ToolUtils.convertClassName(Integer.valueOf(crsClass.getAppSectID()+crsClass.getClassID()), crsClass.getCu_ClassName()));
			break;
		case VIEWTYPE_SCHSECT:
			sect=(SectEntity) datas.get(position);
			// A null or blank custom name shows the section name alone. Otherwise both are shown,
			// as "SectName(CustomName)".
			if (sect.getCu_SectName()==null||"".equals(sect.getCu_SectName().trim())) {
				item.title.setText(sect.getSectName().trim());
			} else {
				item.title.setText(sect.getSectName().trim()+"("+sect.getCu_SectName().trim()+")");
			}
			break;
		case VIEWTYPE_SCHCLASS:
			// Tapping the row toggles the box and the entity. setChecked also fires the change
			// listener below, which writes the same value again.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.checkBox.isChecked()) {
						item.checkBox.setChecked(false);
						((CrsClassEntity)datas.get(position)).setIsCheck(false);
					} else {
						item.checkBox.setChecked(true);
						((CrsClassEntity)datas.get(position)).setIsCheck(true);
					}
				}
			});
			// The old position's listener is replaced before setChecked runs below. Otherwise the
			// reused row's earlier listener would copy this entity's state into the previous
			// entity.
			item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((CrsClassEntity)datas.get(position)).setIsCheck(isChecked);
				}
			});
			crsClass=(CrsClassEntity) datas.get(position);
			item.title.setText(ToolUtils.convertClassName(Integer.valueOf(crsClass.getAppSectID()+crsClass.getClassID()), crsClass.getCu_ClassName()));
			item.checkBox.setChecked(crsClass.isCheck());
			break;
		case VIEWTYPE_RADIOCLASS:
			crsClass=(CrsClassEntity) datas.get(position);
			item.title.setText(ToolUtils.convertClassName(Integer.valueOf(crsClass.getAppSectID()+crsClass.getClassID()), crsClass.getCu_ClassName()));
			break;
		case VIEWTYPE_MULTICLASS:
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.checkBox.isChecked()) {
						item.checkBox.setChecked(false);
						((CrsClassEntity)datas.get(position)).setIsCheck(false);
					} else {
						item.checkBox.setChecked(true);
						((CrsClassEntity)datas.get(position)).setIsCheck(true);
					}
				}
			});
			item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((CrsClassEntity)datas.get(position)).setIsCheck(isChecked);
				}
			});
			crsClass=(CrsClassEntity) datas.get(position);
			item.title.setText(ToolUtils.convertClassName(Integer.valueOf(crsClass.getAppSectID()+crsClass.getClassID()), crsClass.getCu_ClassName()));
			item.checkBox.setChecked(crsClass.isCheck());
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	public void setCheckBox(boolean isChecked){
		if(viewType==VIEWTYPE_MULTICLASS){
			if (datas!=null&&datas.size()>0) {
				for (CrsClassEntity clsClass:(List<CrsClassEntity>) datas) {
					clsClass.setIsCheck(isChecked);
				}
				MyClsClassAdapter.this.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Scratch fields, reassigned in each getView call and read only within that call.
	 */
	private CrsClassEntity crsClass;
	private SectEntity sect;
	
	/**
	 * Row view cache. checkBox stays null in the title-only modes.
	 */
	static class HwViewItem {
		private TextView title;
		private CheckBox checkBox;
	}
}
