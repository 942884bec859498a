/*
 * A FlowLayout filled from a TagAdapter. setAdapter clears the existing children and adds the
 * adapter's view for each position in order.
 */
package com.branolor.woxiao_teacher.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签流式布局：按适配器的数据逐个添加标签。
 */
public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        // Setting an adapter rebuilds every tag, so setting the same adapter again after its list
        // changes refreshes the layout.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
