/*
 * Lazily created singleton fronting two caches, the HTML page cache and the binary resource cache.
 * Lookups with an empty URL return null without touching either cache, and empty or missing data
 * is not saved.
 */
package com.sohu.kuaizhan.web_core.cache;

import android.text.TextUtils;

public class CacheManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static CacheManager sInstance;
    private InternalCache mInternalCache;
    private HtmlCache mHtmlCache;

    private CacheManager() {
        // These checks always pass on a new instance, so both caches are created here once.
        if (mInternalCache == null) {
            mInternalCache = new InternalCache();
        }
        if (mHtmlCache == null) {
            mHtmlCache = new HtmlCache();
        }
    }

    public static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    public CacheEntry findHtmlCache(String url) {
        return TextUtils.isEmpty(url) ? null : mHtmlCache.findCache(url);
    }

    public boolean saveHtmlCache(String url, String html) {
        return mHtmlCache.saveHtmlCache(url, html);
    }

    public boolean removeHtmlCache(String url) {
        return mHtmlCache.removeCache(url);
    }

    public CacheEntry findCache(String url) {
        return TextUtils.isEmpty(url) ? null : mInternalCache.findCache(url);
    }

    public void saveCache(String key, KResponse response, byte[] data) {
        if (!TextUtils.isEmpty(key) && data != null && data.length != 0) {
            mInternalCache.putCache(key, response, data);
        }
    }

    public boolean updateCache(String key, KResponse response) {
        if (TextUtils.isEmpty(key) || response == null) {
            return false;
        }
        return mInternalCache.updateCache(key, response);
    }

    public void removeCache(String url) {
        mInternalCache.removeCache(url);
    }

    /**
     * Each cache is wiped and then replaced, because the resource cache's DiskLruCache is closed
     * by delete and cannot be reused.
     */
    public void clearCache() {
        mInternalCache.clear();
        mInternalCache = new InternalCache();
        mHtmlCache.clear();
        mHtmlCache = new HtmlCache();
    }

}
