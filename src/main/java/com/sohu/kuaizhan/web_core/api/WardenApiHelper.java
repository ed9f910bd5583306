package com.sohu.kuaizhan.web_core.api;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class WardenApiHelper {
    private static HashMap<String, WardenApi> mApis = new HashMap<>();
    private static ApiInterceptor mInterceptor;

    public WardenApiHelper() {
    }

    public static void registerApi(String api, WardenApi wardenApi) {
        // This is false only for null, so null handlers are skipped; a name that is already
        // registered is overwritten.
        if (wardenApi instanceof WardenApi) {
            mApis.put(api, wardenApi);
        }
    }

    public static void registerApis(Map<String, WardenApi> apis) {
        if (apis != null && !apis.isEmpty()) {
            mApis.putAll(apis);
        }
    }

    public static boolean handle(WebView view, String requestUrl) {
        boolean handled = true;
        String key = handleUrl(requestUrl).replace("warden://api/", "");
        LogUtils.e(key);
        LogUtils.e(mApis.containsKey(key) + "contains " + key);
        if (mApis.containsKey(key)) {

            WardenApi api = mApis.get(key);

            if (mInterceptor != null) {
                // A refused request still returns true, so it still counts as handled.
                if (mInterceptor.shouldHandleRequest(api, view)) {
                    api.call(view, requestUrl);
                }
            } else {
                api.call(view, requestUrl);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private static String handleUrl(String url) {
        int index = url.indexOf('#');
        // Only positions above 0 are cut, so a '#' or '?' at the very start is left in place.
        if (index > 0) {
            url = url.substring(0, index);
        }
        index = url.indexOf('?');
        if (index > 0) {
            url = url.substring(0, index);
        }
        return url;
    }


    public static boolean shouldHandle(String url) {
        return url.startsWith("warden://api/");
    }

    public static void setApiInterceptor(ApiInterceptor apiInterceptor) {
        mInterceptor = apiInterceptor;
    }

    public interface ApiInterceptor {
        boolean shouldHandleRequest(WardenApi api, WebView host);
    }
}
