/*
 * Extends MyWebView with a thin horizontal progress bar added as a child at the top, and replaces
 * both clients that the parent constructor installed. Its client keeps http and https links in
 * this view with the stored headers, hands any other scheme to an ACTION_VIEW intent, and calls
 * clearCustomCache whenever a page starts. Its chrome client keeps the parent's full-screen
 * handling and adds forwarding of progress, the page title and file-chooser requests to
 * ProgressBarWebViewListener. The same listener also receives the parent's full-screen calls.
 */
package com.branolor.woxiao_teacher.view.WebView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 MyWebView。页面标题、视频全屏、选择文件都交给 ProgressBarWebViewListener（WebAppActivity）处理；
 * 页内跳转带上 setHttpHeaders 设的请求头；每开始加载一页就通知清掉上一页的分享数据。
 */
public class ProgressBarWebView extends MyWebView {

    private ProgressBar progressbar;
    /**
     * The same object as the parent's listener, held here with the wider type for the extra
     * callbacks.
     */
    private ProgressBarWebViewListener mListener;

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
        // Converts 3 dp to pixels: on a density 2.0 screen the bar is 6 px tall. The cast
        // truncates, so density 1.5 gives 4 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView's absolute layout params, with x and y both 0, pin the bar to the top-left
        // corner across the full width.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressbar.setMax(100);
        addView(progressbar);
        // Replaces the chrome client that MyWebView's init created during the super constructor.
        // The field is reassigned as well, so getMyWebChromeClient returns this client.
        mWebChromeClient = new ProgressWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new MyWebViewClient());
    }

    public void setProgressBarWebViewListener(ProgressBarWebViewListener listener) {
        setMyWebViewListener(listener);
        mListener = listener;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only web schemes stay in this view, with the headers attached the same way as in
            // MyWebView.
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
                // Any other scheme goes to whichever app handles it. If no app handles it, the
                // exception is logged and the link is still reported as handled, so nothing loads.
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

    /** MyWebView's client (video full screen) plus the progress bar, the page title and the file choosers. */
    private class ProgressWebChromeClient extends MyWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets its position, so
            // the next load makes it reappear.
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
            // Returning true commits the listener to answering filePathCallback. With no listener,
            // false leaves the request to WebView's default handling.
            if (mListener != null) {
                mListener.openFilesChooser(filePathCallback);
                return true;
            }
            return false;
        }
    }

    public interface ProgressBarWebViewListener extends MyWebViewListener {
        void onRequestWebTitle(String title);

        void clearCustomCache();

        void openFileChooser(ValueCallback<Uri> valueCallback);

        void openFilesChooser(ValueCallback<Uri[]> valueCallbacks);
    }
}
