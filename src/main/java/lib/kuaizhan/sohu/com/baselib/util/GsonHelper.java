/*
 * Single shared default Gson, which can be reused across threads since Gson is thread-safe.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import com.google.gson.Gson;

/**
 * 全局共用的Gson实例
 */
public class GsonHelper {
    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
