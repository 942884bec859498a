package com.branolor.woxiao_teacher.view.WebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Map;

/**
 * 顶部带加载进度条的 WebView。页面标题、视频全屏、选择文件都交给 ProgressBarWebViewListener（WebAppActivity）处理；
 * 页内跳转带上 setHttpHeaders 设的请求头；每开始加载一页就通知清掉上一页的分享数据。
 */
public class ProgressBarWebView extends WebView {

    private ProgressBar progressbar;
    private ProgressBarWebViewListener mListener;
    private MyWebChromeClient mWebChromeClient;
    private Map<String, String> mHttpHeaders;

    public ProgressBarWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressbar.setMax(100);
        addView(progressbar);
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new MyWebViewClient());
    }

    public void setProgressBarWebViewListener(ProgressBarWebViewListener listener) {
        mListener = listener;
    }

    public void addUserAgentString(String userAgent) {
        getSettings().setUserAgentString(getSettings().getUserAgentString() + userAgent);
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        mHttpHeaders = httpHeaders;
    }

    public MyWebChromeClient getMyWebChromeClient() {
        return mWebChromeClient;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (mHttpHeaders != null) {
                    view.loadUrl(url, mHttpHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            // tel:、mailto: 等交给系统处理
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mListener != null) {
                mListener.clearCustomCache();
            }
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE) {
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mListener != null) {
                mListener.onRequestWebTitle(title);
            }
        }

        // 播放网页视频时全屏
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mCustomView = view;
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
            if (mCustomView == null) {
                return;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mCustomView.setVisibility(View.GONE);
            if (mCustomView.getParent() != null) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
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

        // Android 4.x 的 <input type="file">
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mListener != null) {
                mListener.openFileChooser(uploadMsg);
            }
        }

        // Android 5.0 以上的 <input type="file">
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (mListener != null) {
                mListener.openFilesChooser(filePathCallback);
                return true;
            }
            return false;
        }
    }

    public interface ProgressBarWebViewListener {
        void onRequestWebTitle(String title);

        void clearCustomCache();

        void fullViewAddView(View view);

        void showVideoFullView();

        void hideVideoFullView();

        void showWebView();

        void hindWebView();

        void openFileChooser(ValueCallback<Uri> valueCallback);

        void openFilesChooser(ValueCallback<Uri[]> valueCallbacks);
    }
}
