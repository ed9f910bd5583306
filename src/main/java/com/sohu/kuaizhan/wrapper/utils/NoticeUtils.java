/*
 * Stores and reads one boolean preference, under the key notice_check_time, recording whether the
 * notice popup may be shown; both methods go through SharedPreferencesUtils.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 关于公告的工具类
 */

public class NoticeUtils {

    private static final String CHECK_SP = "notice_check_time";

    /**
     * 设置是否显示公告
     */
    public static void setShowNotice(Context context,boolean checked) {
        SharedPreferencesUtils.putBoolean(context, CHECK_SP, checked);
    }

    /**
     * 获取当前是否可显示公告
     */
    public static boolean getIsShowNotice(Context context) {
        return SharedPreferencesUtils.getBoolean(context, CHECK_SP);
    }
}
