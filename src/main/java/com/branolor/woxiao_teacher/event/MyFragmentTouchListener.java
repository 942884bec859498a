package com.branolor.woxiao_teacher.event;

import android.view.MotionEvent;

/**
 * Passes a touch on a fragment up to its activity.
 */
public interface MyFragmentTouchListener {
    boolean onFragmentTouchEvent(MotionEvent event);
}
