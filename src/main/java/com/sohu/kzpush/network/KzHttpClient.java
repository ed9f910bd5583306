/*
 * Static async HTTP helpers for the push SDK that share one OkHttpClient. get, post and delete
 * build a request and hand it to send: post and delete use a form body, and get adds an optional
 * token header. send enqueues the request on OkHttp's threads, where the handler parses the body.
 * Success or failure is then posted to the main looper, so onSuccess and onFailure both run on the
 * main thread.
 */
package com.sohu.kzpush.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 推送SDK的异步HTTP请求。参数以表单提交，结果回调在主线程
 */
public class KzHttpClient {

    // 请求应用推送配置时携带应用的requestToken
    private static final String HEADER_REQUEST_TOKEN = "Request-Token";

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static <T> void get(String url, KzResponseHandler<T> handler, String requestToken) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (requestToken != null) {
            builder.header(HEADER_REQUEST_TOKEN, requestToken);
        }
        send(builder.build(), handler);
    }

    public static <T> void post(String url, Map<String, Object> params, KzResponseHandler<T> handler) {
        send(new Request.Builder().url(url).post(form(params)).build(), handler);
    }

    public static <T> void delete(String url, Map<String, Object> params, KzResponseHandler<T> handler) {
        send(new Request.Builder().url(url).delete(form(params)).build(), handler);
    }

    private static FormBody form(Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        // Each value becomes text through String.valueOf, so a null value is sent as the string
        // "null"; a null map throws.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return body.build();
    }

    private static <T> void send(Request request, final KzResponseHandler<T> handler) {
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so error responses carry their
                    // text, e.g. a 404 fails with "404 <body>".
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        fail(handler, response.code() + " " + body);
                        return;
                    }
                    // Parsing runs here on OkHttp's thread; a parse exception falls into the catch
                    // below and is reported as a failure.
                    final T result = handler.parse(body);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    fail(handler, String.valueOf(e));
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return for non-2xx codes.
                    response.close();
                }
            }
        });
    }

    private static void fail(final KzResponseHandler<?> handler, final String errorStr) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(errorStr);
            }
        });
    }
}
