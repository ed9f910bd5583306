/*
 * Throttles push checks to one per day by storing the time of the last positive check in
 * SharedPreferences under check_push.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class CheckPushUtils {

    private final static String CHECK_PUSH = "check_push";
    private final static long ONE_DAY = 24 * 60 * 60 * 1000;

    public static boolean shouldCheck(Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getCheckTime(context);
        // The gap must be strictly more than a day, and only a true result updates the time. With
        // no stored time the default is 0, so the first call returns true.
        if (now - lastTime > ONE_DAY) {
            setCheckTime(context);
            return true;
        } else {
            return false;
        }
    }

    private static void setCheckTime(Context context) {
        SharedPreferencesUtils.putLong(context, CHECK_PUSH, System.currentTimeMillis());
    }

    private static long getCheckTime(Context context) {
        return SharedPreferencesUtils.getLong(context, CHECK_PUSH, 0);
    }
}
