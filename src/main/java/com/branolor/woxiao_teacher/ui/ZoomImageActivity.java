/*
 * Shows one locally stored image at full size and closes on tap. The intent action chooses the
 * file: "CHATIMG" reads a chat picture from the user's folder under the app storage path, and any
 * other action reads a contact icon from the icon path.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 查看大图: HEAD 为头像, CHATIMG 为聊天图片; 点击关闭.
 */
public class ZoomImageActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        int targetType = getIntent().getIntExtra("targetType", 0);
        int targetID = getIntent().getIntExtra("targetID", 0);
        File file;
        // With targetType 2 and targetID 15, the chat folder ends in "ChatImg/215" and the file
        // name is the "ImageID" extra plus ".jpg".
        if ("CHATIMG".equals(getIntent().getAction())) {
            file = new File(pref.getAppSDCardPath() + "/" + pref.getUserID() + "/ChatImg/" + targetType + targetID,
                    getIntent().getStringExtra("ImageID") + ".jpg");
        } else {
            // The same inputs give "icon_2_15.jpg"; a missing extra defaults to 0.
            file = new File(pref.getAppIconPath(), "icon_" + targetType + "_" + targetID + ".jpg");
        }
        ImageView imageView = (ImageView) this.findViewById(R.id.id_zoomimage_iv);
        // If the file is absent or unreadable, no_body_icon is shown instead.
        Picasso.with(this).load(file).placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_zoom_image;
    }
}
