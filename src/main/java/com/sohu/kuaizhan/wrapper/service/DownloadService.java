/*
 * Downloads the URL in the intent's data into the app's external Downloads folder, then sends a
 * VIEW intent so the system opens the saved file. IntentService runs each request on its worker
 * thread, one at a time, so the blocking OkHttp call and the stream copy can run here. A missing
 * URI, a non-2xx response or an IO error ends the work without opening anything.
 */
package com.sohu.kuaizhan.wrapper.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载服务：下载intent data中的地址(新版本安装包或网页中的下载)，完成后交给系统打开
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        // The last path segment becomes the file name, so a URL ending in /app-1.apk saves as
        // app-1.apk. An existing file with that name is overwritten.
        String name = uri.getLastPathSegment() == null ? "download" : uri.getLastPathSegment();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        Request request = new Request.Builder().url(uri.toString()).get().build();
        // Names ending in .apk keep the package-archive type. Other names take the server's
        // type/subtype without parameters, and fall back to the archive type when the response has
        // no Content-Type.
        String type = APK_TYPE;
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            if (!name.endsWith(".apk") && response.body().contentType() != null) {
                type = response.body().contentType().type() + "/" + response.body().contentType().subtype();
            }
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
            return;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(Uri.fromFile(file), type);
        // Needed because a Service has no activity task to start the viewer in.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(open);
    }
}
