/*
 * Adapts a list of strings to a RecyclerView, with one item_member row per string and the text
 * shown in the row's single text view. Rows are created in onCreateViewHolder and filled in
 * onBindViewHolder through the standard RecyclerView holder flow.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

import java.util.List;

public class MemberRecyclerViewAdapter extends RecyclerView.Adapter<MemberRecyclerViewAdapter.MemberViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mDatas;

    public MemberRecyclerViewAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout parameters from
        // the parent, while the RecyclerView attaches it itself.
        return new MemberViewHolder(mInflater.inflate(R.layout.item_member,parent, false));
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // 为控件设置数据
        holder.tv.setText(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed in, so changes to that list show only
        // after a notify call.
        return mDatas.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        public MemberViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.id_item_member_tv);
        }
    }

}
