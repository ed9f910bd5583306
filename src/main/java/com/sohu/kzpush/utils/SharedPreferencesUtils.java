/*
 * Adds int accessors and a zero-default long getter on top of the base class, using its sp() file.
 * Unlike the base putters, putInt writes with apply(), so it returns nothing and the write
 * completes asynchronously.
 */
package com.sohu.kzpush.utils;

import android.content.Context;

/**
 * 推送库的SharedPreferences读写：继承应用的同名工具（同一个文件，应用写入的cookie、access_token、
 * home_url在这里也能读到），另加int的读写
 */
public class SharedPreferencesUtils extends lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils {

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }
}
