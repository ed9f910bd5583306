/*
 * Stand-in for the Tencent X5 browser SDK's set-up calls. No X5 core can be downloaded or loaded
 * here, so pages are shown by the system WebView (see WebView in this package) and these calls set
 * up nothing.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public enum WebviewInitType {
        GET_COREVERSION_AND_PRELOAD
    }

    public interface PreInitCallback {
    }

    public static void allowThirdPartyAppDownload(boolean allow) {
    }

    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
    }
}
