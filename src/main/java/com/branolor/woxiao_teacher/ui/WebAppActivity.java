/*
 * Shows a web page in a WebView under an action bar with back, close and "more" buttons, and loads
 * the URL and title passed in the launching intent. onCreate sets up the WebView, attaches session
 * headers for matching hosts, and registers this class as the ProgressBarWebView listener that
 * receives page titles, fullscreen video and file-chooser requests. Page scripts call native code
 * through the inner bridge object registered as "jYunsiku". Results go back either as return
 * values or through onJavaScript, which posts a javascript: URL to the WebView. onActivityResult
 * uses request code 6666 for QR scans and FILE_CHOOSER_RESULT_CODE for uploads; the fields each
 * flow reads must be set before its activity starts.
 */
package com.branolor.woxiao_teacher.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.MyImageTextButton;
import com.branolor.woxiao_teacher.view.WebView.FullscreenHolder;
import com.branolor.woxiao_teacher.view.WebView.ProgressBarWebView;
import com.branolor.woxiao_teacher.ypay.YPay;
import com.branolor.woxiao_teacher.ypay.base.WXPayInfo;
import com.branolor.woxiao_teacher.ypay.base.WXShare;
import com.branolor.woxiao_teacher.ypay.callback.IPayCallback;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPay;
import com.branolor.woxiao_teacher.ypay.wxpay.WXPayInfoImpli;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebAppActivity extends BaseActivity implements ProgressBarWebView.ProgressBarWebViewListener, View.OnClickListener {
    /**
     * The same id is passed to WXPay.getInstance, written as the appid of each pay request, and
     * used as the second argument to ToolUtils.getSign when yPayJsApi checks a signature.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private PopWindow popWindow;
    private MyImageTextButton btn_back;
    private Button btn_close;
    private FrameLayout videoFullView;
    private ImageButton btn_more;
    private TextView tv_title;
    private MyApp myApp;
    private Gson gson;
    private ProgressBarWebView webView;
    private String url = "";
    private String title = "";
    /**
     * Share payload for the popup's two share buttons. setupShareLink replaces it, or a "more"
     * click builds it from the title and current URL if it is null; clearCustomCache sets it back
     * to null.
     */
    private WXShare wxShare = null;
    /**
     * scanQRCode sets this and jsCallBack, and onActivityResult reads them when the scan returns
     * with code 6666.
     */
    private boolean qrCode_needResult = false;
    private String jsCallBack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        gson = new Gson();
        Intent intent = getIntent();
        // OPEN_URL is the page to load and TITLE is the first action-bar text until the page
        // reports its own title; ISZOME turns on pinch zoom.
        url = intent.getStringExtra("OPEN_URL");
        title = intent.getStringExtra("TITLE");
        boolean showZoomControls = intent.getBooleanExtra("ISZOME", false);
        // The popup must exist before btn_more is wired, because that button's click shows it.
        initPopWindowView();
        btn_more = (ImageButton) findViewById(R.id.id_action_bar_right_imgbtn_more);
        btn_more.setOnClickListener(this);
        btn_back = (MyImageTextButton) findViewById(R.id.id_action_bar_imagetextbutton_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes through WebView history first and shows the close button after each
                // step back, so the user can still leave at once. With no history, or after
                // onDestroy has nulled the view, it finishes with RESULT_OK.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        btn_close.setVisibility(View.VISIBLE);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        btn_close = (Button) findViewById(R.id.id_action_bar_btn_close);
        // Hidden until the first step back through history.
        btn_close.setVisibility(View.GONE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText(title);
        videoFullView = (FrameLayout) findViewById(R.id.video_fullView);
        webView = (ProgressBarWebView) findViewById(R.id.id_webapp_webview);
        webView.getSettings().setJavaScriptEnabled(true);//开启javascript支持
        if (showZoomControls) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom works, but the on-screen zoom buttons are not drawn.
            webView.getSettings().setDisplayZoomControls(false);

        }
        // Download links are not saved in place; they go to whichever app handles ACTION_VIEW for
        // that URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        // The version guards keep each setting to platform levels that have it; media may then
        // start playing without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 开启Application H5 Caches 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, so the application cache is capped at 8 MiB and kept
        // under the app's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Page scripts reach the bridge as window.jYunsiku. On API 17 and later, only its
        // @JavascriptInterface methods are visible to them.
        webView.addJavascriptInterface(new Yunsiku_Webapp(this), "jYunsiku");
        webView.setProgressBarWebViewListener(this);
        // The leading space keeps the marker apart from the existing user-agent text. For example,
        // version name 2.1 adds " yunsikuTH/2.1".
        webView.addUserAgentString(" yunsikuTH/" + ToolUtils.getAPPVersionName(WebAppActivity.this));
        // the session headers go only to the school's hosts (or hosts under them), not to any address naming one
        String host = "." + Uri.parse(url).getHost();
        if (host.endsWith(".school-portal.example") ||
                host.equals(".192.168.2.107") ||
                host.endsWith(".region-a.example") ||
                host.endsWith(".region-b.example") ) {
            // With no stored session key the page loads without extra headers, even on a matching
            // host.
            if(!TextUtils.isEmpty(MyApp.getInstance().getMySharedPreference().getSessionKey())){
                Map<String, String> extraHeaders = new HashMap<String, String>();
                try {
                    // The trimmed key is DES-encrypted before it is sent. If encryptDES throws,
                    // neither put runs, and the page still loads with an empty header map.
                    extraHeaders.put("sessionkey", DesUtils.encryptDES(MyApp.getInstance().getMySharedPreference().getSessionKey().trim()));
                    extraHeaders.put("usertype", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same map goes to setHttpHeaders and with this first load.
                webView.setHttpHeaders(extraHeaders);
                webView.loadUrl(url, extraHeaders);
            }else{
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_app;
    }

    /**
     * Builds the "more" popup: share to WeChat (two targets), reload, and open in an external
     * browser. Each button dismisses the popup before acting.
     */
    public void initPopWindowView() {
        View view = View.inflate(WebAppActivity.this, R.layout.view_webview_popwindow, null);
        popWindow = new PopWindow(WebAppActivity.this);
        popWindow.setStyle(PopWindow.PopWindowStyle.PopUp);
        popWindow.setView(view);
        ImageView btn_wx = (ImageView) view.findViewById(R.id.id_popview_btn_wx);
        btn_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                // The wx button passes 0 and the pyq button passes 1 to shareUrl, with the same
                // wxShare object.
                WXPay.getInstance(WebAppActivity.this, WX_APP_ID)
                        .shareUrl(0, wxShare);
            }
        });
        ImageView btn_pyq = (ImageView) view.findViewById(R.id.id_popview_btn_pyq);
        btn_pyq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                WXPay.getInstance(WebAppActivity.this, WX_APP_ID)
                        .shareUrl(1, wxShare);
            }
        });
        ImageView btn_rf = (ImageView) view.findViewById(R.id.id_popview_btn_rf);
        btn_rf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                webView.reload();
            }
        });
        ImageView btn_llq = (ImageView) view.findViewById(R.id.id_popview_btn_llq);
        btn_llq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Opens the URL the WebView shows now, which can differ from the starting url
                // after navigation.
                Uri uri = Uri.parse(webView.getUrl());
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns a data URI: PNG bytes, Base64 with DEFAULT flags (line breaks included), after the
     * "data:image/PNG;base64," prefix. If the stream throws, the result is just the prefix.
     */
    public String bitmap2Base64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String imageString = "";
        try {
            baos.flush();
            baos.close();
            byte[] bytes = baos.toByteArray();
            imageString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // The input bitmap is recycled here, so callers must not draw or reuse it afterwards.
        bitmap.recycle();
        String prefix = "data:image/PNG;base64,";
        return prefix + imageString;
    }

    /**
     * Reads "<icon dir>/icon_<userType>_<userID>.jpg". For example, userType 1 and userID 42 give
     * icon_1_42.jpg. If no such file exists, the no_body_icon resource is returned instead.
     */
    public Bitmap getUserIcon(int userID, int userType) {
        Bitmap bitMap = null;
        File file = new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_" + userType + "_" + userID
                + ".jpg");
        if (file.exists()) {
            LogUtil.e("FILEPATH", file.getAbsolutePath());
            bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            bitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.no_body_icon);
        }
        return bitMap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes fullscreen video, then steps back through history and shows the
            // close button. Both of these consume the key.
            if (webView.canGoBack() || webView.getMyWebChromeClient().inCustomView()) {
                if (webView.getMyWebChromeClient().inCustomView()) {
                    hideCustomView();
                    return true;
                } else if (webView.canGoBack()) {
                    webView.goBack();
                    btn_close.setVisibility(View.VISIBLE);
                    return true;
                }else{
                    webView.loadUrl("about:blank");
                    finish();
                }
            }
        }
        // When back has nothing left to undo, RESULT_OK is set before super handles the key and
        // finishes the activity.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page when the activity pauses; onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: detach the view from its parent, blank and stop the page, drop the
        // clients, then destroy it. Nulling the field turns the back button's null check into a
        // plain finish.
        videoFullView.removeAllViews();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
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

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers affects the JavaScript timers of every WebView in the process, not only
        // this one.
        webView.resumeTimers();
        // Forces portrait unless landscape is already requested, which keeps fullscreen video in
        // landscape across a resume.
        if ( this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRequestWebTitle(String title) {
        // The page's title replaces the TITLE extra shown at start.
        tv_title.setText(title);
    }

    @Override
    public void clearCustomCache() {
        // Dropping the payload makes the next "more" click rebuild it from the new page's title
        // and URL.
        wxShare = null;
    }

    @Override
    public void fullViewAddView(View view) {
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // A new FullscreenHolder replaces the layout's video_fullView reference and is laid over
        // the whole decor view. Later show, hide and onDestroy calls act on this holder.
        videoFullView = new FullscreenHolder(this);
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
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pending upload callbacks: the single-Uri form and the Uri[] form. Only the one set by the
     * latest request is answered, and it is cleared once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private String mCameraFilePath = "";

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // The callback must be stored before the chooser starts, because onActivityResult answers
        // it.
        uploadMessage = valueCallback;
        openFileChooserIntent();
    }

    @Override
    public void openFilesChooser(ValueCallback<Uri[]> valueCallbacks) {
        uploadMessageAboveL = valueCallbacks;
        openFileChooserIntent();
    }

    /**
     * The chooser's main choice is an image pick via GET_CONTENT; the camera capture is offered as
     * an extra option.
     */
    private void openFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Each chooser launch picks a new target, DCIM/browser-photos/<currentTimeMillis>.jpg.
        // That file exists only if the camera wrote it, and the result handlers check for this.
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }


    /**
     * Closes fullscreen video and returns the screen to portrait.
     */
    public void hideCustomView() {
        webView.getMyWebChromeClient().onHideCustomView();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_right_imgbtn_more:
                // Built lazily from the visible title and current URL, with an empty description
                // and no thumbnail. It is kept until clearCustomCache runs or the page calls
                // setupShareLink.
                if (wxShare == null) {
                    wxShare = new WXShare();
                    wxShare.setTitle(tv_title.getText().toString().trim());
                    wxShare.setPageUrl(webView.getUrl());
                    wxShare.setDesc("");
                    wxShare.setThumb(null);
                }
                popWindow.show();
                break;
        }
    }

    /**
     * Bridge methods run on a WebView background thread, and WebView calls belong on the UI
     * thread. So the javascript: URL is posted to the view instead of loaded directly.
     */
    public void onJavaScript(final String js) {
        webView.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public void onWxPay(String payInfo, final String queryUrl) {
        // Gson maps the payInfo JSON onto WXPayInfo, and the fields are copied one by one into the
        // request. The appid comes from WX_APP_ID, not from the JSON.
        WXPayInfo info = gson.fromJson(payInfo, WXPayInfo.class);
        WXPay pay = WXPay.getInstance(this, WX_APP_ID);
        WXPayInfoImpli imp = new WXPayInfoImpli();
        imp.setTimestamp(info.getTimestamp());
        imp.setSign(info.getSign());
        imp.setPrepayId(info.getPrepayid());
        imp.setPartnerid(info.getPartnerid());
        imp.setAppid(WX_APP_ID);
        imp.setNonceStr(info.getNoncestr());
        imp.setPackageValue(info.getPackageValue());
        // Success, failure and cancel each show a toast and then load queryUrl on the UI thread.
        // The page learns the outcome only through what that URL returns.
        YPay.pay(pay, this, imp, new IPayCallback() {
            @Override
            public void success() {
                DialogUitls.showToast(WebAppActivity.this, "支付成功");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(queryUrl);
                    }
                });
            }
            @Override
            public void failed() {
                DialogUitls.showToast(WebAppActivity.this, "支付失败");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(queryUrl);
                    }
                });
            }
            @Override
            public void cancel() {
                DialogUitls.showToast(WebAppActivity.this, "支付取消");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(queryUrl);
                    }
                });
            }
        });
    }

    /**
     * Methods exposed to page scripts. mContext is always this activity, so the casts to Activity
     * hold.
     */
    private final class Yunsiku_Webapp {
        private Context mContext;

        public Yunsiku_Webapp(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void closeWindow() {
            Activity a = (Activity) mContext;
            a.finish();
        }

        @JavascriptInterface
        public String getContactIconDataAndUserTypeSize(int userId,int userType, float size){
            Bitmap bmp = getUserIcon(userId,userType);
            bmp = ToolUtils.zoomBitmap(bmp, ToolUtils.dip2px(mContext, size), ToolUtils.dip2px(mContext, size));
            return bitmap2Base64String(bmp);
        }

        @JavascriptInterface
        public void getContactIconDataAndUserTypeSize(int userId,int userType, float size,String contextId,String callBackFun){
            Bitmap bmp = getUserIcon(userId,userType);
            bmp = ToolUtils.zoomBitmap(bmp, ToolUtils.dip2px(mContext, size), ToolUtils.dip2px(mContext, size));
            onJavaScript("javascript:"+callBackFun+"({contextid:"+JSONObject.quote(contextId)+",data:'"+bitmap2Base64String(bmp)+"'});");
        }

        @JavascriptInterface
        public void showContactDetailAndUserType(int userId,int userType) {
            Intent intent;
            if (userType == 0) {//家长
                intent = new Intent(WebAppActivity.this, FamilyDetail_Activity.class);
                intent.putExtra("Entity", WoXiaoDbHelper.getInstance(mContext)
                        .getContacts_Family(myApp.getMySharedPreference().getUserID(), userId));
            } else {//老师
                intent = new Intent(WebAppActivity.this, TeacherDetail_Activity.class);
                intent.putExtra("Entity", WoXiaoDbHelper.getInstance(mContext)
                        .getContacts_Teacher(myApp.getMySharedPreference().getUserID(), userId));
            }
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void setupShareLink(String title, String desc, String pageUrl, String imgUrl) {
            LogUtil.e("setupShareLink",title+" "+desc);
            wxShare = new WXShare();
            wxShare.setTitle(title);
            wxShare.setDesc(desc);
            wxShare.setPageUrl(pageUrl);
            // An empty imgUrl, or a failed download, leaves the share without a thumbnail.
            if(!"".equals(imgUrl)) {
                try {
                    Bitmap bmp = Picasso.with(WebAppActivity.this)
                                   .load(imgUrl).get();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    wxShare.setThumb(baos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void scanQRCode(String tip, String[] codes, boolean needResult, String callBack){
            // The scan result arrives later in onActivityResult with code 6666, so the mode and
            // callback name are kept in fields.
            qrCode_needResult = needResult;
            jsCallBack = callBack;
            Intent intent = new Intent(WebAppActivity.this, SacnQRCodeActivity.class);
            startActivityForResult(intent, 6666);
        }

        /**
         *
         * @param sign 签名
         */
        @JavascriptInterface
        public void yPayJsApi(String payChannel,String payInfo,String queryUrl,String sign){
            // An empty value in any of the four arguments shows a toast and closes the activity,
            // as does a signature mismatch below.
            if("".equals(payChannel)||"".equals(payInfo)||"".equals(queryUrl)||"".equals(sign)){
                DialogUitls.showToast(WebAppActivity.this, "非法请求");
                finish();
                return;
            }
            // The expected signature is computed from payInfo and WX_APP_ID and must equal the
            // sign the page sent.
            String verification = ToolUtils.getSign(payInfo, WX_APP_ID);
            if(!verification.equals(sign)){
                DialogUitls.showToast(WebAppActivity.this, "非法请求");
                finish();
                return;
            }
            // Only the "WXPay" channel starts a payment here.
            if("WXPay".equals(payChannel)){

                WebAppActivity.this.onWxPay(payInfo,queryUrl);
            }else if("AliPay".equals(payChannel)){

            }
        }

        @JavascriptInterface
        public void imagePreview(String currImgUrl, String[] imgUrls) {
            List<String> imgUris = new ArrayList<String>();
            Collections.addAll(imgUris,imgUrls);
            // indexOf gives -1 when currImgUrl is not in the list; that value is passed on as the
            // start index.
            int index = imgUris.indexOf(currImgUrl);
            Intent intent = new Intent(mContext, ViewPegerZomeImageActivity.class);
            // ArrayList is Serializable, so the list fits in the extra as it is.
            intent.putExtra("IMAGES_URI", (Serializable) imgUris);
            intent.putExtra("IMAGE_INDEX", index);
            mContext.startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 6666){//二维码
            // With RESULT_OK, the scanner is expected to return an intent carrying CODE_RESULT.
            String codeResult = data.getStringExtra("CODE_RESULT");
            if(qrCode_needResult){
                // the scanned text is passed as a quoted JS string literal
                onJavaScript("javascript:" + jsCallBack + "(" + JSONObject.quote(codeResult) + ");");
            }else{
                // In direct mode, URL-like text loads in this WebView; any other text is shown by
                // ActivityQRCodeValue.
                if(ToolUtils.isUrlString(codeResult)) {
                    webView.loadUrl(codeResult);
                }else{
                    Intent intent = new Intent(WebAppActivity.this, ActivityQRCodeValue.class);
                    intent.putExtra("RESULT", codeResult);
                    startActivity(intent);
                }
            }
        }else if( requestCode == FILE_CHOOSER_RESULT_CODE){//打开文件选择 (取消时也要回给网页 null)
            // Nothing is pending, so there is no callback to answer.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // On cancel, or when no intent comes back, result is null, which still tells the page
            // the chooser is done.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The Uri[] callback takes priority, and its handler builds its own results.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // A photo the camera saved wins over any picked file. The media scan broadcast
                // makes the new photo visible to gallery apps.
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
                uploadMessage.onReceiveValue(result);
                // Each callback is answered once and then cleared, so a later chooser request
                // starts clean.
                uploadMessage = null;
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Precedence when resultCode is RESULT_OK: the camera file, then clipData items, then
        // dataString, each replacing the one before. For example, a saved photo plus a returned
        // dataString yields only the dataString Uri. Any other result code leaves results null.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                results = new Uri[]{Uri.fromFile(cameraFile)};
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(cameraFile)));
            }
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // With clipData present, its items are copied in order, one Uri each, for
                    // multi-select.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Called even with null, so the page's file input is released; then cleared so it is never
        // answered twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
