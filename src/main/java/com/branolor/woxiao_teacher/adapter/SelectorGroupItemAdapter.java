/*
 * Shows a checkable list of selector items, each labelled with its text and memo in parentheses,
 * and keeps each item's check flag in step with its checkbox. Tapping anywhere on the row toggles
 * both the box and the flag, and toggling the box directly writes the flag through its change
 * listener. setCheckBox sets every item to one state and redraws.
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

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;

import java.util.List;

/**
 * 班级选择列表适配器
 */
public class SelectorGroupItemAdapter extends BaseAdapter {
    private List<SelectorItemsEntity> data;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public SelectorGroupItemAdapter(Context context,
                                    List<SelectorItemsEntity> data) {
        this.mContext = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(mContext);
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
            view = layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme, null);
            hwViewItem = new HwViewItem();
            hwViewItem.tv_name = (TextView) view.findViewById(R.id.id_view_selector_itme_tv_name);
            hwViewItem.checkBox = (CheckBox) view.findViewById(R.id.id_view_selector_itme_check);
            hwViewItem.rl = (RelativeLayout) view.findViewById(R.id.id_view_selector_itme_rl);
            view.setTag(hwViewItem);
        } else {
            hwViewItem = (HwViewItem) view.getTag();
        }
        // A final copy is needed so the click listener can reach this row's holder.
        final HwViewItem finalHwViewItem1 = hwViewItem;
        hwViewItem.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setChecked also fires the change listener when the state flips, so the flag is
                // written twice with the same value.
                if (finalHwViewItem1.checkBox.isChecked()) {
                    finalHwViewItem1.checkBox.setChecked(false);
                    data.get(position).setItemsCheck(false);
                } else {
                    finalHwViewItem1.checkBox.setChecked(true);
                    data.get(position).setItemsCheck(true);
                }
            }
        });
        // Listeners are replaced on each bind, so a recycled row never writes to its old position.
        // This listener is set before setChecked below, so restoring the state writes the same
        // value back to the current item.
        hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                data.get(position).setItemsCheck(isChecked);
            }
        });
        // For text "Class 1" and memo "30" the label reads "Class 1(30)".
        hwViewItem.tv_name.setText(data.get(position).getItemsText().toString() + "(" + data.get(position).getItemsMemo() + ")");
        hwViewItem.checkBox.setChecked(data.get(position).getItemsCheck());
        return view;
    }

    static class HwViewItem {
        TextView tv_name;
        RelativeLayout rl;
        CheckBox checkBox;
    }


    /**
     * Does nothing for a null or empty list; otherwise every entity gets the same flag and the
     * list redraws to show it.
     */
    public void setCheckBox(boolean is_check) {
        if (data != null && data.size() > 0) {
            for (SelectorItemsEntity entity : data) {
                entity.setItemsCheck(is_check);
            }
            notifyDataSetChanged();
        }
    }
}
