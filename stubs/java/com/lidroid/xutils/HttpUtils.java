/* Stand-in for xUtils 2's HttpUtils: real HTTP through HttpURLConnection, callbacks on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Requests run on a small thread pool; every callback is posted to the main thread. No response cache is kept. */
public class HttpUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configHttpCacheSize(int size) {
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         RequestCallBack<T> callBack) {
        // No onStart callback is posted before the request, unlike xUtils, which calls onStart
        // first.
        POOL.execute(() -> {
            try {
                HttpURLConnection conn = open(url, method);
                // Params are sent only with POST and are dropped for other methods, whereas xUtils
                // also adds query-string params to GET URLs.
                if (method == HttpRequest.HttpMethod.POST) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write((params == null ? "" : params.toFormBody()).getBytes("UTF-8"));
                    }
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = replyBody(conn)) {
                    copy(in, body, -1, null);
                }
                ResponseInfo<T> info = new ResponseInfo<>((T) body.toString("UTF-8"));
                post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                fail(callBack, e);
            }
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        POOL.execute(() -> {
            try {
                HttpURLConnection conn = open(url, HttpRequest.HttpMethod.GET);
                File file = new File(target);
                try (InputStream in = replyBody(conn); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, conn.getContentLengthLong(), callBack);
                }
                post(() -> callBack.onSuccess(new ResponseInfo<>(file)));
            } catch (Exception e) {
                fail(callBack, e);
            }
        });
    }

    private static HttpURLConnection open(String url, HttpRequest.HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    /** The reply's body stream, or an IOException naming the status when it is not 2xx. */
    private static InputStream replyBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
        return conn.getInputStream();
    }

    /** Copies in to out; with a callback, reports progress whenever the whole percent changes. */
    private static void copy(InputStream in, OutputStream out, long total, RequestCallBack<?> callBack)
            throws IOException {
        byte[] buf = new byte[16384];
        long current = 0;
        long lastPercent = -1;
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            current += n;
            long percent = total > 0 ? current * 100 / total : current;
            if (callBack != null && percent != lastPercent) {
                lastPercent = percent;
                long done = current;
                post(() -> callBack.onLoading(total, done, false));
            }
        }
    }

    private static void fail(RequestCallBack<?> callBack, Exception e) {
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        HttpException error = new HttpException(msg, e);
        post(() -> callBack.onFailure(error, msg));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
