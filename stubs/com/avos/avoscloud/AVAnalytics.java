/*
 * Stand-in for the LeanCloud analytics SDK (served by no registry): there is no analytics service
 * here, so events are not sent; the calls only record the last event and the crash-report setting.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    private static String sLastEvent;
    private static boolean sCrashReport;

    public static void onEvent(Context context, String eventId, String label) {
        sLastEvent = eventId + ":" + label;
    }

    public static void enableCrashReport(Context context, boolean enabled) {
        sCrashReport = enabled;
    }
}
