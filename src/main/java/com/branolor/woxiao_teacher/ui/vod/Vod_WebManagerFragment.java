/*
 * Shows a fixed video-management web page in a WebView and switches to a fullscreen holder when
 * the page plays video fullscreen. onActivityCreated finds the WebView and the fullscreen
 * container in the host activity, enables JavaScript, registers this fragment as the
 * MyWebViewListener, tags the user agent and loads the page. When the URL matches one of the
 * listed hosts and a session key exists, the page is requested with an encrypted session key
 * header. The lifecycle methods pause, resume and finally destroy the WebView.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.WebView.FullscreenHolder;
import com.branolor.woxiao_teacher.view.WebView.MyWebView;

import java.util.HashMap;
import java.util.Map;

public class Vod_WebManagerFragment extends Fragment implements MyWebView.MyWebViewListener {

    private final String url = "http://v.schoolvod.example/myvod";
    private MyWebView webView;
    MyApp myApp;
    /**
     * Set in onAttach and used to read the app version for the user agent.
     */
    public Activity mContext;
    private FrameLayout videoFullView;// 全屏时视频加载view


    public Vod_WebManagerFragment() {

    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_webmanager, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up in the activity's layout, not in this fragment's inflated view,
        // so the activity must contain those IDs.
        videoFullView = (FrameLayout) getActivity().findViewById(R.id.video_fullView);
        webView = (MyWebView) getActivity().findViewById(R.id.id_vod_webmanager_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setMyWebViewListener(this);
        webView.addUserAgentString(" yunsikuTH/" + ToolUtils.getAPPVersionName(mContext));//添加自定义
        initData();
    }

    @Override
    public void fullViewAddView(View view) {
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        // The field is replaced with a new holder attached to the window decor view, so later show
        // and hide calls act on this holder rather than the layout's container.
        videoFullView = new FullscreenHolder(getActivity());
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        // INVISIBLE keeps the WebView's layout space while the fullscreen video covers it.
        webView.setVisibility(View.INVISIBLE);
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    public void hideCustomView() {
        webView.getMyWebChromeClient().onHideCustomView();
        // Leaves fullscreen through the chrome client, then locks the screen back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean getCustomView() {
        return webView.getMyWebChromeClient().inCustomView();
    }

    public void initData() {
        // The host check is a substring match on the fixed url.
        if (url.indexOf("teachcloud.example") > -1 || url.indexOf("schoolvod.example") > -1 || url.indexOf("citystudy.example") > -1) {
            if (!TextUtils.isEmpty(MyApp.getInstance().getMySharedPreference().getSessionKey())) {
                Map<String, String> extraHeaders = new HashMap<>();
                try {
                    // If encryption throws, the exception is only printed. The page still loads
                    // with whatever headers were added before the failure.
                    extraHeaders.put("sessionkey", DesUtils.encryptDES(MyApp.getInstance().getMySharedPreference().getSessionKey().trim()));
                    extraHeaders.put("usertype", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same header map is given to the view and to this first loadUrl call.
                webView.setHttpHeaders(extraHeaders);
                webView.loadUrl(url, extraHeaders);
            } else {
                //没有sessionkey时直接加载
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Timers are resumed on every resume of the fragment.
        webView.resumeTimers();
        // Forces portrait on resume unless landscape was explicitly requested, as it is for
        // fullscreen video.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//取消全屏设置
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the WebView from its parent before destroy() means it is no longer attached to
        // the view hierarchy when destroyed. Loading about:blank first clears the current page.
        videoFullView.removeAllViews();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

}
