/*
 * Stand-in for the Tencent COS v4 SDK's client. No COS service can be reached here: an upload
 * hands the file, with its signature, to the replacement live server (the region's address in
 * COSEndPoint), in pieces whose progress is reported, and answers the address the server gives the
 * stored file. Listeners are called on the upload thread, as the SDK does.
 */
package com.tencent.cos;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * putObjectAsyn starts a new thread for each upload, and upload streams the file in 64 KiB pieces,
 * reporting the bytes sent so far after each piece. It then reads the code and message from the
 * server's JSON answer, and on code 0 it also reads the three addresses. Any IOException or
 * RuntimeException, including one from a missing JSON field, becomes code -1 with the exception's
 * message and goes to onFailed. A null listener gets nothing, and onCancel is never called.
 */
public class COSClient {
    private static final int PIECE = 64 * 1024;
    private final String mAppId;
    private final COSConfig mConfig;
    private final OkHttpClient mHttpClient = new OkHttpClient();

    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        mAppId = appId;
        mConfig = config;
    }

    public void putObjectAsyn(final PutObjectRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener listener = request.getListener();
                PutObjectResult result = new PutObjectResult();
                try {
                    upload(request, result);
                } catch (IOException | RuntimeException e) {
                    result.code = -1;
                    result.msg = String.valueOf(e.getMessage());
                }
                if (listener == null) {
                    return;
                }
                if (result.code == 0) {
                    listener.onSuccess(request, result);
                } else {
                    listener.onFailed(request, result);
                }
            }
        }, "cos-upload").start();
    }

    private void upload(final PutObjectRequest request, PutObjectResult result) throws IOException {
        final File file = new File(request.getSrcPath());
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] piece = new byte[PIECE];
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(piece)) > 0; ) {
                        sink.write(piece, 0, n);
                        sent += n;
                        if (request.getListener() != null) {
                            request.getListener().onProgress(request, sent, file.length());
                        }
                    }
                }
            }
        };
        String url = mConfig.getEndPoint().getUrl() + "/" + mAppId + "/" + request.getBucket() + "/" + request.getCosPath()
                + "?insertOnly=" + request.getInsertOnly();
        Request httpRequest = new Request.Builder().url(url).header("Authorization", String.valueOf(request.getSign())).post(body).build();
        try (Response response = mHttpClient.newCall(httpRequest).execute()) {
            JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
            result.code = answer.get("code").getAsInt();
            result.msg = answer.get("message").getAsString();
            if (result.code == 0) {
                JsonObject data = answer.getAsJsonObject("data");
                result.source_url = data.get("source_url").getAsString();
                result.resource_path = data.get("resource_path").getAsString();
                result.url = data.get("url").getAsString();
            }
        }
    }
}
