// Stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), written for this project.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests through one shared OkHttpClient (asynchronously) and hands the answers to the
 * callbacks on the main thread.
 */
public class HttpRequest {

    /**
     * A plain client with OkHttp's default settings; this stub applies no OkHttpFinal
     * configuration (common headers, common parameters, timeouts), unlike okhttpfinal, whose
     * requests go through the client built from that configuration.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** GET; the form parts go into the query string. */
    public static void get(String url, RequestParams params, BaseHttpRequestCallback<String> callback) {
        send("GET", url, params, callback);
    }

    /** POST; a JSON body if applicationJson was set, multipart if files were added, else a form body. */
    public static void post(String url, RequestParams params, BaseHttpRequestCallback<String> callback) {
        send("POST", url, params, callback);
    }

    private static void send(String method, String url, RequestParams params,
                             final BaseHttpRequestCallback<String> callback) {
        onMain(callback::onStart);
        Request request;
        try {
            request = build(method, url, params);
        } catch (RuntimeException e) {
            onMain(() -> {
                callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, e.getMessage());
                callback.onFinish();
            });
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toMain(() -> {
                    callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, e.getMessage());
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final boolean ok = response.isSuccessful();
                final String message = response.message();
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                }
                toMain(() -> {
                    if (ok) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code, errorMessage(body, message));
                    }
                    callback.onFinish();
                });
            }
        });
    }

    private static Request build(String method, String url, RequestParams params) {
        Request.Builder builder = new Request.Builder();
        if (params == null) {
            params = new RequestParams(null);
        }
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (params.httpCycleContext != null) {
            builder.tag(params.httpCycleContext.getHttpTaskKey());
        }
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (String[] p : params.params) {
                urlBuilder.addQueryParameter(p[0], p[1]);
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (params.json != null) {
            body = RequestBody.create(JSON_TYPE, params.json.toJSONString());
        } else if (!params.files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params.params) {
                multipart.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : params.files) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart((String) f[0], file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params.params) {
                form.add(p[0], p[1]);
            }
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }

    /** The reply's JSON "msg" if it has one, else the body (or the status text if the body is empty). */
    private static String errorMessage(String body, String statusMessage) {
        try {
            Object parsed = JSON.parse(body);
            if (parsed instanceof JSONObject && ((JSONObject) parsed).getString("msg") != null) {
                return ((JSONObject) parsed).getString("msg");
            }
        } catch (RuntimeException ignored) {
            // not JSON: the body itself is the message
        }
        return body.isEmpty() ? statusMessage : body;
    }

    /** Downloads url into target (its folders are made), reporting progress 0..100. */
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        onMain(callback::onStart);
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            onMain(callback::onFailure);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toMain(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        toMain(callback::onFailure);
                        return;
                    }
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = 0;
                    long startTime = System.currentTimeMillis();
                    postProgress(callback, 0, 0, startTime);
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                postProgress(callback, progress, done, startTime);
                            }
                        }
                    }
                    if (lastProgress != 100) {
                        postProgress(callback, 100, done, startTime);
                    }
                    toMain(callback::onDone);
                } catch (IOException e) {
                    toMain(callback::onFailure);
                }
            }
        });
    }

    private static void postProgress(FileDownloadCallback callback, int progress, long done, long startTime) {
        long millis = Math.max(1, System.currentTimeMillis() - startTime);
        long speed = done * 1000 / millis;
        toMain(() -> callback.onProgress(progress, speed));
    }

    private static void toMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            toMain(r);
        }
    }
}
