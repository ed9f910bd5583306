/*
 * Loads three JSON settings documents (navigation, site info and app config) on a background
 * thread. Each one comes from ACache when present and from a bundled raw resource on first run,
 * and the parsed values feed theme colors, the home URL and the logo into the KZApplication
 * singleton. After parsing, the caller's listener fires; for a type-1 loading screen a GIF is then
 * found in the cache or downloaded. Three requests fetch fresh copies from the server and write
 * any changed text to the cache only, so new values take effect on the next init. The public
 * fields are the shared state that other classes read once the listener has fired.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.SiteInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置项：包括 AppNavi, AppConfig, SiteConfig
 */

public class ConfigManager {
    /**
     * Cache keys that keep the raw JSON of each settings document between launches; the refresh
     * callbacks write to the same keys.
     */
    private static final String KEY_SITE = "site_info";
    private static final String KEY_CONFIG = "config_info";
    private static final String KEY_NAV = "nav_info";

    /**
     * Parsed settings alongside the raw JSON they came from; the mCache strings are what the
     * server responses are compared against to detect a change.
     */
    public SiteInfo mSiteInfo;
    public String mCacheSite;
    public Config mConfig;
    /**
     * Local copy of the loading GIF; stays null until it is found in the cache or the download in
     * init finishes, which can happen after the listener has fired.
     */
    public File mGifFile;
    public NaviInfo mNavInfo;
    public String mCacheNav;
    public String mCacheConfig;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private volatile static ConfigManager mInstance;

    private ConfigManager(){

    }

    public static ConfigManager getInstance(){
        if(null == mInstance){
            synchronized(ConfigManager.class){
                if(null == mInstance){
                    mInstance = new ConfigManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Must run before anything reads the public fields; the listener is called from the worker
     * thread, not the main thread, after nav, site and config have been parsed.
     */
    public void init(final OnConfigReadyListener listener){
        final Context context = KZApplication.getInstance();
        final ACache cache = ACache.get(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Navigation comes first: a cached string wins, and only an empty or missing entry
                // loads the bundled R.raw.nav default, which is then cached so later launches take
                // the other branch.
                mCacheNav = cache.getAsString(KEY_NAV);
                if(TextUtils.isEmpty(mCacheNav)){
                    //default config;
                    //load from json
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getResources().openRawResource(R.raw.nav);
                        mCacheNav = IOUtils.toString(inputStream);
                        mNavInfo = GsonHelper.getInstance().fromJson(mCacheNav, NaviInfo.class);

                        // An absent menu list is replaced by an empty one, so later code can
                        // iterate it without a null check.
                        if(mNavInfo.data.navaDataDetail.menuItemList == null){
                            mNavInfo.data.navaDataDetail.menuItemList = new ArrayList<>();
                        }
                        // Theme colors are parsed from the nav theme into application-wide fields;
                        // the config step below may still override mThemeColor.
                        KZApplication.getInstance().mTextColor = Color.parseColor(mNavInfo.data.theme.textNormalColor);
                        KZApplication.getInstance().mThemeColor = Color.parseColor(mNavInfo.data.theme.themeColor);

                        cache.put(KEY_NAV, mCacheNav);
                    } catch (IOException e) {
                        //do nothing
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }


                }else{
                    try {
                        // This cached branch catches every exception, so a corrupt cache entry
                        // leaves mNavInfo and the colors unchanged instead of stopping init.
                        mNavInfo = GsonHelper.getInstance().fromJson(mCacheNav, NaviInfo.class);
                        if(mNavInfo.data.navaDataDetail.menuItemList == null){
                            mNavInfo.data.navaDataDetail.menuItemList = new ArrayList<>();
                        }
                        KZApplication.getInstance().mTextColor = Color.parseColor(mNavInfo.data.theme.textNormalColor);
                        KZApplication.getInstance().mThemeColor = Color.parseColor(mNavInfo.data.theme.themeColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Site info follows the same cache-or-default pattern, using R.raw.generalconfig.
                mCacheSite = cache.getAsString(KEY_SITE);
                if(TextUtils.isEmpty(mCacheSite)){
                    //default config;
                    //load from json
                    InputStream inputStream = null;
                    try {

                        inputStream = context.getResources().openRawResource(R.raw.generalconfig);
                        mCacheSite = IOUtils.toString(inputStream);
                        mSiteInfo = GsonHelper.getInstance().fromJson(mCacheSite, SiteInfo.class);
                        // Home URL order: a private site URL is applied first, then a siteUrl
                        // outside kuaizhan.com overrides it and marks the app as an external link.
                        // For example, with both set and siteUrl on another domain, mHomeUrl comes
                        // from siteUrl and isExternalLink is true.
                        if(!TextUtils.isEmpty(mSiteInfo.privateSiteUrl)){
                            KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.privateSiteUrl);
                        }
                        if(!TextUtils.isEmpty(mSiteInfo.siteUrl) && !mSiteInfo.siteUrl.contains("kuaizhan.com")){
                            KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.siteUrl);
                            KZApplication.getInstance().isExternalLink = true;
                        }
                        KZApplication.getInstance().mSiteLogoUrl = mSiteInfo.logo;
                        cache.put(KEY_SITE, mCacheSite);
                    } catch (IOException e) {
                        //do nothing
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                }else{
                    mSiteInfo = GsonHelper.getInstance().fromJson(mCacheSite, SiteInfo.class);
                    LogUtils.e(mSiteInfo.siteUrl);
                    if(!TextUtils.isEmpty(mSiteInfo.privateSiteUrl)){
                        KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.privateSiteUrl);
                    }
                    if(!TextUtils.isEmpty(mSiteInfo.siteUrl) && !mSiteInfo.siteUrl.contains("kuaizhan.com")){
                        KZApplication.getInstance().mHomeUrl = StringUtils.handleUrl(mSiteInfo.siteUrl);
                        KZApplication.getInstance().isExternalLink = true;
                    }
                    KZApplication.getInstance().mSiteLogoUrl = mSiteInfo.logo;
                }
                // The home_url preference holds the external URL only; for a kuaizhan.com site it
                // is overwritten with an empty string, replacing any value from an earlier launch.
                if (KZApplication.getInstance().isExternalLink) {
                    SharedPreferencesUtils.putString(KZApplication.getInstance(), "home_url", KZApplication.getInstance().mHomeUrl);
                } else {
                    SharedPreferencesUtils.putString(KZApplication.getInstance(), "home_url", "");
                }
                // App config uses the same cache-or-default pattern, with R.raw.appconfig.
                mCacheConfig = cache.getAsString(KEY_CONFIG);
                if(TextUtils.isEmpty(mCacheConfig)) {
                    //default config;
                    //load from json
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getResources().openRawResource(R.raw.appconfig);
                        mCacheConfig = IOUtils.toString(inputStream);
                        mConfig = GsonHelper.getInstance().fromJson(mCacheConfig, Config.class);

                        cache.put(KEY_CONFIG, mCacheConfig);
                    } catch (IOException e) {
                        //do nothing
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                }else{
                    mConfig = GsonHelper.getInstance().fromJson(mCacheConfig, Config.class);
                }
                // A site navigation color replaces the nav theme color only for external-link
                // sites, and only when non-empty; siteNavColor itself is copied even when empty.
                if (mConfig.siteNavColor != null && KZApplication.getInstance().isExternalLink) {
                    KZApplication.getInstance().siteNavColor = mConfig.siteNavColor.color;
                    if (!TextUtils.isEmpty(mConfig.siteNavColor.color)) {
                        KZApplication.getInstance().mThemeColor = Color.parseColor(mConfig.siteNavColor.color);
                    }
                }
                // The listener fires before the loading GIF is ready and before the refresh
                // requests, so readers of mGifFile must tolerate null.
                listener.onConfigReady();

                // Type 1 means a GIF loading image (see DialogUtils.createLoadingDialog). The file
                // is cached under a hash of its URL, so a changed pic URL gets a new cache entry
                // and a fresh download.
                if(mConfig.loadingInfo.type == 1){
                    final String hashedUrl = Utils.hash(mConfig.loadingInfo.pic);
                    final File gifFile = cache.file(hashedUrl);
                    // An empty cached file counts as missing and is downloaded again.
                    if(gifFile != null && gifFile.length() > 0){
                        mGifFile = gifFile;
                    }else{
                        Request request = new Request.Builder()
                                .url(mConfig.loadingInfo.pic)
                                .get()
                                .build();
                        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Dropping the type to 0 makes the loading dialog fall back to the
                                // layout's default image instead of looking for a GIF.
                                mConfig.loadingInfo.type = 0;
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if(response.isSuccessful()){
                                    // The body is stored under the hashed key before mGifFile is
                                    // set, so the file already exists when a dialog reads the
                                    // field.
                                    cache.put(hashedUrl, response.body().bytes());
                                    response.close();
                                    mGifFile = cache.file(hashedUrl);
                                }else{
                                    response.close();
                                    mConfig.loadingInfo.type = 0;
                                }
                            }
                        });
                    }

                }
                //update
                OkHttpManager.getInstance().getNormalClient().newCall(OkRequestFactory.getNaviInfo(KZApplication.getInstance().mSiteId)).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Refresh: a response is parsed only when its text differs from the cached
                        // string. A nav payload missing data or navaDataDetail is discarded, and
                        // the stored text is Gson's re-serialization of the parsed object, not the
                        // raw response.
                        if(response.isSuccessful()){
                            final String result = response.body().string();
                            LogUtils.e(result);
                            if(!TextUtils.equals(result, mCacheNav)){
                                try{
                                    NaviInfo naviInfo = GsonHelper.getInstance().fromJson(result, NaviInfo.class);
                                    LogUtils.e("ConfigManager Pre", mCacheNav);
                                    if(naviInfo != null && naviInfo.data != null && naviInfo.data.navaDataDetail !=null){
                                        cache.put(KEY_NAV, GsonHelper.getInstance().toJson(naviInfo));
                                        LogUtils.e("ConfigManager Post", cache.getAsString(KEY_NAV));
                                    }
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs for both successful and unsuccessful responses, releasing the
                        // connection.
                        response.close();
                    }
                });
                // Same refresh for site info; only a non-null parse result is cached, and
                // mSiteInfo in memory stays as loaded above.
                OkHttpManager.getInstance().getNormalClient().newCall(OkRequestFactory.getSiteInfoRequest(KZApplication.getInstance().mSiteId)).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            final String result = response.body().string();
                            LogUtils.e(result);
                            if(!TextUtils.equals(result, mCacheSite)){
                                try{
                                    SiteInfo siteInfo = GsonHelper.getInstance().fromJson(result, SiteInfo.class);
                                    if(siteInfo != null){
                                        cache.put(KEY_SITE, GsonHelper.getInstance().toJson(siteInfo));
                                    }
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        response.close();

                    }
                });
                // Same refresh for app config; mConfig in memory is not replaced, so new values
                // apply on the next init.
                OkHttpManager.getInstance().getNormalClient().newCall(OkRequestFactory.getAppConfigRequest(KZApplication.getInstance().mSiteId)).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            final String result = response.body().string();
                            LogUtils.e(result);
                            if(!TextUtils.equals(result, mCacheConfig)){
                                try{
                                    Config config = GsonHelper.getInstance().fromJson(result, Config.class);
                                    if(config != null){
                                        cache.put(KEY_CONFIG, GsonHelper.getInstance().toJson(config));
                                    }
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        response.close();

                    }
                });

            }
        }).start();
    }

    /**
     * 初始化分享图片
     */
    private String initShareImagePath() {
        // Writes the app icon as a PNG named logo.png in the private share directory and returns
        // its path, reusing an existing non-empty file.
        File shareFileDir = KZApplication.getInstance().getDir("share", Context.MODE_PRIVATE);
        File shareFile = new File(shareFileDir.getAbsolutePath() + File.separator + "logo.png");
        if(!shareFileDir.exists()){
            shareFileDir.mkdir();
        }
        String path = null;
        if(shareFile.exists() && shareFile.length() > 0){
            path = shareFile.getAbsolutePath();
        }else{
            // A zero-length file is deleted so the icon is written afresh.
            if(shareFile.exists()){
                shareFile.delete();
            }
            // The icon is encoded to bytes by ShareUtils and decoded again, then compressed as PNG
            // at quality 100.
            byte[] thumb = ShareUtils.bmpToByteArray(BitmapFactory.decodeResource(KZApplication.getInstance().getResources(), R.drawable.icon));
            //进行图片压缩
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回false
            newOpts.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(thumb), null, newOpts);//把ByteArrayInputStream数据生成图片
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(shareFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                try {
                    outputStream.flush();
                    IOUtils.closeQuietly(outputStream);
                } catch (IOException e) {
                }
            } catch (FileNotFoundException e) {
            }
            // The path is set after the write attempt in every case; exceptions from opening or
            // flushing the stream are swallowed.
            path = shareFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Callback for init, invoked at most once per init call, on the worker thread.
     */
    public interface OnConfigReadyListener{
        void onConfigReady();
    }
}
