/*
 * Stand-in for the Umeng analytics SDK (served by no registry): there is no analytics service
 * here, so nothing is sent; the calls only record the app's settings.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static boolean sDebug;
    private static boolean sEncrypt;
    private static UMAnalyticsConfig sConfig;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void enableEncrypt(boolean encrypt) {
        sEncrypt = encrypt;
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    public static class UMAnalyticsConfig {
        final String mAppKey;
        final String mChannelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            mAppKey = appKey;
            mChannelId = channelId;
        }
    }
}
