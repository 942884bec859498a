/*
 * Switches off the underline for the text it covers and changes nothing else, so colours and
 * clicks from other spans remain.
 */
package com.branolor.woxiao_teacher.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉链接下划线：盖在整段文字上，链接保留颜色与点击，只是不再画下划线。
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
