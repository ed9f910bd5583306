/*
 * Stores whole HTML pages as plain files, each paired with a second file holding a hash of the
 * page. File names hash the URL together with Warden.mAccessToken, so each token gets its own
 * copies. A read returns a CacheEntry with an open file stream and the stored hash. A save removes
 * the old pair, then writes the hash first and the page second.
 */
package com.sohu.kuaizhan.web_core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.kuaizhan.web_core.Warden;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

public class HtmlCache implements ICache {

    private static final String HTML_CACHE_DIR = "html_cache";

    private String mDir;

    public HtmlCache() {
        // Files go under the app-private warden/html_cache directory; if it cannot be made, the
        // general cache directory is used instead.
        mDir = AppContext.getInstance().getDir("warden", Context.MODE_PRIVATE).getAbsolutePath() + "/" + HTML_CACHE_DIR;
        File fileDir = fileDir();
        if (!fileDir.exists() &&
                !fileDir.mkdirs()) {
            mDir = AppContext.getInstance()
                    .getCacheDir()
                    .getAbsolutePath();
        }
    }

    @Override
    public CacheEntry findCache(String url) {
        CacheEntry entry = null;
        if (!TextUtils.isEmpty(url)) {
            String key = Utils.hash(url + "&" + Warden.mAccessToken);
            File cacheFile = file(key);
            if (cacheFile.exists() && cacheFile.canRead()) {
                String hash = IOUtils.readStringFromFile(hashfile(key));
                // A page without a readable hash is treated as broken: its file is deleted and
                // null is returned.
                if (TextUtils.isEmpty(hash)) {
                    cacheFile.delete();
                } else {
                    try {
                        InputStream inputStream = new FileInputStream(cacheFile);
                        entry = new CacheEntry(hash, inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return entry;
    }

    @Override
    public boolean removeCache(String url) {
        String key = Utils.hash(url + "&" + Warden.mAccessToken);
        File hashfile = hashfile(key);
        if (hashfile.exists()) {
            hashfile.delete();
        }
        File file = file(key);
        if (file.exists()) {
            // True only when the page file existed and was deleted; its hash file is removed
            // either way.
            return file.delete();
        }
        return false;
    }

    public boolean saveHtmlCache(String url, String html) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(html)) {
            String key = Utils.hash(url + "&" + Warden.mAccessToken);
            removeCache(url);
            IOUtils.writeStringToFile(Utils.hash(html), hashfile(key));
            File file = file(key);
            IOUtils.writeStringToFile(html, file);
            // Success means the page file exists and is non-empty after writing.
            return file.exists() && file.length() > 0;
        }
        return false;
    }

    private File fileDir() {
        return new File(mDir);
    }

    public void clear() {
        // Clearing is skipped when the fallback cache directory is in use, so unrelated files
        // there are not deleted.
        if (!mDir.endsWith(HTML_CACHE_DIR)) return;
        File fileDir = fileDir();
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private File file(String name) {
        return new File(fileDir(), name);
    }

    private File hashfile(String name) {
        // For key "abc" the hash sits in "abchash" beside the page file "abc".
        return new File(fileDir(), name + "hash");
    }


}
