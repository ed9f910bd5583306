/*
 * Thin wrappers over android.util.Log that write info, error and debug messages only while
 * ApplicationProxy.isDebug is true. The one-argument forms use the fixed tag "kuaizhan".
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.util.Log;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

public class LogUtils {
    private static final String TAG = "kuaizhan";

    public static void i(String tag, String content) {
        if (ApplicationProxy.isDebug) {
            Log.i(tag, content);
        }
    }

    public static void e(String tag, String content) {
        if (ApplicationProxy.isDebug) {
            Log.e(tag, content);
        }
    }

    public static void d(String tag, String content) {
        if (ApplicationProxy.isDebug) {
            Log.d(tag, content);
        }
    }

    /**
     * Delegates to the two-argument form, so the debug check lives in one place for each level.
     */
    public static void i(String content) {
        i(TAG, content);
    }

    public static void e(String content) {
        e(TAG, content);
    }

    public static void d(String content) {
        d(TAG, content);
    }
}
