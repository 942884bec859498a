/*
 * Shows sent messages with their receipt status. Each row gets a title from the message type,
 * emoji-converted text, a formatted timestamp and a read count. The status reads all-read when
 * delivered equals members, shows a delivered/members count otherwise, and shows a
 * server-processing text while the member count is zero or below.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.util.TimeUtils;

import java.util.List;

/**
 * 消息回执适配器
 */
public class StatusReportAdapter extends BaseAdapter {

    private List<Message_BodyEntity> datas;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public StatusReportAdapter(Context mContext, List<Message_BodyEntity> datas) {
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row reuses the holder kept in its tag instead of looking up its child views
        // again.
        HwViewItem hwViewItem = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_status_report, null);
            hwViewItem = new HwViewItem();
            hwViewItem.tv_title = (TextView) view.findViewById(R.id.id_item_status_report_title);
            hwViewItem.tv_sdate = (TextView) view.findViewById(R.id.id_item_status_report_sdate);
            hwViewItem.tv_content = (TextView) view.findViewById(R.id.id_item_status_report_content);
            hwViewItem.tv_status = (TextView) view.findViewById(R.id.id_item_status_report_status);
            hwViewItem.rl = (RelativeLayout) view.findViewById(R.id.id_item_status_report_rl);
            view.setTag(hwViewItem);
        } else {
            hwViewItem = (HwViewItem) view.getTag();
        }
        final Message_BodyEntity entity = datas.get(position);

        // Types 1 to 3 map to school notice, parent notice and homework. Other types show no title.
        if (entity.getMsg_Type() == 1) {
            hwViewItem.tv_title.setText("校内通知");
        } else if (entity.getMsg_Type() == 2) {
            hwViewItem.tv_title.setText("家长通知");
        } else if (entity.getMsg_Type() == 3) {
            hwViewItem.tv_title.setText("作业布置");
        } else {
            hwViewItem.tv_title.setText("");
        }
        // Message text goes through the emoji converter so face codes show as images.
        hwViewItem.tv_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, entity.getMsg()));
        // The stored sDate is formatted for display by TimeUtils.getTimestamp.
        hwViewItem.tv_sdate.setText(TimeUtils.getTimestamp(entity.getsDate()));
        // With members at 0 or below, the row shows the processing text instead of a count, so a
        // 0/0 count never appears.
        if (entity.getMembers() > 0) {
            if (entity.getMembers() == entity.getDeliver()) {
                hwViewItem.tv_status.setText("全部已读 >");
            } else {
                // For 3 delivered out of 10 members the status reads "3/10人已读 >".
                hwViewItem.tv_status.setText(entity.getDeliver() + "/" + entity.getMembers() + "人已读 >");
            }
        }else {
            hwViewItem.tv_status.setText("服务器正在处理中...");
        }
        return view;
    }


    /**
     * Cached child views for one row, stored in the row's tag.
     */
    static class HwViewItem {
        TextView tv_title;
        TextView tv_sdate;
        TextView tv_content;
        TextView tv_status;
        RelativeLayout rl;
    }
}
