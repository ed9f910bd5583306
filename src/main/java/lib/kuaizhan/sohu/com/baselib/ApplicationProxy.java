/*
 * Process-wide singleton holding host-app state that library code reads. It is created lazily with
 * double-checked locking on a volatile reference. The setters do no validation, and the public
 * string fields may also be read directly, as OkHttpManager does with the cookie and user agent.
 */
package lib.kuaizhan.sohu.com.baselib;

import android.app.Application;

/**
 * 基础库持有的应用全局信息，由宿主Application在启动时写入
 */
public class ApplicationProxy {

    /**
     * Static, so setDebug on the instance changes it for every reader of ApplicationProxy.isDebug.
     */
    public static boolean isDebug = false;

    private static volatile ApplicationProxy sInstance;

    private Application mApplication;
    public String mCookie;
    public String mRequestToken;
    public String mUserAgent;
    public String mSiteId;
    public String mHomeUrl;
    public String mAppName;
    /**
     * Volatile so a color set on one thread is seen by reads on others.
     */
    private volatile int mThemeColor;

    private ApplicationProxy() {
    }

    public static ApplicationProxy getInstance() {
        if (sInstance == null) {
            synchronized (ApplicationProxy.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationProxy();
                }
            }
        }
        return sInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public void setRequestToken(String requestToken) {
        mRequestToken = requestToken;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    public void setHomeUrl(String homeUrl) {
        mHomeUrl = homeUrl;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public void setThemeColor(int themeColor) {
        mThemeColor = themeColor;
    }
}
