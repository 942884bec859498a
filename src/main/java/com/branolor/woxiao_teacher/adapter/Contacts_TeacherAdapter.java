/*
 * Shows teacher contacts in alphabetical groups, each row with a name and a locally stored icon.
 * getView compares the row with the first row sharing its index character and shows the letter
 * header only on that first row. For the headers to be right, the list must be sorted by the index
 * so equal letters are adjacent. updateListView replaces the list and redraws.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

public class Contacts_TeacherAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Replaced as a whole by updateListView, never copied.
     */
    private List<Contacts_TeacherEntity> data = null;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private MyApp myApp;

    public Contacts_TeacherAdapter(Context mContext, List<Contacts_TeacherEntity> data) {
        this.mContext = mContext;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        myApp = MyApp.getInstance();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param data
     */
    public void updateListView(List<Contacts_TeacherEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Contacts_TeacherEntity teacherEntity = this.data.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_contacts, null);

            holder = new ViewHolder();

            holder.icon = (RoundImageView) convertView.findViewById(R.id.id_item_contacts_icon);
            holder.name = (TextView) convertView.findViewById(R.id.id_item_contacts_tv_name);
            holder.sectname = (TextView) convertView.findViewById(R.id.id_item_contacts_tv_sectname);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.id_item_contacts_rl);
            holder.catalog = (TextView) convertView.findViewById(R.id.id_item_contacts_tv_catalog);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: for indexes C, D, D, position 2 maps to 68, whose first row is 1, so the header
        // is hidden; position 1 shows "D".
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(teacherEntity.getTeacherName_PinYin_Index());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        holder.name.setText(teacherEntity.getTeacherName());
        // Cleared on every bind so a recycled row doesn't keep old text in this field.
        holder.sectname.setText("");

        // The icon file is named icon_1_ plus the teacher ID, for example icon_1_7.jpg;
        // no_body_icon shows while loading and when the file is missing.
        Picasso.with(mContext)
                .load(new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_1_" + teacherEntity.getTeacherID() + ".jpg"))
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(holder.icon);

        return convertView;
    }

    static class ViewHolder {
        public RoundImageView icon;
        public RelativeLayout rl;
        public TextView name;
        public TextView sectname;
        public TextView catalog;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only the position and section lookups are implemented.
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The index string must not be empty, or charAt(0) throws; the result is the first
        // character's code.
        return this.data.get(position).getTeacherName_PinYin_Index().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on the uppercased first character, one pass per call and one call per
        // row in getView; -1 means no match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.data.get(i).getTeacherName_PinYin_Index();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
