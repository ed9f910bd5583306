/*
 * Keeps fetched resources in a DiskLruCache under the app-private warden/resource directory, keyed
 * by a hash of the URL alone. Each entry holds three values: index 0 is the body length as text,
 * index 1 is the stored KResponse as JSON, and index 2 is the raw bytes. If the cache cannot be
 * opened it stays null, and every method then returns false or null without touching disk. Reads
 * copy the whole body into memory, so the returned entry does not hold the disk file open.
 */
package com.sohu.kuaizhan.web_core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

/**
 * the cache is load resource
 * the cache is binary data cache
 */

class InternalCache implements ICache {
    private static final String CACHE_HOME_DIR = "resource";
    public static final String TAG = InternalCache.class.getSimpleName();
    private DiskLruCache mDiskCache;
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes, after which DiskLruCache evicts the least recently
     * used entries.
     */
    private static final int CACHE_SIZE = 500 * 1024 * 1024;

    public InternalCache() {
        File dir = new File(AppContext.getInstance().
                getDir("warden", Context.MODE_PRIVATE).getAbsolutePath() + "/" + CACHE_HOME_DIR);
        try {
            // The value count of 3 matches the three indexes written in putCache and read in
            // getCache.
            mDiskCache = DiskLruCache.open(dir, 1, 3, CACHE_SIZE);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public boolean putCache(String url, KResponse response, byte[] data) {

        if (TextUtils.isEmpty(url) || mDiskCache == null) return false;
        String key = Utils.hash(url);
        // Any older entry is dropped first so the edit starts fresh.
        removeCache(url);
        DiskLruCache.Editor editor = null;
        boolean ret = false;
        OutputStream outputStream = null;
        try {
            editor = mDiskCache.edit(key);
            // edit returns null while another edit of the same key is open; the save is then
            // skipped and false is returned.
            if (editor != null) {
                editor.set(0, String.valueOf(data.length));
                String json = GsonHelper.getInstance().toJson(response);

                editor.set(1, json);

                outputStream = editor.newOutputStream(2);
                outputStream.write(data);
                outputStream.flush();
                editor.commit();
                // Clearing editor marks the commit as done, so the finally block does not abort
                // it.
                editor = null;
                ret = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            try {
                // After a failed write the key is removed, so no half-written entry stays behind.
                mDiskCache.remove(key);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public boolean updateCache(String key, KResponse kResponse) {
        if (TextUtils.isEmpty(key) || mDiskCache == null) return false;
        key = Utils.hash(key);
        DiskLruCache.Editor editor = null;
        boolean ret = false;
        try {
            editor = mDiskCache.edit(key);
            if (editor != null) {
                // Only value 1 is rewritten; for an existing entry the stored length and body are
                // kept.
                editor.set(1, GsonHelper.getInstance().toJson(kResponse));
                editor.commit();
                editor = null;
                ret = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            try {
                mDiskCache.remove(key);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // An uncommitted editor is aborted so the key is not left locked for later edits.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    public CacheEntry getCache(String key) {
        if (TextUtils.isEmpty(key) || mDiskCache == null) return null;
        InputStream inputStream = null;
        CacheEntry entry = null;
        try {
            // The raw URL is hashed here, matching the key used by putCache.
            DiskLruCache.Snapshot snapshot = mDiskCache.get(Utils.hash(key));
            if (snapshot != null) {
                String contentLengthStr = snapshot.getString(0);
                long length = 0;
                // A missing or empty length value leaves length at 0; an unparsable one throws,
                // and the method returns null.
                if (!TextUtils.isEmpty(contentLengthStr)) {
                    length = Long.parseLong(contentLengthStr);
                }
                String json = snapshot.getString(1);
                KResponse response = GsonHelper.getInstance().fromJson(json, KResponse.class);
                inputStream = snapshot.getInputStream(2);
                // For a 2,000-byte body this reads all 2,000 bytes into memory, which lets the
                // finally block close the disk stream before the caller reads.
                entry = new CacheEntry(length, response, new ByteArrayInputStream(IOUtils.toByteArray(inputStream)));
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return entry;
    }

    public void clear() {
        if (mDiskCache != null) {
            try {
                // delete removes every entry and closes the cache, so this instance cannot be used
                // again.
                mDiskCache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public CacheEntry findCache(String url) {
        return getCache(url);
    }

    @Override
    public boolean removeCache(String url) {
        if (mDiskCache == null) return false;
        boolean ret = false;
        try {
            ret = mDiskCache.remove(Utils.hash(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
