package com.sohu.kzpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送库的SharedPreferences读写。与应用的lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils
 * 使用同一个文件，应用写入的cookie、access_token、home_url在这里也能读到
 */
public class SharedPreferencesUtils {
    // 与lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils.FILE_NAME相同
    private static final String FILE_NAME = "kuaizhan";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * @return 不存在时返回null
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }
}
