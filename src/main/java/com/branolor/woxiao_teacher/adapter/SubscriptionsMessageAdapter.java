/*
 * Renders the article packages of one subscription as cards in two layouts. A package with more
 * than one article gets a headline card plus one inner row per further article; any other package
 * gets a single big card with title, optional summary and title image. getItemViewType and
 * getViewTypeCount let the ListView recycle a view only into a row of the same type, which getView
 * relies on when it casts the tag. Every article tap builds an address from the package key and
 * article key and passes it to IntentWebView, which opens WebAppActivity.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.subscription.ArticleEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

/**
 * 用于加载订阅消息中的各类布局的dataadapter
 */
public class SubscriptionsMessageAdapter extends BaseAdapter {
    /**
     * The list is read on each adapter call, so outside changes to it need notifyDataSetChanged to
     * show.
     */
    public List<ArticlePackageEntity> data;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Both type values must lie in 0 to getViewTypeCount() - 1, because the ListView uses them as
     * indices into its recycle pools.
     */
    private static final int TYPE_BIGITEM = 0;//大图布局
    private static final int TYPE_MULTITERM = 1;

    public SubscriptionsMessageAdapter(Context context, List<ArticlePackageEntity> data) {
        mContext = context;
        this.data = data;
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
        return position;
    }

    /**
     * 获取当前item的布局类型
     * 通过返回类型加载不同类型的布局
     *
     * @param position
     * @return type
     */
    @Override
    public int getItemViewType(int position) {
        ArticlePackageEntity entity = data.get(position);
        // The type depends only on the article count: for example 3 articles give TYPE_MULTITERM,
        // while 1 article gives TYPE_BIGITEM. A package with no articles would also get
        // TYPE_BIGITEM, and getView then fails on get(0).
        if (entity.getArticles().size() > 1) {
            return TYPE_MULTITERM;
        }
        return TYPE_BIGITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants above.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed once so that inflation and binding take the same branch; a recycled
        // convertView is always of this same type.
        int type = getItemViewType(position);
        final ArticlePackageEntity item = data.get(position);
        // Only a new view is inflated and given its holder. The two layouts share the ids for the
        // top date, the included card, the title and the image.
        if (convertView == null) {
            switch (type) {
                case TYPE_BIGITEM: //big图项
                    convertView = layoutInflater.inflate(R.layout.message_subscriptions_itemview, null);
                    BigViewHolder holder = new BigViewHolder();
                    holder.top_sdate = (TextView) convertView.findViewById(R.id.id_cardview_top_sdate);
                    View cardviewView = convertView.findViewById(R.id.id_include_cardview);
                    holder.cardView = (CardView) cardviewView.findViewById(R.id.id_card_view);
                    holder.title = (TextView) cardviewView.findViewById(R.id.id_cardview_tv_title);
                    holder.sdate = (TextView) cardviewView.findViewById(R.id.id_cardview_tv_date);
                    holder.memo = (TextView) cardviewView.findViewById(R.id.id_cardview_tv_memo);
                    holder.img = (SelectableRoundedImageView) cardviewView.findViewById(R.id.id_cardview_img);
                    convertView.setTag(holder);
                    break;
                case TYPE_MULTITERM: //多项
                    convertView = layoutInflater.inflate(R.layout.message_subscriptions_itemview2, null);
                    MultitermViewHolder holder2 = new MultitermViewHolder();
                    holder2.top_sdate = (TextView) convertView.findViewById(R.id.id_cardview_top_sdate);
                    View cardviewView2 = convertView.findViewById(R.id.id_include_cardview);
                    holder2.title = (TextView) cardviewView2.findViewById(R.id.id_cardview_tv_title);
                    holder2.img = (SelectableRoundedImageView) cardviewView2.findViewById(R.id.id_cardview_img);
                    holder2.linearLayout = (LinearLayout) cardviewView2.findViewById(R.id.id_cardview_linearlayout);
                    convertView.setTag(holder2);
                    break;
            }
        }
        // Binding runs for fresh and recycled views alike, after the tag has been set in the block
        // above.
        BigViewHolder holder;
        MultitermViewHolder holder2;
        switch (type) {
            case TYPE_BIGITEM:
                holder = (BigViewHolder) convertView.getTag();
                // The click target is reset on each bind so it opens this package's first article
                // rather than one from an earlier use of the view.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentWebView("https://mp.app-host.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                // The date above the card comes from the package's publish time, not from any
                // single article.
                holder.top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));
                holder.title.setText(item.getArticles().get(0).getTitle());
                // The summary is shown only when it is non-null and non-empty after trimming;
                // otherwise its view is hidden so no old text remains.
                if (item.getArticles().get(0).getSummary() != null && !StringUtil.isEmpty(item.getArticles().get(0).getSummary().trim())) {
                    holder.memo.setVisibility(View.VISIBLE);
                    holder.memo.setText(item.getArticles().get(0).getSummary().trim());
                } else {
                    holder.memo.setVisibility(View.GONE);
                }
                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    // The requested width is twice the value ToolUtils.px2dip returns for the
                    // screen width, and the height is fixed at 320. For example, a returned value
                    // of 360 gives w=720.
                    String imgPath = "https://mp.app-host.example/getImage?t=1&w=" + String.valueOf(ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2) + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    // Prints the full image address to standard output.
                    System.out.println(imgPath);
                    Picasso.with(mContext).load(imgPath).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(holder.img);
                } else {
                    // A recycled card still shows, or is still loading, the previous package's picture.
                    Picasso.with(mContext).cancelRequest(holder.img);
                    holder.img.setImageDrawable(null);
                }
                break;
            case TYPE_MULTITERM:
                holder2 = (MultitermViewHolder) convertView.getTag();

                // In this layout only the headline image is made clickable, and it opens article
                // 0, as the big card does.
                holder2.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentWebView("https://mp.app-host.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                holder2.title.setText(item.getArticles().get(0).getTitle());
                holder2.top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));
                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    String imgPath = "https://mp.app-host.example/getImage?t=1&w=" + String.valueOf(ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2) + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    System.out.println(imgPath);
                    Picasso.with(mContext).load(imgPath).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(holder2.img);
                } else {
                    Picasso.with(mContext).cancelRequest(holder2.img);
                    holder2.img.setImageDrawable(null);
                }

                // This branch is only reached with at least 2 articles, so this test always holds
                // here. Old inner rows are removed first so a recycled card does not pile up rows
                // from earlier packages.
                if ((item.getArticles().size() - 1) > 0) {
                    holder2.linearLayout.removeAllViews();
                    View view = null;
                    // The loop starts at 1 because article 0 is the headline. For example, 4
                    // articles give inner rows for indices 1, 2 and 3.
                    for (int i = 1; i < item.getArticles().size(); i++) {
                        // Inner rows are inflated fresh on every bind rather than recycled.
                        view = LayoutInflater.from(mContext).inflate(R.layout.message_subscriptions_item4_listitem, null);
                        initLinerLayout(view, item.getArticles().get(i), item.getKeyID(), i);
                        holder2.linearLayout.addView(view);
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Opens WebAppActivity with the given address and a fixed title as extras; mContext must be
     * able to start activities.
     */
    public void IntentWebView(String url) {
        Intent intent = new Intent(mContext, WebAppActivity.class);
        intent.putExtra("OPEN_URL", url);
        intent.putExtra("TITLE", "学优");
        mContext.startActivity(intent);
    }

    /**
     * Holder for the multi-article layout; it leaves the inherited cardView unset, as it is never
     * used for this type.
     */
    private final class MultitermViewHolder extends ViewHolder {

        public TextView title;
        public SelectableRoundedImageView img;
        public LinearLayout linearLayout;
    }

    /**
     * Holder for the single-article layout; with the inherited fields it keeps the top date, card,
     * title, image, summary and a date view that is looked up but not bound.
     */
    private final class BigViewHolder extends ViewHolder {
        public TextView title;
        public SelectableRoundedImageView img;
        public TextView memo;
        public TextView sdate;
    }

    /**
     * Base holder with the fields both layouts share.
     */
    public class ViewHolder {
        TextView top_sdate;
        CardView cardView;
    }

    /**
     * Fills one inner row for the article at the given index within its package. Its address needs
     * the package key as well, so both are passed in.
     */
    public void initLinerLayout(View layout, final ArticleEntity entity, final String packageKeyID, final int position) {
        LinerListViewHolder holder = new LinerListViewHolder();
        holder.rl = (RelativeLayout) layout.findViewById(R.id.id_subcription_item4_listitem_rl);
        holder.title = (TextView) layout.findViewById(R.id.id_subcription_item4_listitem_title);
        holder.img = (ImageView) layout.findViewById(R.id.id_subcription_item4_listitem_img);
        holder.line = layout.findViewById(R.id.id_subcription_item4_listitem_line);
        // Index 1 is the first inner row, and its line view is hidden; only rows from index 2
        // onward show it.
        if (position == 1) {
            holder.line.setVisibility(View.GONE);
        }
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentWebView("https://mp.app-host.example/article/" + packageKeyID + "/" + entity.getKeyID());
            }
        });
        holder.title.setText(entity.getTitle());

        // Inner rows request a fixed 50 by 50 thumbnail. Without a title image the image view is
        // hidden, so the title takes the row alone.
        if (entity.getTitleImage() != null && !StringUtil.isEmpty(entity.getTitleImage())) {
            String imgPath = "https://mp.app-host.example/getImage?t=1&w=50&h=50&img=" + entity.getTitleImage();
            System.out.println(imgPath);
            Picasso.with(mContext).load(imgPath).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(holder.img);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }
    }

    /**
     * Groups the inner row's views locally while initLinerLayout binds them; it is not stored as a
     * tag.
     */
    public class LinerListViewHolder {
        RelativeLayout rl;
        TextView title;
        ImageView img;
        View line;
    }

}
