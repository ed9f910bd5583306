/*
 * Stand-in for the LeanCloud analytics SDK (served by no registry): there is no analytics service
 * here, so the calls send and keep nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void enableCrashReport(Context context, boolean enabled) {
    }
}
