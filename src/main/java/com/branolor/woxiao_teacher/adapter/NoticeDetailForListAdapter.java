/*
 * Binds a list of notice entities to rows that show the send time, the sender name,
 * emoji-converted content with clickable links, and an optional strip of image thumbnails.
 * getItemViewType picks the image or plain case from whether the entity's image ID string is
 * empty, and getView uses that to fill or clear the image strip. Tapping a link opens a web
 * activity, a long press offers copy or delete, and a double tap shows the content in a dialog.
 * Delete removes the row from both the database and the shared list. Binding a row whose readed
 * flag is 0 marks it read locally and sends a read receipt to the server.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeDetailForListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private MyApp myApp;
    private Context mContext;
    private List<NoticeEntity> datas = null;
    /**
     * View type codes returned by getItemViewType; both types inflate the same layout and differ
     * only in how the image strip is filled.
     */
    private final int NOTICE_DEFAULT = 0;
    private final int NOTICE_IMAGE = 1;

    /**
     * Keeps the caller's list by reference, so the delete handler's datas.remove also changes the
     * caller's list.
     */
    public NoticeDetailForListAdapter(Context mContext,
                                      List<NoticeEntity> datas) {
        this.mContext = mContext;
        myApp = MyApp.getInstance();
        this.datas = datas;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return datas.size();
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
    public int getItemViewType(int position) {
        int viewType;
        // Null is checked before StringUtil.isEmpty, so a missing or empty ID string gives
        // NOTICE_DEFAULT; a value such as "12|34" gives NOTICE_IMAGE.
        if (datas.get(position).getImageIDs() == null || StringUtil.isEmpty(datas.get(position).getImageIDs())) {
            viewType = NOTICE_DEFAULT;
        } else {
            viewType = NOTICE_IMAGE;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder itemHolder;
        final int itemViewType = getItemViewType(position);
        // A recycled row reuses the ViewHolder stored in its tag. Because both types share one
        // layout, a recycled row can serve either type.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_noticedetail2, null);
            itemHolder = new ViewHolder();
            itemHolder.txt_sdate = (TextView) view.findViewById(R.id.id_txt_sdate);
            itemHolder.txt_content = (LinkTextView) view.findViewById(R.id.id_txt_content);
            itemHolder.txt_TeacherName = (TextView) view.findViewById(R.id.id_txt_teachername);
            itemHolder.linear = (LinearLayout) view.findViewById(R.id.id_linear_image);
            view.setTag(itemHolder);
        } else {
            view = convertView;
            itemHolder = (ViewHolder) view.getTag();
        }
        final NoticeEntity entity = datas.get(position);

        // Returning true consumes a plain long press on the content view, so the text view's
        // default long-press action does not run.
        itemHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The link listener is replaced on every bind. Its long-press and double-tap callbacks
        // look the entry up by the itemPosition passed to them rather than capturing the bound
        // position.
        itemHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
            @Override
            public void onClick(int type, String url) {
                // 0: 网页链接
                if (type == LinkTextView.LINKTYPE_URL) {
                    Intent intent = new Intent(mContext, WebAppActivity.class);
                    intent.putExtra("OPEN_URL", url);
                    intent.putExtra("TITLE", "学优");
                    intent.putExtra("ISZOME", true);
                    mContext.startActivity(intent);
                }
            }
            @Override
            public void onLongClick(int itemPosition) {
                final NoticeEntity entity = datas.get(itemPosition);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Item 0 copies the content to the clipboard and shows a toast; item 1 opens a
                // second dialog asking for confirmation before deleting.
                builder.setItems(new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ToolUtils.copy(entity.getContent(), mContext);
                            DialogUitls.showToast(mContext, "已复制到粘贴板");
                        } else if (which == 1) {

                            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
                            builder2.setMessage("是否要删除该条信息内容？");
                            builder2.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Deletion runs in this order: database row, in-memory entry,
                                    // list refresh. If the user then has no notices left,
                                    // deleteChat_List is called with the user ID twice and type 2.
                                    WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(mContext);
                                    db.deleteNotice(entity.getID());

                                    // List.remove(Object) matches by equals and removes only the
                                    // first match.
                                    datas.remove(entity);
                                    notifyDataSetChanged();

                                    if (db.getNotice_Count(myApp.getMySharedPreference().getUserID()) <= 0) {
                                        db.deleteChat_List(myApp.getMySharedPreference().getUserID(), myApp.getMySharedPreference().getUserID(), 2);
                                    }
                                }
                            });
                            builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder2.show();

                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onDoubleClick(int itemPosition) {
                final NoticeEntity entity = datas.get(itemPosition);
                DialogUitls.popDialog2(mContext, entity.getContent());
            }
        });

        // Image rows rebuild the thumbnail strip from scratch on each bind, because a recycled row
        // may still hold another notice's thumbnails. Plain rows clear the strip and hide it.
        switch (itemViewType) {
            case NOTICE_IMAGE:
                itemHolder.linear.setVisibility(View.VISIBLE);
                itemHolder.linear.removeAllViews();
                // IDs are separated by '|', which is escaped because split takes a regex; "12|34"
                // yields two IDs and so two URLs, each built by appending the ID to the same image
                // service prefix.
                String[] images = datas.get(position).getImageIDs().split("\\|");
                // The full URL list is built before any thumbnail, so every thumbnail's click can
                // pass the whole list plus its own index to the image viewer.
                final List<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < images.length; i++) {
                    imageUrls.add("https://webapi.school-app.example/Woxiao_WebService/NIMG?t=1&i=" + images[i]);
                }
                LayoutInflater inflaters = LayoutInflater.from(mContext);
                for (int i = 0; i < images.length; i++) {
                    // Copied into a final local so each click listener captures its own
                    // thumbnail's position rather than the loop variable.
                    final int index = i;
                    final String uri = "https://webapi.school-app.example/Woxiao_WebService/NIMG?t=1&i=" + images[i];
                    View itemView = inflaters.inflate(R.layout.view_gridview_image, null);
                    final LinearViewHolder holder = new LinearViewHolder();
                    holder.img = (ImageView) itemView.findViewById(R.id.id_view_gridview_image);
                    holder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ViewPegerZomeImageActivity.class);
                            intent.putExtra("IMAGES_URI", (Serializable) imageUrls);
                            intent.putExtra("IMAGE_INDEX", index);
                            mContext.startActivity(intent);
                        }
                    });

                    // Each thumbnail is loaded resized to 50 dp square and center-cropped, with
                    // the no_image fallback shown if loading fails.
                    Picasso.with(mContext)
                            .load(uri)
                            .resize(ToolUtils.dip2px(mContext, 50), ToolUtils.dip2px(mContext, 50)).centerCrop()
                            .error(R.mipmap.no_image)
                            .into(holder.img);

                    itemHolder.linear.addView(itemView);
                }

                break;
            case NOTICE_DEFAULT:
                itemHolder.linear.setVisibility(View.GONE);
                itemHolder.linear.removeAllViews();
                break;
        }
        //确认查看
        if (entity.getReaded() == 0) {
            datas.get(position).setReaded(1);
            entity.setReaded(1);
            WoXiaoDbHelper.getInstance(mContext).updateNotice(entity.getID());
            WoXiaoDbHelper.getInstance(mContext).update_HaveNew(myApp.getMySharedPreference().getUserID(),myApp.getMySharedPreference().getUserID(),2);
            MyServerHandler.getInstance(mContext).send_Message_Readed(entity.getMsg_ID(), 1);
        }
        // The stored sDate string is parsed to a Date, then formatted for display by
        // TimeUtils.getMessageTime.
        itemHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(entity.getsDate())));
        // Content is trimmed, then passed through the emoji converter so face codes become images.
        itemHolder.txt_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, entity.getContent().trim()));
        itemHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
        itemHolder.txt_content.setItemPos(position);
        // The span is set over the full text only when the converted text is Spannable; plain
        // strings are left as they are.
        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
        if (itemHolder.txt_content.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) itemHolder.txt_content.getText();
            spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        itemHolder.txt_TeacherName.setText(entity.getSend_UserName());

        return view;
    }


    /**
     * Cached child views for one row, kept in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txt_sdate;
        LinkTextView txt_content;
        TextView txt_TeacherName;
        LinearLayout linear;
    }

    /**
     * Holds one thumbnail's image view; a new holder is made per thumbnail on every bind and is
     * not stored on the view.
     */
    static class LinearViewHolder {
        ImageView img;
    }
}
