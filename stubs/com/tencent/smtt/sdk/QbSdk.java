/*
 * Stand-in for the Tencent X5 browser SDK's set-up calls. No X5 core can be downloaded or loaded
 * here, so pages are shown by the system WebView (see WebView in this package); these calls only
 * record what the app asked for.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private static boolean sAllowThirdPartyAppDownload;
    private static WebviewInitType sInitType;

    public enum WebviewInitType {
        FIRST_USE_AND_PRELOAD_COREVERSION, GET_COREVERSION_AND_PRELOAD
    }

    public interface PreInitCallback {
    }

    public static void allowThirdPartyAppDownload(boolean allow) {
        sAllowThirdPartyAppDownload = allow;
    }

    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
        sInitType = type;
    }
}
