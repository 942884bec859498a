/*
 * Shows the profile of one 资讯号 read from the local database, without editing. The "SubscriptionID"
 * extra and the logged-in user ID select the stored record through WoXiaoDbHelper. The record's
 * fields fill the text views, and the icon is fetched from the image service by the same ID.
 */
package com.branolor.woxiao_teacher.ui.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.squareup.picasso.Picasso;

/**
 * 资讯号简介: 只读显示本地保存的资讯号信息和图标.
 */
public class SubscriptionInfoDetail extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.id_action_bar_title);
        title.setText("资讯号简介");

        String subscriptionID = getIntent().getStringExtra("SubscriptionID");
        // Type 1 is the same type SubscriptionsActivity passes when it lists 资讯号.
        SubScriptionEntity entity = WoXiaoDbHelper.getInstance(this)
                .getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(), 1, subscriptionID);
        // With no stored record, the screen keeps the layout's default texts and no icon is
        // requested; the back button and title are already set by then.
        if (entity == null) {
            return;
        }
        ((TextView) this.findViewById(R.id.id_subscription_info_name)).setText(entity.getName());
        ((TextView) this.findViewById(R.id.id_subscription_info_memo)).setText(entity.getMemo());
        ((TextView) this.findViewById(R.id.id_subscription_info_owner)).setText(entity.getOwner());
        ((TextView) this.findViewById(R.id.id_subscription_info_tel)).setText(entity.getTel());
        ((TextView) this.findViewById(R.id.id_subscription_info_email)).setText(entity.getEmail());
        ((TextView) this.findViewById(R.id.id_subscription_info_address)).setText(entity.getAddress());
        ImageView icon = (ImageView) this.findViewById(R.id.id_subscription_info_icon);
        // The subscription ID is appended to the image request. no_body_icon is shown while the
        // image loads and if the request fails.
        Picasso.with(this).load("https://mp.app-host.example/getImage?t=0&s=44&img=" + subscriptionID)
                .placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon).into(icon);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscription_info_detail;
    }
}
