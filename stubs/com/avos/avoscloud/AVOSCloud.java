/*
 * Stand-in for the LeanCloud SDK's set-up (served by no registry): there is no LeanCloud service
 * here; the calls only record the app's keys and settings.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    private static String sAppId;
    private static String sAppKey;
    private static boolean sDebugLog;

    public static void initialize(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        sDebugLog = enabled;
    }
}
