/*
 * Builds the process-wide state once in onCreate and hands it out through getInstance. That state
 * is one preference store, two separate EventBus instances and the ids of the open chat. Picasso
 * is installed as the singleton with an OkHttp client whose interceptor passes each request URL
 * through OkHttpClientManager.target before sending it. Push binding and unbinding go straight to
 * CloudPushService and are logged. getInstance returns null until this class's onCreate has run.
 */
package com.branolor.woxiao_teacher;

import android.app.Application;

import com.alibaba.sdk.android.push.CloudPushService;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * 应用入口: the preferences, the two event buses (screens on the UI bus, CoreService on the
 * service bus), the chat that is open now, the push account binding and Picasso, whose downloads
 * go where OkHttpClientManager.target sends the app's own HTTP calls.
 */
public class MyApp extends Application {
    private static final String TAG = "MyApp";
    private static MyApp instance;

    private MySharedPreference mySharedPreference;
    private EventBus uiEventBus;
    private EventBus serviceEventBus;

    // The chat screen that is open (0/0 when none): a message for it only rings.
    private int current_Chat_TargetID = 0;
    private int current_Chat_TargetType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate, so getInstance returns this object from here
        // on.
        instance = this;
        mySharedPreference = new MySharedPreference(this);
        // The two buses are separate objects: a post reaches only subscribers registered on the
        // same bus, so CoreService, registered on serviceEventBus, hears nothing posted to
        // uiEventBus.
        uiEventBus = new EventBus();
        serviceEventBus = new EventBus();
        OkHttpClient picassoClient = new OkHttpClient();
        // Runs for every Picasso download. newBuilder copies the method, headers and body, and
        // only the URL is replaced.
        picassoClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(OkHttpClientManager.target(request.urlString())).build());
            }
        });
        // setSingletonInstance may be called only once and before Picasso's default singleton is
        // first created, which is why it happens here in Application.onCreate.
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttpDownloader(picassoClient)).build());
    }

    public static MyApp getInstance() {
        return instance;
    }

    public MySharedPreference getMySharedPreference() {
        return mySharedPreference;
    }

    public EventBus getUiEventBus() {
        return uiEventBus;
    }

    public EventBus getServiceEventBus() {
        return serviceEventBus;
    }

    public int getCurrent_Chat_TargetID() {
        return current_Chat_TargetID;
    }

    public void setCurrent_Chat_TargetID(int current_Chat_TargetID) {
        this.current_Chat_TargetID = current_Chat_TargetID;
    }

    public int getCurrent_Chat_TargetType() {
        return current_Chat_TargetType;
    }

    public void setCurrent_Chat_TargetType(int current_Chat_TargetType) {
        this.current_Chat_TargetType = current_Chat_TargetType;
    }

    /** 推送账号绑定到登录名 */
    public void bindAliyunPushAccount(String account) {
        CloudPushService.getInstance().bindAccount(account);
        LogUtil.d(TAG, "bind push account " + account);
    }

    /** 解除推送账号绑定 */
    public void unbindAliyunPushAccount() {
        CloudPushService.getInstance().unbindAccount();
        LogUtil.d(TAG, "unbind push account");
    }
}
