/*
 * Lists locally saved WKBEntity recordings with title, date and an upload progress bar. Upload
 * button taps go through one shared listener that reads the row position from the button's tag and
 * forwards it to the MyClickListener set with setOnClickListener, or does nothing when none is
 * set. A row tap starts Vod_WKBCallbackActivity for a result, passing the recording's path, key
 * and title. A confirmed long press deletes the recording's file, its database record and its list
 * entry.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.ui.vod.Vod_WKBCallbackActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

public class Vod_LocalListviewAdapter extends BaseAdapter {
    /**
     * The caller's own list; deleting a row removes from this same object.
     */
    private List<WKBEntity> lists;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Null until setOnClickListener is called, and upload taps are ignored while it is null.
     */
    private MyClickListener mListener;
    public interface MyClickListener {
        /**
         * Receives this adapter, the tapped button and the row position read from that button's
         * tag.
         */
        void onUploadVideo(BaseAdapter adapter, View view, int position);
    }

    public void setOnClickListener(MyClickListener listener) {
        this.mListener = listener;
    }

    public Vod_LocalListviewAdapter(List<WKBEntity> data, Context context){
        lists = data;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener is shared by all upload buttons. It cannot capture a position, so it reads the
     * position from the button's tag, which getView refreshes on every bind.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The tag must be the Integer set in getView; any other tag would fail this cast.
                int position = (Integer) v.getTag();
                // Only the upload button id is handled; clicks from any other view are ignored.
                switch (v.getId()) {
                    case R.id.id_item_vod_local_btn_upload:
                        mListener.onUploadVideo(Vod_LocalListviewAdapter.this, v, position);
                        break;
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WKBEntity item = lists.get(position);
        HwViewItem holder=null;
        // Setup done once per inflated row: the progress bar starts hidden at 0 of 100, and the
        // shared listener is attached here because it needs no rebinding.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_vod_local,null);
            holder = new HwViewItem();
            holder.img = (ImageView) convertView.findViewById(R.id.id_item_vod_local_image);
            holder.title = (TextView) convertView.findViewById(R.id.id_item_vod_local_tv_title);
            holder.sDate = (TextView) convertView.findViewById(R.id.id_item_vod_local_tv_sdate);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_item_vod_local_probar);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.GONE);
            holder.btn_upload = (ImageButton) convertView.findViewById(R.id.id_item_vod_local_btn_upload);
            holder.rl = (RelativeLayout)convertView.findViewById(R.id.id_item_vod_local_item);
            holder.btn_upload.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);
        }else {
            holder=(HwViewItem)convertView.getTag();
        }
        // Refreshed on every bind so a recycled button reports the row it now shows, not the one
        // it was created for.
        holder.btn_upload.setTag(position);

        // Recreated on each bind because it captures this row's item.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At click time mContext is cast to Activity, so the adapter must be built with an
                // Activity; the result goes back to that activity under request code 487.
                Intent intent = new Intent(mContext, Vod_WKBCallbackActivity.class);
                intent.putExtra("path", item.getFilePath());
                intent.putExtra("keyID", item.getKeyID());
                intent.putExtra("title", item.getTitle());
                ((Activity) mContext).startActivityForResult(intent, 487);
            }
        });
        holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要删除此信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //排除此项
                        ToolUtils.delteFile(item.getFilePath());
                        WoXiaoDbHelper.getInstance(mContext).deleteWKB(item.getKeyID());
                        // Runs after the file delete and the database delete. The entry then
                        // leaves the shared list, and notifyDataSetChanged redraws the rows.
                        lists.remove(item);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; the file and record are kept.
                        dialog.cancel();
                    }
                });
                builder.show();
                // Consumed, so lifting the finger does not also open the video screen over the
                // dialog.
                return true;
            }
        });

        // The bar is shown only for positive progress, and hidden otherwise so a recycled row does
        // not show another recording's upload.
        if(item.getProgress()>0){
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        // The cast truncates any fraction, and the value is read against the maximum of 100 set on
        // inflation.
        holder.progressBar.setProgress((int)item.getProgress());
        holder.title.setText(item.getTitle());
        // The save date is shown as year-month-day only, for example 2-digit month and day
        // separated by hyphens.
        holder.sDate.setText(DateUtils.getDateTimeToString(item.getsDate(), "yyyy-MM-dd"));
        return convertView;
    }

    /**
     * Caches each row's child views in the row view's tag; img is looked up but not bound here.
     */
    static class HwViewItem{
        ImageView img;
        TextView title;
        TextView sDate;
        ProgressBar progressBar;
        ImageButton btn_upload;
        RelativeLayout rl;
    }
}
