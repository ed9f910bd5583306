/*
 * Stand-in for the LeanCloud SDK's set-up (served by no registry): there is no LeanCloud service
 * here, so the calls set up nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static void initialize(Context context, String appId, String appKey) {
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }
}
