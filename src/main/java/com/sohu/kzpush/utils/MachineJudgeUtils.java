/*
 * Reads a system property by reflection on the hidden SystemProperties class and reports EMUI when
 * the value is non-empty; any reflection failure yields false.
 */
package com.sohu.kzpush.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机系统：华为EMUI在系统属性ro.build.version.emui中写有版本
 */
public class MachineJudgeUtils {

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    public static boolean isEMUI() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, KEY_EMUI_VERSION));
        } catch (Exception e) {
            return false;
        }
    }
}
