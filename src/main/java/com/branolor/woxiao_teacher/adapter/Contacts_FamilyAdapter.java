/*
 * Shows family contacts in alphabetical groups, each row with a student name, a labelled user
 * name, a section label and a locally stored icon. getView asks getSectionForPosition for the
 * character code of the row's index string, then getPositionForSection for the first row with that
 * character. The two agree only on the first row of a group, which is the only row that shows the
 * letter header. The list must be sorted by that index so each letter's rows sit together.
 * updateListView swaps in a new list and redraws.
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
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

public class Contacts_FamilyAdapter extends BaseAdapter implements
        SectionIndexer {

    /**
     * Replaced as a whole by updateListView, never copied.
     */
    private List<Contacts_FamilyEntity> data = null;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private MyApp myApp;

    public Contacts_FamilyAdapter(Context mContext,
                                  List<Contacts_FamilyEntity> data) {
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
    public void updateListView(List<Contacts_FamilyEntity> data) {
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
        final Contacts_FamilyEntity familyEntity = this.data.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.item_family_contacts, null);

            holder = new ViewHolder();

            holder.icon = (RoundImageView) convertView
                    .findViewById(R.id.id_item_contacts_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.id_item_contacts_tv_name);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.id_item_contacts_tv_username);
            holder.sectname = (TextView) convertView
                    .findViewById(R.id.id_item_contacts_tv_sectname);
            holder.rl = (RelativeLayout) convertView
                    .findViewById(R.id.id_item_contacts_rl);
            holder.catalog = (TextView) convertView
                    .findViewById(R.id.id_item_contacts_tv_catalog);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: for indexes A, A, B at positions 0 to 2, position 1 maps to section 65, whose
        // first row is 0, so its header is hidden; position 2 maps to 66, whose first row is 2, so
        // it shows "B".
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(familyEntity.getUserName_PinYin_Index());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        holder.name.setText(familyEntity.getStudName());
        // The user name is trimmed and given a fixed prefix.
        holder.userName.setText("家长:" + familyEntity.getUserName().trim());
        // The label comes from ToolUtils.convetSectName, given an Integer built from the row's
        // section and class values.
        holder.sectname.setText(ToolUtils.convetSectName(Integer
                .valueOf(familyEntity.getAppSectID()
                        + familyEntity.getClassID())));

        // The icon is read from the local icon folder by the name icon_0_ plus user ID, for
        // example icon_0_42.jpg. The default icon covers a missing file.
        Picasso.with(mContext)
                .load(new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_0_" + familyEntity.getUserID() + ".jpg"))
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(holder.icon);

        return convertView;
    }

    static class ViewHolder {
        public RoundImageView icon;
        public RelativeLayout rl;
        public TextView name;
        public TextView userName;
        public TextView sectname;
        public TextView catalog;
    }

    /**
     * No section objects are supplied; only the two lookups below are implemented.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The index string must not be empty, or charAt(0) throws. The value is the character's
        // code, for example 66 for 'B'.
        return this.data.get(position).getUserName_PinYin_Index().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan on the uppercased first character, so each call can cost a full pass, and
        // getView makes one call per row. It returns -1 when no row starts with that character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.data.get(i).getUserName_PinYin_Index();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

}
