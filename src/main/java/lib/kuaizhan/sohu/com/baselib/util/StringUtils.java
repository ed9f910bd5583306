/*
 * Small URL string helpers: one strips trailing slashes and backslashes, the other rewrites a
 * leading https to http.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.text.TextUtils;

public class StringUtils {
    public static String handleUrl(String url) {
        String result = null;
        // A null or empty url returns null.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        result = url;
        // Forward slashes are stripped first, then backslashes, so "a\/" becomes "a", while "a/\"
        // becomes "a/".
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        while (result.endsWith("\\")){
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }


    public static String transformHttpsToHttp(String url){
        String result = url;
        if (url.startsWith("https")){
            // 只替换开头的协议部分
            result = "http" + result.substring("https".length());
        }
        return result;
    }
}
