/*
 * Decides which web URLs may be cached, using three sets: safe hosts loaded from a whitelist
 * asset, exact HTML URLs recorded through addHtml and persisted as JSON in shared preferences, and
 * rejected hosts added by rejectHost. The singleton constructor loads the first two sets on a
 * background thread, so queries made right after getInstance may see them still empty. addHtml
 * records a new URL, prefetches it through Warden's page client into CacheManager, and schedules a
 * save. canCache, isHtmlResource and isRejectUrl then read these sets.
 */
package com.sohu.kuaizhan.web_core.proxy;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.cache.CacheStrategy;
import com.tencent.smtt.sdk.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

/**
 * 代理Web资源
 */

public class ResourceProxy {

    /**
     * Sent as the prefetch User-Agent, followed by a space and Warden.getUserAgent().
     */
    private static final String FAKE_UA = "Mozilla/5.0 (Linux; Android 4.4.2; GT-I9502 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile MQQBrowser/6.8 TBS/036884 Safari/537.36";
    private static final String HTML_URL_KEY = "html_json";//缓存当前已经访问过的HTML地址
    //安全Host
    private Set<String> mSafeHostSet = Collections.synchronizedSet(new HashSet<>());
    //不安全Host
    private Set<String> mRejectHostSet = new HashSet<>();
    //HTML URL列表
    private Set<String> mHtmlSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * Asset path of the whitelist JSON that is parsed into Host.
     */
    private static final String WHITE_HOST_NAME = "proxy/whitelist.json";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ResourceProxy sInstance;

    private ResourceProxy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonString = SharedPreferencesUtils.getString(AppContext.getInstance(), HTML_URL_KEY);
                if (!TextUtils.isEmpty(jsonString)) {
                    ResourceUrl resourceUrl = GsonHelper.getInstance().fromJson(jsonString, ResourceUrl.class);
                    LogUtils.e("read\n" + resourceUrl.urlList.toString());
                    mHtmlSet.addAll(resourceUrl.urlList);
                }
                // If the asset cannot be read, readWhiteHost returns null.
                String whiteHostJson = readWhiteHost();
                Host host = GsonHelper.getInstance().fromJson(whiteHostJson, Host.class);
                mSafeHostSet.addAll(host.hostList);
            }
        }).start();
    }

    public static ResourceProxy getInstance() {
        if (sInstance == null) {
            synchronized (ResourceProxy.class) {
                if (sInstance == null) {
                    sInstance = new ResourceProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only forces construction so the background loading starts early.
     */
    public static void init() {
        getInstance();
    }

    public static boolean isCacheable(Response response, Request request) {
        return CacheStrategy.isCacheable(response, request);
    }


    /**
     * Returns the asset text, or null if it cannot be opened or read; exceptions are printed, not
     * thrown.
     */
    private String readWhiteHost() {
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = AppContext.getInstance().getResources().getAssets().open(WHITE_HOST_NAME);
            try {
                result = IOUtils.toString(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * True when the URL's host is whitelisted or the exact URL was recorded; a recorded URL that
     * differs only in its query string does not match.
     */
    public boolean canCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return (mSafeHostSet.contains(host) || mHtmlSet.contains(url));
        }
        return false;
    }

    /**
     * A null or empty URL counts as rejected; otherwise only the host is checked.
     */
    public boolean isRejectUrl(String url) {
        return TextUtils.isEmpty(url)
                || mRejectHostSet.contains(Uri.parse(url).getHost());
    }


    //当前主站已经访问过的HTML也需要记录到集合中
    public void addHtml(final String url) {
        if (TextUtils.isEmpty(url))
            return;
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        // Safe hosts are already cacheable by host, and known URLs are already recorded, so only
        // URLs that are newly added get prefetched and saved.
        if (mRejectHostSet.contains(host)
                || mSafeHostSet.contains(host)
                || mHtmlSet.contains(url)) {
            return;
        }
        mHtmlSet.add(url);
        prefetch(url);
        saveHtmlSet();
    }

    /**
     * Runs asynchronously on the page client. The WebView cookie for the URL is attached when
     * present, and any exception while reading it is caught, so the prefetch goes ahead without a
     * cookie.
     */
    private void prefetch(final String url) {
        Request.Builder builder = new Request.Builder()
                .get()
                .url(url)
                .addHeader("User-Agent", FAKE_UA+" "+Warden.getUserAgent());
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if(!TextUtils.isEmpty(cookie)) {
                builder.addHeader("Cookie", cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request request = builder.build();
        Warden.getPageClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only successful responses that have a body are cached, stored as a string keyed
                // by the URL.
                if(response.isSuccessful() && HttpHeaders.hasBody(response)) {
                    CacheManager.getInstance().saveHtmlCache(url, response.body().string());
                }
                response.close();
            }
        });
    }


    //safe host如果出现问题 将其归入reject
    public void rejectHost(String host) {
        if (mSafeHostSet.contains(host)) {
            mSafeHostSet.remove(host);
        }
        if (!mRejectHostSet.contains(host)) {
            mRejectHostSet.add(host);
        }
    }


    /**
     * Each call starts its own thread that waits 3 seconds and then writes a snapshot of the whole
     * set, so several quick adds produce several full writes.
     */
    private void saveHtmlSet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                    List<String> urlList = new ArrayList<>();
                    urlList.addAll(mHtmlSet);
                    ResourceUrl resourceUrl = new ResourceUrl(urlList);
                    String htmlJson = GsonHelper.getInstance().toJson(resourceUrl);
                    SharedPreferencesUtils.putString(AppContext.getInstance(), HTML_URL_KEY, htmlJson);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * MimeTypeMap takes the extension from the URL path, so ".html" and ".htm" pages match even
     * when there is a query; other recorded URLs match only by exact string.
     */
    public boolean isHtmlResource(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
            return TextUtils.equals(extension, "html")
                    || TextUtils.equals(extension, "htm")
                    || mHtmlSet.contains(requestUrl);
        }
        return false;
    }
}
