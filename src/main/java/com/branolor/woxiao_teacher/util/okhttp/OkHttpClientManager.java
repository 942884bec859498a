/*
 * Wraps one OkHttp 2 client in a lazily created singleton. The static GET and form-POST methods,
 * and the download and upload delegates owned by that singleton, each build a Request through
 * target() and enqueue it on OkHttp's worker threads. Each result ends in sendSuccess or
 * sendFailed, which post to a Handler on the main looper. A null callback drops the result. The
 * delegates are inner classes, so they share the singleton's client and Handler.
 */
package com.branolor.woxiao_teacher.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求 over OkHttp 2. Every call is asynchronous; the body reaches the callback as the raw
 * String ("" when empty), on the main thread. A non-2xx answer or an I/O failure goes to
 * onError.
 * <p>
 * When the system property "woxiao.web" (http://host:port) is set, every request goes to that
 * scheme, host and port instead, keeping its path and query.
 */
public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    /**
     * Created on the first getInstance; the synchronized getter keeps two threads from making two
     * clients.
     */
    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final DownloadDelegate mDownloadDelegate = new DownloadDelegate();
    private final UploadDelegate mUploadDelegate = new UploadDelegate();

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // The connect timeout is 15 s and the read timeout is 30 s, and the read timeout is per
        // read. A long download continues as long as data keeps arriving.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        // Every callback is posted to this main-thread Handler, so onResponse and onError may
        // touch views.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /** 表单参数 */
    public static class Param {
        String key;
        String value;

        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** 回调, called on the main thread. */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    // ---------------------------------------------------------------- public API

    /** 异步 GET */
    public static void getAsyn(String url, ResultCallback<String> callback) {
        OkHttpClientManager manager = getInstance();
        Request request = new Request.Builder().url(target(url)).build();
        manager.deliverString(request, callback);
    }

    /** 异步 POST of a form; the query stays in the URL. */
    public static void postAsyn(String url, Param[] params, ResultCallback<String> callback) {
        OkHttpClientManager manager = getInstance();
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Param p : params) {
                // Each Param becomes its own field in array order, and repeated keys are all sent.
                // A null value is sent as an empty string.
                form.add(p.key, p.value == null ? "" : p.value);
            }
        }
        // A null or empty params array still posts an empty form body.
        Request request = new Request.Builder().url(target(url)).post(form.build()).build();
        manager.deliverString(request, callback);
    }

    public static DownloadDelegate getDownloadDelegate() {
        // The delegate belongs to the singleton, so it uses the same client and Handler.
        return getInstance().mDownloadDelegate;
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    /** 下载 */
    public class DownloadDelegate {

        public void downloadAsyn(String url, String destDir, String destFileName, ResultCallback<String> callback) {
            downloadAsyn(url, destDir, destFileName, callback, null);
        }

        /**
         * GET the url into destDir/destFileName (replacing it) when the answer is 2xx; the
         * callback gets the file's path.
         */
        public void downloadAsyn(String url, final String destDir, final String destFileName,
                                 final ResultCallback<String> callback, Object tag) {
            Request.Builder builder = new Request.Builder().url(target(url));
            if (tag != null) {
                // The tag is stored on the Request, where OkHttp can use it to find or cancel the
                // call.
                builder.tag(tag);
            }
            final Request request = builder.build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    // Failures before any response, such as a connect error or timeout, reach
                    // onError with the original Request.
                    sendFailed(request, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        if (!response.isSuccessful()) {
                            // The body is closed before the throw so the connection is released.
                            // The error carries only the status code.
                            response.body().close();
                            throw new IOException("HTTP " + response.code());
                        }
                        File dir = new File(destDir);
                        // The mkdirs result is ignored; if the folder cannot be made, opening the
                        // file throws and goes to onError.
                        dir.mkdirs();
                        File file = new File(dir, destFileName);
                        in = response.body().byteStream();
                        // Not opened for append, so an existing file is overwritten from the
                        // start.
                        out = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int n;
                        // Copies 4 KB at a time until read returns -1 at end of stream.
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        out.flush();
                        // The callback gets the file's absolute path, not the response body.
                        sendSuccess(file.getAbsolutePath(), callback);
                    } catch (IOException e) {
                        sendFailed(request, e, callback);
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                }
            });
        }
    }

    /** 上传 */
    public class UploadDelegate {

        /** Multipart POST of one file, in the part fileKey under the file's own name. */
        public void postAsyn(String url, String fileKey, File file, ResultCallback<String> callback, Object tag)
                throws IOException {
            // Checked before anything is enqueued, so a missing file throws to the caller directly
            // instead of going to onError.
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            // The file is sent as application/octet-stream whatever its real type, and is read
            // from disk when the request is written.
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart(fileKey, file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            Request.Builder builder = new Request.Builder().url(target(url)).post(body);
            if (tag != null) {
                builder.tag(tag);
            }
            deliverString(builder.build(), callback);
        }
    }

    // ---------------------------------------------------------------- internals

    /** The url, sent to "woxiao.web" when that is set (the VOD upload stand-in uses it too). */
    public static String target(String url) {
        // The property is read on every call, so setting or clearing it changes the next request.
        String web = System.getProperty("woxiao.web");
        if (web == null || web.trim().length() == 0) {
            return url;
        }
        HttpUrl to = HttpUrl.parse(web.trim());
        HttpUrl from = HttpUrl.parse(url);
        // If either string does not parse as an absolute http or https URL, the url is returned
        // unchanged.
        if (to == null || from == null) {
            return url;
        }
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private void deliverString(final Request request, final ResultCallback<String> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The whole body is read before the status check. string() can be called only
                    // once and closes the body, for error answers too.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Non-2xx answers become an IOException naming the code and URL, so
                        // onError sees them the same way as network failures.
                        throw new IOException("HTTP " + response.code() + " " + request.urlString());
                    }
                    sendSuccess(body == null ? "" : body, callback);
                } catch (IOException e) {
                    sendFailed(request, e, callback);
                }
            }
        });
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread; with no callback the request still
                // completes and its result is dropped.
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }

    private void sendSuccess(final String result, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        // Used in finally blocks, where a close error would hide the real outcome; such errors are
        // dropped.
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
