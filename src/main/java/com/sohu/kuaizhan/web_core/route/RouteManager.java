/*
 * Sends in-page navigations to registered JS APIs once init() has run; before that, route()
 * returns false for every URL and the WebView loads it normally.
 */
package com.sohu.kuaizhan.web_core.route;

import com.sohu.kuaizhan.web_core.api.WardenApiHelper;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页内跳转的路由：init()之后，warden://api/<name>?... 交给注册的JS API
 */
public class RouteManager {

    /**
     * Volatile so that a flag set by init() on one thread is seen by WebView callbacks on another.
     */
    private static volatile boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }

    /**
     * @return true表示已被JS API处理，WebView不应再加载该url
     */
    public static boolean route(WebView view, String url) {
        // The checks run in order: a null URL never reaches WardenApiHelper, and a URL it claims
        // but then fails to handle still returns false.
        return sInitialized && url != null && WardenApiHelper.shouldHandle(url) && WardenApiHelper.handle(view, url);
    }
}
