/*
 * Stand-in for the Xiaomi MiPush SDK's client calls. No Xiaomi push service runs here: the device's
 * pause state and topics are kept in the "mipush" preferences, and the registration result (success
 * for a given app id and key) goes, as the SDK hands it on, to the app's PushMessageReceiver in a
 * broadcast.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_RESULT_CODE = "result_code";
    private static final int ERROR_INVALID_APP = 1;

    public static void registerPush(Context context, String appId, String appKey) {
        long resultCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? ERROR_INVALID_APP : ErrorCode.SUCCESS;
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_RESULT_CODE, resultCode));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("topics").apply();
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
