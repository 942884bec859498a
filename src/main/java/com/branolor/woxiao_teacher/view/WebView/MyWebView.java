/*
 * A WebView that loads every in-page navigation itself and attaches the headers from
 * setHttpHeaders when they are set. It sends HTML5 full-screen video through MyWebViewListener.
 * MyWebChromeClient keeps the custom view and its callback from onShowCustomView until
 * onHideCustomView, and switches a hosting Activity to landscape and back to portrait. It asks the
 * listener to hide the page and add and show the view, and later to hide the view and show the
 * page again. inCustomView reports whether full screen is active.
 */
package com.branolor.woxiao_teacher.view.WebView;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 微课管理页用的 WebView：页内跳转带上 setHttpHeaders 设的请求头，视频全屏交给 MyWebViewListener 处理。
 */
public class MyWebView extends WebView {

    private MyWebViewListener mListener;
    protected MyWebChromeClient mWebChromeClient;
    /**
     * When null, navigations load with no extra headers. The map is held by reference, so later
     * changes made by the caller are seen.
     */
    protected Map<String, String> mHttpHeaders;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells WebView the navigation was handled here, so the URL is not
                // loaded a second time without the headers.
                if (mHttpHeaders != null) {
                    view.loadUrl(url, mHttpHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    public void setMyWebViewListener(MyWebViewListener listener) {
        mListener = listener;
    }

    public void addUserAgentString(String userAgent) {
        // Appends to the current user agent rather than replacing it, so calling this twice adds
        // the suffix twice.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + userAgent);
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        mHttpHeaders = httpHeaders;
    }

    public MyWebChromeClient getMyWebChromeClient() {
        return mWebChromeClient;
    }

    public class MyWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        // 播放网页视频时全屏
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already shown is refused at once by telling WebView
            // that the new view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mCustomView = view;
            // The callback is kept for onHideCustomView, which reports the end of full screen back
            // to WebView through it.
            mCustomViewCallback = callback;
            if (mListener != null) {
                mListener.hindWebView();
                mListener.fullViewAddView(view);
                mListener.showVideoFullView();
            }
        }

        // 退出全屏
        @Override
        public void onHideCustomView() {
            // With no view shown there is nothing to undo, and the stored callback would not be
            // set.
            if (mCustomView == null) {
                return;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mCustomView.setVisibility(View.GONE);
            // Detaches the video view from whatever container the listener added it to, so no
            // container keeps it after full screen ends.
            if (mCustomView.getParent() != null) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            // Cleared before the listener calls, so inCustomView already reports false while the
            // page is being restored.
            mCustomView = null;
            if (mListener != null) {
                mListener.hideVideoFullView();
                mListener.showWebView();
            }
            mCustomViewCallback.onCustomViewHidden();
        }

        public boolean inCustomView() {
            return mCustomView != null;
        }
    }

    public interface MyWebViewListener {
        void fullViewAddView(View view);

        void showVideoFullView();

        void hideVideoFullView();

        void showWebView();

        void hindWebView();
    }
}
