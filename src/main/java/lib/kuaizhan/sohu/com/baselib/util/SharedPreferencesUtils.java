/*
 * Static accessors for one private preferences file named by FILE_NAME, opened through the
 * protected sp() that subclasses reuse. Putters write with commit(), so they block until the write
 * is done and return whether it succeeded. Getters return the given default when the key is
 * absent; the short forms default to null for strings and false for booleans.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写，推送库的同名工具继承它，共用一个文件
 */
public class SharedPreferencesUtils {
    public static final String FILE_NAME = "kuaizhan";

    /**
     * Context.getSharedPreferences caches the instance per file name, so calling this on each
     * access does not reload the file.
     */
    protected static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return sp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return sp(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }
}
