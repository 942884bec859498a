/*
 * Shows a checkable list of items with a round avatar loaded from a local icon file and a letter
 * header above the first row of each index letter. Row taps and checkbox changes keep each item's
 * check flag in step with its box. setCheckBox sets all flags at once, and updateListView swaps in
 * a new list. getSectionForPosition maps a row to its index character, and getPositionForSection
 * maps a character back to the first row that has it; getView compares the two to decide where
 * headers go.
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
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 老师选择列表适配器
 */
public class SelectorItemAdapter extends BaseAdapter {
    private List<SelectorItemsEntity> data;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public SelectorItemAdapter(Context context,
                               List<SelectorItemsEntity> data) {
        this.mContext = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the list reference without copying it, then redraws; later setCheckBox calls act on
     * the new list.
     */
    public void updateListView(List<SelectorItemsEntity> list) {
        this.data = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HwViewItem hwViewItem = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.view_selector_checkbox_itme, null);
            hwViewItem = new HwViewItem();
            hwViewItem.tv_name = (TextView) view.findViewById(R.id.id_view_selector_itme_tv_name);
            hwViewItem.checkBox = (CheckBox) view.findViewById(R.id.id_view_selector_itme_check);
            hwViewItem.rl = (RelativeLayout) view.findViewById(R.id.id_view_selector_itme_rl);
            hwViewItem.catalog = (TextView) view.findViewById(R.id.id_view_selector_itme_tv_catalog);
            hwViewItem.roundImageView = (RoundImageView) view.findViewById(R.id.id_view_selector_item_icon);
            view.setTag(hwViewItem);
        } else {
            hwViewItem = (HwViewItem) view.getTag();
        }
        // A final copy lets the click listener reach this row's holder.
        final HwViewItem finalHwViewItem1 = hwViewItem;
        hwViewItem.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finalHwViewItem1.checkBox.isChecked()) {
                    finalHwViewItem1.checkBox.setChecked(false);
                    data.get(position).setItemsCheck(false);
                } else {
                    finalHwViewItem1.checkBox.setChecked(true);
                    data.get(position).setItemsCheck(true);
                }
            }
        });
        // Set before the setChecked call below, so restoring a recycled row's state writes the
        // same value back to the current item.
        hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                data.get(position).setItemsCheck(isChecked);
            }
        });
        // The avatar path is the stored icon directory plus "/icon_1_", the item value and ".jpg";
        // value 42 gives icon_1_42.jpg. The default body icon shows while loading and if the file
        // cannot be loaded.
        Picasso.with(mContext).load(new File(MyApp.getInstance().getMySharedPreference().getAppIconPath() +
                "/icon_1_" + data.get(position).getItemsValue() + ".jpg"))
                .placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon)
                .into(hwViewItem.roundImageView);
        //当前位置与首字母第一次出现的位置不一样时 => 不是首字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            hwViewItem.catalog.setVisibility(View.VISIBLE);
            hwViewItem.catalog.setText(data.get(position).getItemsPinyinIndex());
        } else {
            hwViewItem.catalog.setVisibility(View.GONE);
        }
        hwViewItem.tv_name.setText(data.get(position).getItemsText().toString());
        hwViewItem.checkBox.setChecked(data.get(position).getItemsCheck());
        return view;
    }

    static class HwViewItem {
        TextView tv_name;
        RelativeLayout rl;
        CheckBox checkBox;
        TextView catalog;
        RoundImageView roundImageView;
    }


    public void setCheckBox(boolean is_check) {
        if (data != null && data.size() > 0) {
            for (SelectorItemsEntity entity : data) {
                entity.setItemsCheck(is_check);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * 传入用户名首字母读取当前应该所在的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan, so each bound row costs one pass over the list. It returns -1 when no
        // item's index starts with the given character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = data.get(i).getItemsPinyinIndex();
            // Every index string must be non-empty, or charAt(0) throws.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first character of the item's pinyin index as an int; 'B' gives 66.
        return data.get(position).getItemsPinyinIndex().charAt(0);
    }

}
