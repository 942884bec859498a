/*
 * A ListView that asks a listener for more rows when scrolling comes to rest on the last item. It
 * registers itself as its own scroll listener. When scrolling stops at the bottom while no load is
 * running, it adds the footer, selects it, sets isLoading and calls onLoadMore. The caller ends a
 * load with stopLoading, which removes the footer and clears the flag; setLoadMoreEnable(false)
 * does the same and also unhooks the scroll listener. onLoadMore is called without a null check,
 * so setLoadMoreListViewListener has to be called before the list can reach its end.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private Context mContext;
    private View mFooterView;
    private boolean isLoading = false;
    int mPosition = 0;

    public LoadMoreListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        setOnScrollListener(this);
    }

    public void setFooterView(int resourceId) {
        // Inflated with no parent, so layout attributes on the footer's root element are not
        // applied.
        mFooterView = LayoutInflater.from(mContext).inflate(resourceId, null);
    }

    public void setLoadMoreEnable(boolean enable) {
        // Passing true does nothing; once disabled, the scroll listener is not registered again
        // here.
        if (!enable) {
            removeFooterView(mFooterView);
            setOnScrollListener(null);
            isLoading = false;
        }
    }

    public void stopLoading() {
        removeFooterView(mFooterView);
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Log.d("onScrollStateChanged", "已经停止：SCROLL_STATE_IDLE");
            //记录当前位置
            mPosition = view.getFirstVisiblePosition();
            //判断是否到达底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                Log.d("onScrollStateChanged", "滚动到底部");
                if (!isLoading) {
                    addFooterView(mFooterView);
                    // lastVisible + 1 is the index of the footer just added, which scrolls it into
                    // view.
                    setSelection(view.getLastVisiblePosition() + 1);
                    isLoading = true;
                    loadMoreListViewListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Logs on every scroll callback.
        Log.d("onScroll", firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
    }

    public void setLoadMoreListViewListener(ILoadMoreListViewListener loadMoreListViewListener) {
        this.loadMoreListViewListener = loadMoreListViewListener;
    }

    private ILoadMoreListViewListener loadMoreListViewListener;

    public interface ILoadMoreListViewListener {
        void onLoadMore();
    }
}
