/*
 * Turns a list of chat message entities into list rows. getItemViewType maps each entity's
 * direction and kind to one of four layout codes. getView then inflates or reuses a row for that
 * code through a view holder and binds avatar, timestamp and content. Text rows pass link taps,
 * long presses and double taps to a LinkTextView listener, while image rows load the stored
 * picture from a per-user folder and open a zoom screen on tap. Long-press menus go through
 * showAlertDialog, whose delete removes the message from the database, from disk and from the
 * shared list before redrawing.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.ui.ZoomImageActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ChatImageView;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Binds chat messages to row layouts, received on the left and sent on the right. Text and image
 * rows are bound; voice rows are drawn as text rows (the audio view types are never returned).
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy: showAlertDialog removes entries from it, so the
     * caller sees deletions, and the caller's edits appear after notifyDataSetChanged.
     */
    private List<ChatMsgEntity> data;

    private LayoutInflater inflater;
    private Context mContext;
    public static final int MSG_ITEMS_OUT = 0; // 发出去的消息，值为0
    public static final int MSG_ITEMS_IN = 1; // 收到的消息，值为1

    public static final int MSG_TYPE_TEXT = 0; // 文字消息，值为0
    public static final int MSG_TYPE_IMAGE = 1; // 图片消息，值为1
    public static final int MSG_TYPE_AUDIO = 2; // 音频消息，值为2
    private static final int SEND_TYPE_COMPLETE = 0; // 发送完成，值为0
    private static final int SEND_TYPE_FAILURE = 1; // 发送失败，值为1
    private static final int SEND_TYPE_WAIT = 2; // 等待发送，值为2
    // 来自对方的文字消息
    private static final int MSG_TYPE_IN_TEXT = 1;
    // 来自对方的图片消息
    private static final int MSG_TYPE_IN_IMAGE = 2;
    // 来自对方的音频消息
    private static final int MSG_TYPE_IN_AUDIO = 3;
    // 发送给对方的文字消息
    private static final int MSG_TYPE_OUT_TEXT = 4;
    // 发送给对方的图片消息
    private static final int MSG_TYPE_OUT_IMAGE = 5;
    // 发送给对方的音频消息
    private static final int MSG_TYPE_OUT_AUDIO = 6;
    private MyApp myApp;
    /**
     * Root folder of this user's chat pictures, ending in "/ChatImg/". It is fixed when the
     * adapter is built, so later changes to the stored user ID don't affect it.
     */
    private String imagePath;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
        this.mContext = context;
        this.data = data;
        this.inflater = LayoutInflater.from(mContext);

        myApp = MyApp.getInstance();
        imagePath = myApp.getMySharedPreference().getAppSDCardPath() + "/" + myApp.getMySharedPreference().getUserID() + "/ChatImg/";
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
        // Row IDs are just positions, so after a delete every later row's ID drops by one.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 1, 2, 4 or 5, each below this count as ListView requires.
        return 6;
    }

    /**
     * Maps direction and kind to a layout code: incoming text 1, incoming image 2, outgoing text
     * 4, outgoing image 5. Voice falls back to the matching text code. Any other combination, such
     * as an incoming message of kind 7 or an unknown direction, lands on 1, the incoming text
     * layout.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMsgEntity entity = data.get(position);
        if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN && entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
            return MSG_TYPE_IN_TEXT;

        } else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN && entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
            return MSG_TYPE_IN_IMAGE;

        } else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN && entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
            // Voice is not played: a voice row is drawn with the text layout.
            return MSG_TYPE_IN_TEXT;

        } else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT && entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
            return MSG_TYPE_OUT_TEXT;

        } else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT && entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
            return MSG_TYPE_OUT_IMAGE;

        } else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT && entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
            return MSG_TYPE_OUT_TEXT;

        } else {
            return MSG_TYPE_IN_TEXT;
        }


    }

    /**
     * Works in two steps: first get a holder for the view type, either by inflating and tagging a
     * new row or by reading the tag back from a recycled one; then bind the entity into that
     * holder. The tag cast holds because ListView only passes back rows created for the same view
     * type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches viewType is filled; the other stays null and the bind step
        // never touches it.
        ImageViewHolder holder_img = null;
        TextViewHolder holder_text = null;

        final ChatMsgEntity msgEntity = data.get(position);
        int viewType = getItemViewType(position);

        if (convertView == null) {
            switch (viewType) {
                case MSG_TYPE_IN_TEXT:
                    holder_text = new TextViewHolder();
                    // Left-side layout for incoming text; the right-side cases below differ only
                    // in layout and view ID names.
                    convertView = inflater.inflate(R.layout.item_chat_msg_left, null);
                    holder_text.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
                    holder_text.msg = (LinkTextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_content);
                    holder_text.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_sdate);
                    holder_text.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_left_probar);
                    convertView.setTag(holder_text);

                    break;
                case MSG_TYPE_IN_IMAGE:
                    holder_img = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_image_left, null);
                    holder_img.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_left_icon);
                    holder_img.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_left_tv_content);
                    holder_img.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_left_tv_sdate);
                    holder_img.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_left_probar);
                    convertView.setTag(holder_img);
                    break;
                case MSG_TYPE_IN_AUDIO:
                    break;
                case MSG_TYPE_OUT_TEXT:
                    holder_text = new TextViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_msg_right, null);
                    holder_text.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_right_icon);
                    holder_text.msg = (LinkTextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_content);
                    holder_text.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_sdate);
                    holder_text.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_right_probar);
                    convertView.setTag(holder_text);
                    break;
                case MSG_TYPE_OUT_IMAGE:
                    holder_img = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_chat_image_right, null);
                    holder_img.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_right_icon);
                    holder_img.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_right_tv_content);
                    holder_img.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_right_tv_sdate);
                    holder_img.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_right_probar);
                    convertView.setTag(holder_img);

                    break;
                case MSG_TYPE_OUT_AUDIO:
                    break;
            }

        } else {
            switch (viewType) {
                case MSG_TYPE_IN_TEXT:
                    holder_text = (TextViewHolder) convertView.getTag();
                    break;
                case MSG_TYPE_IN_IMAGE:
                    holder_img = (ImageViewHolder) convertView.getTag();
                    break;
                case MSG_TYPE_IN_AUDIO:
                    break;
                case MSG_TYPE_OUT_TEXT:
                    holder_text = (TextViewHolder) convertView.getTag();
                    break;
                case MSG_TYPE_OUT_IMAGE:
                    holder_img = (ImageViewHolder) convertView.getTag();
                    break;
                case MSG_TYPE_OUT_AUDIO:
                    break;
            }

        }

        // Every bind sets listeners, visibility and content again, because a recycled row still
        // carries the previous message's values.
        switch (viewType) {
            case MSG_TYPE_IN_TEXT: {
                // The listener is replaced on each bind so a recycled row doesn't act on an old
                // message. Only URL links open a page, in WebAppActivity with the URL plus fixed
                // title and zoom extras; other link types are ignored.
                holder_text.msg.setLinkClickListener(new LinkTextView.OnLinkClickListener() {

                    @Override
                    public void onClick(int type, String content) {
                        switch (type) {
                            // 链接类型，打开网页
                            case LinkTextView.LINKTYPE_URL:
                                Intent intent = new Intent(mContext,
                                        WebAppActivity.class);
                                intent.putExtra("OPEN_URL", content);
                                intent.putExtra("TITLE", "学优");
                                intent.putExtra("ISZOME", true);
                                mContext.startActivity(intent);

                                break;
                        }
                    }

                    @Override
                    public void onLongClick(int position) {
                        // This position is the one LinkTextView got from setItemPos, not getView's
                        // parameter, which it shadows. Text rows offer both copy and delete.
                        showAlertDialog(new String[]{"复制", "删除"}, data.get(position));
                    }

                    @Override
                    public void onDoubleClick(int pos) {

                        // 双击弹出消息内容
                        DialogUitls.popDialog2(mContext, data.get(pos).getContent());

                    }
                });

                //头像设置
                if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
                    // This case also receives rows from getItemViewType's fallback, so the
                    // direction is tested again. Incoming rows load the peer's icon by target type
                    // and ID; anything else loads the user's own icon with type 1.
                    setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()), holder_text.icon);
                } else {
                    setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()), holder_text.icon);
                }

                // Stores the row index in the view so the long-press and double-tap callbacks
                // above can look the entity up in data.
                holder_text.msg.setItemPos(position);
                // The label text is set on every row; setDateTimeVisibility then decides whether
                // it is shown.
                holder_text.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
                setDateTimeVisibility(position, msgEntity.getsDate(), holder_text.sdate);

                // The progress bar is hidden on every bind, whatever the entity holds.
                holder_text.probar.setVisibility(View.GONE);

                // Content goes through FaceConversionUtil before display. The LinkTextView
                // movement method is installed next so that taps on link spans reach the listener.
                holder_text.msg.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgEntity.getContent()));
                holder_text.msg.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
                // 去掉链接下划线
                NoUnderlineSpan noUnderLineSpan = new NoUnderlineSpan();
                // Only a Spannable buffer can take the span; NoUnderlineSpan is laid over the
                // whole text, from 0 to its length, to strip underlines from links.
                if (holder_text.msg.getText() instanceof Spannable) {
                    Spannable spannable = (Spannable) holder_text.msg.getText();
                    spannable.setSpan(noUnderLineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }


                break;
            }
            case MSG_TYPE_IN_AUDIO: {

                break;
            }
            case MSG_TYPE_OUT_AUDIO:

                break;

            // Only outgoing text and outgoing voice map here, so the icon is always the user's
            // own: type 1 with the stored user ID.
            case MSG_TYPE_OUT_TEXT: {
                holder_text.msg.setLinkClickListener(new LinkTextView.OnLinkClickListener() {

                    @Override
                    public void onClick(int type, String content) {
                        switch (type) {
                            // 链接类型，打开网页
                            case LinkTextView.LINKTYPE_URL:
                                Intent intent = new Intent(mContext,
                                        WebAppActivity.class);
                                intent.putExtra("OPEN_URL", content);
                                intent.putExtra("TITLE", "学优");
                                intent.putExtra("ISZOME", true);
                                mContext.startActivity(intent);

                                break;
                        }
                    }

                    @Override
                    public void onLongClick(int position) {
                        showAlertDialog(new String[]{"复制", "删除"}, data.get(position));
                    }

                    @Override
                    public void onDoubleClick(int pos) {

                        // 双击弹出消息内容
                        DialogUitls.popDialog2(mContext, data.get(pos).getContent());

                    }
                });

                setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()), holder_text.icon);
                holder_text.msg.setItemPos(position);

                holder_text.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
                setDateTimeVisibility(position, msgEntity.getsDate(), holder_text.sdate);

                holder_text.probar.setVisibility(View.GONE);

                holder_text.msg.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgEntity.getContent()));

                holder_text.msg.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());

                NoUnderlineSpan noUnderLineSpan = new NoUnderlineSpan();
                if (holder_text.msg.getText() instanceof Spannable) {
                    Spannable spannable = (Spannable) holder_text.msg.getText();
                    spannable.setSpan(noUnderLineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                break;
            }

            case MSG_TYPE_IN_IMAGE:
            // Both image directions share one bind path; the ChatImageView type, IMAGEVIEW_IN or
            // IMAGEVIEW_OUT, picks the left or right style.
            case MSG_TYPE_OUT_IMAGE: {


                // Image rows offer only delete, acting on the entity captured for this row in
                // getView.
                holder_img.imgMsg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        showAlertDialog(new String[]{"删除"}, msgEntity);
                        return true;
                    }
                });

                holder_img.imgMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Hands the picture name and its target type and ID to ZoomImageActivity.
                        // mContext must be a ChatActivity or the cast throws ClassCastException;
                        // the result returns to that activity with request code 514.
                        Intent intent = new Intent(mContext, ZoomImageActivity.class);
                        intent.setAction("CHATIMG");
                        intent.putExtra("ImageID",msgEntity.getContent());
                        intent.putExtra("targetType",msgEntity.getTarget_Type());
                        intent.putExtra("targetID",msgEntity.getTarget_ID());
                        ((ChatActivity) mContext).startActivityForResult(intent, 514);

                    }
                });

                //头像设置，0为收到的图片样式，1为发出的图片样式
                if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
                    holder_img.imgMsg.setImageView_Type(ChatImageView.IMAGEVIEW_IN);
                    setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()), holder_img.icon);
                } else {
                    setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()), holder_img.icon);
                    holder_img.imgMsg.setImageView_Type(ChatImageView.IMAGEVIEW_OUT);
                }


                holder_img.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
                setDateTimeVisibility(position, msgEntity.getsDate(), holder_img.sdate);

                holder_img.probar.setVisibility(View.GONE);
                // Example: target type 1, target ID 23 and content abc give imagePath +
                // "123/abc.jpg", because the two values are appended as text with no separator. If
                // the file is missing or unreadable, decodeFile returns null and
                // setImageBitmap(null) leaves the view empty rather than showing a recycled row's
                // old picture.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath + msgEntity.getTarget_Type() + msgEntity.getTarget_ID() + "/" + msgEntity.getContent() + ".jpg");
                holder_img.imgMsg.setImageBitmap(bitmap);


                break;
            }


        }

        return convertView;
    }


    /**
     * Holds the four views of a text row and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class TextViewHolder {
        public RoundImageView icon;
        public LinkTextView msg;
        public TextView sdate;
        public ProgressBar probar;

    }

    class AudioViewHolder {
        public RoundImageView icon;
        public TextView audioTime;
        public TextView audioMsg;
        public TextView sdate;
        public ProgressBar probar;
    }

    /**
     * Holds the views of an image row, kept as the row's tag in the same way as TextViewHolder.
     */
    class ImageViewHolder {
        public RoundImageView icon;
        public ChatImageView imgMsg;
        public TextView sdate;
        public ProgressBar probar;


    }

    private long onDoubleClickTime = 0;


    /**
     * Shows a list dialog of the given labels and acts on the picked one by comparing its trimmed
     * text. Callers must pass exactly "复制" or "删除"; any other label does nothing when picked.
     */
    public void showAlertDialog(final String[] items, final ChatMsgEntity msgEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            // 设置每个列表项的点击监听器
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Delete runs in this order: first the database row by its row ID, then, for image
                // messages, the picture file at the same folder and name that getView reads. Last,
                // data.remove drops the first list element equal to msgEntity.
                if (items[which].trim().equals("复制")) {

                    // Copies the trimmed message text and confirms with a toast.
                    ToolUtils.copy(msgEntity.getContent().trim(), mContext);
                    DialogUitls.showToast(mContext, "复制成功");

                } else if (items[which].trim().equals("删除")) {

                    //删除数据库中的聊天记录
                    WoXiaoDbHelper.getInstance(mContext).deleteChat_History(msgEntity.getRowID());

                    //判断是不是图片类型
                    if (msgEntity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
                        // 删除图片
                        ToolUtils.deletePhotoAtPathAndName(imagePath + msgEntity.getTarget_Type() + msgEntity.getTarget_ID() + "/", msgEntity.getContent() + ".jpg");
                    }

                    //操作界面
                    data.remove(msgEntity);
                    // Redraws after the removal. Because IDs are positions and time labels compare
                    // each row with the one before it, rows below the deleted one may change ID
                    // and time-label visibility.
                    notifyDataSetChanged();
                }
            }
        });

        builder.show();
    }


    /**
     * Loads an icon file into the view through Picasso; no_body_icon shows while loading and stays
     * if the file is missing or fails to decode.
     */
    private void setPicassoICONView(Context context, File icon, ImageView imageView) {

        Picasso.with(context)
                .load(icon)
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(imageView);
    }


    // 与上一条消息间隔超过5分钟才显示时间
    private void setDateTimeVisibility(int position, String sdate, TextView date) {

        // sdate must be in the yyyy-MM-dd HH:mm:ss form. The row is compared with the one before
        // it in data, so list order decides the result.
        Date mSdate = DateUtils.getStringToDate(sdate, "yyyy-MM-dd HH:mm:ss");

        if (position - 1 >= 0) {
            Date mLastDate = DateUtils.getStringToDate(data.get(position - 1).getsDate(), "yyyy-MM-dd HH:mm:ss");

            // Minutes between the two messages, truncated by integer division. For example,
            // 10:00:00 then 10:06:30 is 390000 ms, giving 6 minutes and a visible label, while
            // 10:00:00 then 10:05:59 gives 5 and hides it. A message older than its predecessor
            // gives a value of zero or below and is hidden.
            int intervalTime = (int) ((mSdate.getTime() - mLastDate.getTime()) / 60 / 1000);

            if (intervalTime > 5) {
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }
        } else {
            // The first row has no predecessor and always shows its time.
            date.setVisibility(View.VISIBLE);
        }
    }

}
