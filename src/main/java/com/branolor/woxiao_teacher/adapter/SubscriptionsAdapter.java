/*
 * Backs a list of subscription conversations, one row per SubscriptionPackageEntity in the
 * caller's list. Each row shows an avatar fetched by subscription ID and an unread badge. It also
 * shows the subscription name, looked up in WoXiaoDbHelper for the current user, and the first
 * article title and publish time of the row's last package. A tap opens
 * SubscriptionsMessagesActivity for that subscription. A confirmed long press deletes the package
 * record from the database, removes it from the same list object and redraws.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.ArticleEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsMessagesActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

public class SubscriptionsAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy: deletions below remove from it, so the caller's
     * list shrinks as well.
     */
    private List<SubscriptionPackageEntity> data = null;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public SubscriptionsAdapter(Context context, List<SubscriptionPackageEntity> data) {
        mContext = context;
        this.data = data;
        // The inflater is built once here and reused for every row that getView has to create.
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a deletion every later row's id shifts down by
        // one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held as final so the click and dialog listeners created below refer to this row's
        // entity.
        final SubscriptionPackageEntity item = data.get(position);
        ViewHolder viewholder = null;
        // A new row is inflated only when the ListView has no view to recycle; otherwise the
        // cached ViewHolder from the tag saves the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_messages2, null);
            viewholder = new ViewHolder();
            viewholder.img_icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
            viewholder.noticeNum = (TextView) convertView.findViewById(R.id.id_item_messages_notifly);
            viewholder.title = (TextView) convertView.findViewById(R.id.id_item_messages_title);
            viewholder.content = (TextView) convertView.findViewById(R.id.id_item_messages_content);
            viewholder.sdate = (TextView) convertView.findViewById(R.id.id_item_messages_sdate);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every call, not only on inflation, because a recycled view may now
        // show a different item and must act on that one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入谁的消息界面
                Intent intent = new Intent(mContext, SubscriptionsMessagesActivity.class);
                intent.putExtra("SubscriptionID", item.getSubscriptionID());
                mContext.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要删除此信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //排除此项
                        WoXiaoDbHelper.getInstance(mContext).delSubscriptionNewPackage(item.getOwn_User_ID(), item.getTarget_User_ID(), item.getSubscriptionID());
                        // Runs after the database delete. List.remove(Object) drops the first
                        // element equal to item, and notifyDataSetChanged makes the ListView query
                        // getCount and getView again.
                        data.remove(item);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                });
                builder.show();
                // Consumed, so no click follows when the finger lifts.
                return true;
            }
        });
        // The image address is built from the trimmed subscription ID, so a null ID would throw
        // here. Picasso shows the default icon while loading and on failure.
        String imgPath = "https://mp.app-host.example/getImage?t=0&s=44&img=" + item.getSubscriptionID().trim();
        Picasso.with(mContext).load(imgPath).placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon).into(viewholder.img_icon);

        // The badge is shown only for a positive count; setting GONE otherwise stops a recycled
        // row from keeping a previous count.
        if (item.getNews() > 0) {
            viewholder.noticeNum.setVisibility(View.VISIBLE);
            viewholder.noticeNum.setText(String.valueOf(item.getNews()));
        } else {
            viewholder.noticeNum.setVisibility(View.GONE);
        }
        // The display name comes from the local database, keyed by the logged-in user ID, the
        // literal 1 and the subscription ID; when no record is found the title is left empty.
        SubScriptionEntity entity = WoXiaoDbHelper.getInstance(mContext).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(), 1, item.getSubscriptionID());
        viewholder.title.setText(entity != null ? entity.getName().trim() : "");
        // The preview takes the last package in getPackages() and that package's first article. A
        // row therefore needs at least one package with at least one article, or get throws.
        viewholder.content.setText(item.getPackages().get(item.getPackages().size() - 1).getArticles().get(0).getTitle());
        // The time comes from the same (last) package as the preview title.
        viewholder.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(item.getPackages().get(item.getPackages().size() - 1).getPublishTime())));

        return convertView;
    }

    /**
     * Caches the row's child views, stored as the row view's tag.
     */
    static class ViewHolder {
        RoundImageView img_icon;
        TextView title;
        TextView content;
        TextView sdate;
        TextView noticeNum;
    }
}
