/*
 * Holds the library's process-wide settings in static fields and runs its one-time setup.
 * initialize prepares the X5 web engine, then the app context, resource proxy, route table and
 * cache singleton. The other methods read or replace shared values such as the user agent, access
 * token, page HTTP client, download listener and request delay. No state is per instance, so every
 * caller sees the same values.
 */
package com.sohu.kuaizhan.web_core;

import android.content.Context;

import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.route.RouteManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;

import okhttp3.OkHttpClient;

public class Warden {

    public Warden() {
    }

    public static boolean DEBUG = true;

    /**
     * Public and mutable; the HTML cache mixes it into each file key, so pages saved under one
     * token are not found under another.
     */
    public static String mAccessToken = "";

    private static String mUserAgent;

    private static int mRequestDelayTime = 0;

    private static OkHttpClient mPageClient;

    private static DownloadListener mDownloadListener;

    public static void initialize(Context context) {
        QbSdk.allowThirdPartyAppDownload(true);
        TbsDownloader.needDownload(context, false);
        QbSdk.initX5Environment(context, QbSdk.WebviewInitType.GET_COREVERSION_AND_PRELOAD, null);

        // AppContext must be set before CacheManager.getInstance, because both caches build their
        // directories from AppContext.getInstance().
        AppContext.init(context);
        ResourceProxy.init();
        RouteManager.init();
        CacheManager.getInstance();
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public static OkHttpClient getPageClient() {
        // Built lazily with connection-failure retries turned off; setting null makes the next
        // call build a fresh default client.
        if (mPageClient == null) {
            mPageClient = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
        }
        return mPageClient;
    }

    public static void setPageClient(OkHttpClient pageClient) {
        mPageClient = pageClient;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void addHtml(String allowedSite) {
        ResourceProxy.getInstance().addHtml(allowedSite);
    }

    public static void rejectHost(String host) {
        ResourceProxy.getInstance().rejectHost(host);
    }


    public static DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public static void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public static int getRequestDelayTime() {
        return mRequestDelayTime;
    }

    public static void setRequestDelayTime(int requestDelayTime) {
        mRequestDelayTime = requestDelayTime;
    }
}
