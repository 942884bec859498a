/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served): start()
 * sends each queued file, one after another on a worker thread, as the body of an HTTP
 *     PUT <endpoint>/<bucket>/<object>
 * with the headers x-oss-security-token (the STS token given to init) and x-oss-meta-userdata
 * (the VodInfo user data, URL-encoded UTF-8). When the system property "woxiao.web"
 * (http://host:port) is set, the request goes to that scheme, host and port instead, keeping the
 * path (through OkHttpClientManager.target). Progress, success and failure of that transfer are
 * reported to the VODUploadCallback on the main thread. Files stay in listFiles() until deleteFile.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.BufferedSink;

public class VODUploadClientImpl implements VODUploadClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final List<UploadFileInfo> files = new CopyOnWriteArrayList<UploadFileInfo>();
    private String securityToken;
    private VODUploadCallback callback;
    private volatile String status = "INIT";

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
                     VODUploadCallback callback) {
        this.securityToken = securityToken;
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, endpoint, bucket, object, vodInfo));
    }

    @Override
    public void deleteFile(String filePath) {
        for (UploadFileInfo info : files) {
            if (info.getFilePath().equals(filePath)) {
                files.remove(info);
            }
        }
    }

    @Override
    public List<UploadFileInfo> listFiles() {
        return files;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public synchronized void start() {
        if ("STARTED".equals(status)) {
            return;
        }
        status = "STARTED";
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (UploadFileInfo info : files) {
                    if (info.getStatus() == UploadFileInfo.STATUS_INIT) {
                        upload(info);
                    }
                }
                status = "STOPPED";
            }
        }).start();
    }

    private void upload(final UploadFileInfo info) {
        info.setStatus(UploadFileInfo.STATUS_UPLOADING);
        try {
            final File file = new File(info.getFilePath());
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("video/mp4");
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long total = file.length();
                    long uploaded = 0;
                    long lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    InputStream in = new FileInputStream(file);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            sink.write(buffer, 0, n);
                            uploaded += n;
                            long percent = total > 0 ? uploaded * 100 / total : 100;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                progress(info, uploaded, total);
                            }
                        }
                    } finally {
                        in.close();
                    }
                }
            };
            Request.Builder builder = new Request.Builder()
                    .url(OkHttpClientManager.target(info.getEndpoint() + "/" + info.getBucket() + "/" + info.getObject()))
                    .put(body);
            if (securityToken != null) {
                builder.header("x-oss-security-token", securityToken);
            }
            if (info.getVodInfo() != null && info.getVodInfo().getUserData() != null) {
                builder.header("x-oss-meta-userdata", URLEncoder.encode(info.getVodInfo().getUserData(), "UTF-8"));
            }
            Response response = client.newCall(builder.build()).execute();
            final int code = response.code();
            final String message = response.body().string();
            if (response.isSuccessful()) {
                info.setStatus(UploadFileInfo.STATUS_SUCCESS);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadSucceed(info);
                    }
                });
            } else {
                failed(info, String.valueOf(code), message);
            }
        } catch (IOException e) {
            failed(info, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }

    private void progress(final UploadFileInfo info, final long uploaded, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadProgress(info, uploaded, total);
            }
        });
    }

    private void failed(final UploadFileInfo info, final String code, final String message) {
        info.setStatus(UploadFileInfo.STATUS_FAILURE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFailed(info, code, message);
            }
        });
    }
}
