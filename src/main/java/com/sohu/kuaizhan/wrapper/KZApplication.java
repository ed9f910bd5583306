/*
 * Application entry point that, in the main process only, sets up shared app state and third-party
 * services in a fixed order. onCreate first reads manifest metadata into public fields (site id,
 * home URL, push credentials, user agent), then starts analytics and crash reporting, and loads
 * the two icon fonts and the screen size. It then restores the cookie and access token from
 * preferences and hands these values to the base library proxy, the Warden web core and the push
 * client. Other classes reach this state through getInstance, and initShare later creates the
 * share SDK clients from a config.
 */
package com.sohu.kuaizhan.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.web_core.api.WardenApi;
import com.sohu.kuaizhan.web_core.api.WardenApiHelper;
import com.sohu.kuaizhan.wrapper.jsapi.MediaApi;
import com.sohu.kuaizhan.wrapper.jsapi.PageApi;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.service.DownloadService;
import com.sohu.kuaizhan.wrapper.statistics.CrashHandler;
import com.sohu.kuaizhan.wrapper.utils.NoticeUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.ShareConfig;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.SystemUtils;

/**
 * 全局Application
 */
public class KZApplication extends MultiDexApplication {

    private static final String TAG = "KZApplication";

    private static final String UM_SERECT = "YOUR_UMENG_APP_KEY";
    private static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LEANCLOUD_KEY = "YOUR_LEANCLOUD_APP_KEY";

    /**
     * Set only in onCreate after the process check, so getInstance returns null in non-main
     * processes and before onCreate runs.
     */
    private static KZApplication mInstance;
    public String mAppname;
    public String mSiteId;
    public String mHomeUrl;
    public String mUserAgent;
    public String mJsVersion;
    public String mMasterPushChannel;
    public long mPushId;
    public String mPushKey;
    public String mRequestToken;
    public String mWxRedirectUrl;
    public String mClubUrl;
    public int mSystemVersion;
    public boolean isExternalLink;
    public volatile int mThemeColor;
    public int mTextColor;
    public String mSiteLogoUrl;
    public boolean isRemoveAd;
    public String mAccessToken;
    public SendAuth.Resp mWxResp;
    public IWXAPI mWxApi;
    public Tencent mTencent;
    public IWeiboShareAPI mWeiboShareApi;
    public String mKZ_Ad;
    public String mAespwd;
    public String siteNavColor;
    private String mCookie = "";
    /**
     * Hold the DisplayUtil defaults until onCreate replaces them with the measured screen size.
     */
    public static int mScreenWidth = DisplayUtil.DEFAULT_WIDTH;
    public static int mScreenHeight = DisplayUtil.DEFAULT_HEIGHT;
    public Typeface mIconTypeFace;
    public Typeface mKClubTypeFace;
    private static final String CLIENT_NAME = "KuaiZhanAndroidWrapper";
    private static final String NAV_HEADER = "KZNativeNav/1.1";
    private static final String FONT_MOON = "font/icomoon.ttf";
    private static final String FONT_CLUB = "font/kclub-font.ttf";
    /**
     * Passed to Warden.setRequestDelayTime in initWarden.
     */
    private static final int REQUEST_DELAY_TIME = 3000;


    public static KZApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = SystemUtils.getProcessName(this, android.os.Process.myPid());
        // 只在主进程中初始化
        if (processName == null || !processName.equals(getPackageName())) {
            // Returning here leaves mInstance and every field below at their defaults for this
            // process.
            return;
        }
        ApplicationProxy.getInstance().setApplication(this);

        mInstance = this;

        // Must run first: Umeng, LeanCloud, initBaseLib, initWarden and KzPush all read the fields
        // it fills, such as mSiteId, mUserAgent and the push values.
        initMetaData();

        //友盟统计
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, UM_SERECT, mSiteId));

        //leancloud统计
        AVAnalytics.onEvent(this, mSiteId, mAppname);
        //记录新版本激活
        AVAnalytics.onEvent(this, "new_version", "new_version");

        AVOSCloud.initialize(this, LEANCLOUD_APP_ID, LEANCLOUD_KEY);
        AVOSCloud.setDebugLogEnabled(BuildConfig.DEBUG);
        AVAnalytics.enableCrashReport(this, false);

        // Only release builds install CrashHandler, and LeanCloud crash reporting is switched off
        // above, so CrashHandler is the only crash reporter set up here.
        if (!BuildConfig.DEBUG) {
            CrashHandler crashHandler = CrashHandler.getInstance(this);
            crashHandler.enableCrashHanlder(true);
        }
        // createFromAsset throws if either font file is missing from assets.
        mIconTypeFace = Typeface.createFromAsset(this.getAssets(), FONT_MOON);
        mKClubTypeFace = Typeface.createFromAsset(this.getAssets(), FONT_CLUB);

        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);
        // 初始化cookie
        try {
            String cookie = SharedPreferencesUtils.getString(this, "cookie");
            // A missing or empty stored cookie becomes "", so mCookie starts as a non-null string.
            cookie = TextUtils.isEmpty(cookie) ? "" : cookie;
            mCookie = cookie;
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        // 初始化access_token
        mAccessToken = SharedPreferencesUtils.getString(this, "access_token");

        // Runs after the cookie and token loads because it copies mCookie and the metadata fields
        // into ApplicationProxy.
        initBaseLib();

        initWarden();

        // KzPush
        KzPush.enableDebug(BuildConfig.DEBUG);
        KzPush.initPush(this, mPushId, mPushKey, mRequestToken, mSiteId);
        NoticeUtils.setShowNotice(this, true);
    }


    private void initBaseLib() {
        // Copies values once; a later setCookie changes only mCookie and does not reach
        // ApplicationProxy.
        ApplicationProxy.getInstance().setCookie(mCookie);
        ApplicationProxy.getInstance().setRequestToken(mRequestToken);
        ApplicationProxy.getInstance().setUserAgent(mUserAgent);
        ApplicationProxy.getInstance().setSiteId(mSiteId);
        ApplicationProxy.getInstance().setHomeUrl(mHomeUrl);
        ApplicationProxy.getInstance().setAppName(mAppname);
        ApplicationProxy.getInstance().setDebug(BuildConfig.DEBUG);
    }

    private void initMetaData() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // A home_url saved in preferences takes precedence over the manifest homeUrl; either
            // one then goes through StringUtils.handleUrl.
            mHomeUrl = SharedPreferencesUtils.getString(this, "home_url");
            if (TextUtils.isEmpty(mHomeUrl)) {
                mHomeUrl = appInfo.metaData.getString("homeUrl");
            }
            mHomeUrl = StringUtils.handleUrl(mHomeUrl);

            // The first character is dropped, so a value "s12345" gives "12345". These keys must
            // be present, since getString then returns null and substring throws, which the
            // NameNotFoundException catch does not handle.
            mSiteId = appInfo.metaData.getString("siteId").substring(1);
            mMasterPushChannel = appInfo.metaData.getString("masterPushChannel").substring(1);
            mAespwd = appInfo.metaData.getString("aesPwd");
            mRequestToken = appInfo.metaData.getString("requestToken").substring(1);
            mAppname = appInfo.metaData.getString("appName");
            if (mAppname == null) {
                // Bundle.getString returns null when the value was stored as a number, so a
                // numeric appName such as 123 is read with getInt and becomes "123".
                mAppname = String.valueOf(appInfo.metaData.getInt("appName"));
            }
            // A value of 1.2 gives "1.2"; a missing key gives "0.0".
            mJsVersion = String.valueOf(appInfo.metaData.getFloat("jsVersion"));
            // After the first character is removed, the rest must parse as a long or
            // NumberFormatException is thrown.
            mPushId = Long.valueOf(appInfo.metaData.getString("pushId").substring(1));
            mPushKey = appInfo.metaData.getString("pushKey");

            mSystemVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        // Built even if the metadata lookup failed. With jsVersion 1.2 the agent is
        // "KZNativeNav/1.1 KuaiZhanAndroidWrapper/1.2"; if the lookup failed before jsVersion was
        // read, the suffix is "/null".
        mUserAgent = NAV_HEADER + " " + CLIENT_NAME + "/" + mJsVersion;
    }

    private void initWarden() {
        // CookieSyncManager is created before Warden starts, so cookie syncing is ready when the
        // web core first needs it.
        CookieSyncManager.createInstance(this);
        Warden.initialize(this);
        Warden.mAccessToken = mAccessToken;
        Warden.setDebug(BuildConfig.DEBUG);
        Warden.setPageClient(OkHttpManager.getInstance().getPageClient());
        Warden.setUserAgent(mUserAgent);
        Warden.addHtml(mHomeUrl + "/");
        Warden.rejectHost("pv.kuaizhan.com");
        Warden.setRequestDelayTime(REQUEST_DELAY_TIME);
        // Web downloads are not handled in the WebView; each URL is passed as intent data to
        // DownloadService.
        Warden.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(KZApplication.getInstance(), DownloadService.class);
                intent.setData(Uri.parse(url));
                KZApplication.this.startService(intent);
            }
        });
        // Exposes the page and media API sets to pages loaded through Warden.
        WardenApiHelper.registerApis(PageApi.mPageApis);
        WardenApiHelper.registerApis(MediaApi.mMediaApis);


        // A JS API call is handled only while the hosting activity is in state SHOW. The cast assumes
        // every WebView's context is a BaseWebActivity, otherwise it throws ClassCastException.
        WardenApiHelper.setApiInterceptor(new WardenApiHelper.ApiInterceptor() {

            @Override
            public boolean shouldHandleRequest(WardenApi api, WebView webView) {
                BaseWebActivity activity = (BaseWebActivity) webView.getContext();
                if (activity.getState() == BaseActivity.SHOW) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each SDK client is created only when its id is non-empty; otherwise that field keeps its
     * previous value, which is null if it was never set.
     */
    public void initShare(ShareConfig shareConfig) {
        if (!TextUtils.isEmpty(shareConfig.weiXinId)) {
            mWxApi = WXAPIFactory.createWXAPI(this, shareConfig.weiXinId);
            mWxApi.registerApp(shareConfig.weiXinId);
        }
        if (!TextUtils.isEmpty(shareConfig.qqId)) {
            mTencent = Tencent.createInstance(shareConfig.qqId, this);
        }
        if (!TextUtils.isEmpty(shareConfig.weiboId)) {
            mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, shareConfig.weiboId);
            mWeiboShareApi.registerApp();
        }
    }

    public String getCookie() {
        return mCookie;
    }

    public void setCookie(String cookie) {
        this.mCookie = cookie;
    }

}
