/*
 * Small string helpers for normalizing URLs.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * 去除URL后面的/和\
     * @param url
     * @return
     */
    public static String handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Slashes are stripped first, then backslashes: "a\/" becomes "a", but "a/\" only loses
        // the backslash, leaving "a/".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        while (url.endsWith("\\")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * 将https变成http
     * @param url
     * @return
     */
    public static String transformHttpsToHttp(String url){
        // Replaces every "https" in the string, not only the scheme.
        return url.replace("https", "http");
    }

}
