/*
 * Shows a list of image addresses as swipeable full-screen pages and closes on any tap. onCreate
 * reads the serializable "IMAGES_URI" list and hands it to an inline PagerAdapter. The adapter
 * builds one ImageView per page when the pager asks for it and removes that view when the pager
 * discards it. onCreate then jumps to the page given in "IMAGE_INDEX".
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 多张图片浏览: IMAGES_URI 为图片地址, 从 IMAGE_INDEX 那张开始; 点击关闭.
 */
public class ViewPegerZomeImageActivity extends BaseActivity
{
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter captures this list, so getCount and instantiateItem read the same object for
        // the life of the screen.
        final List<String> imageUris = (List<String>) getIntent().getSerializableExtra("IMAGES_URI");
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.id_zoomimage_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPegerZomeImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Picasso loads asynchronously, so the view is added to the pager at once and
                // filled when the image arrives.
                Picasso.with(ViewPegerZomeImageActivity.this).load(imageUris.get(position)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A negative index such as -1 becomes 0, so the first page is shown; a missing extra also
        // gives 0.
        viewPager.setCurrentItem(Math.max(getIntent().getIntExtra("IMAGE_INDEX", 0), 0));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_viewpager_zoom_image;
    }
}
