/*
 * A black-backed frame for full-screen content. Its onTouchEvent returns true, so it consumes
 * every touch that reaches it and none pass to the views beneath.
 */
package com.branolor.woxiao_teacher.view.WebView;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 网页视频全屏时的黑底容器，吃掉触摸，不让事件落到下面的页面。
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        return true;
    }
}
