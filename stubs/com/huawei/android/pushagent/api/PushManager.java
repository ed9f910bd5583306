/*
 * Stand-in for the Huawei Push 2.x SDK's PushManager. No Huawei push service runs here: the
 * device's token and tags are kept in the "hwpush" preferences, and requestToken hands the token to
 * the app's PushEventReceiver in a broadcast, as the SDK does.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String EXTRA_TOKEN = "device_token";

    public static void requestToken(Context context) {
        String token = prefs(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).apply();
        }
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_TOKEN, token));
    }

    public static void deregisterToken(Context context, String token) {
        if (token != null && token.equals(prefs(context).getString("token", null))) {
            prefs(context).edit().remove("token").remove("tags").apply();
        }
    }

    public static void setTags(Context context, Map<String, String> tags) throws PushException {
        if (prefs(context).getString("token", null) == null) {
            throw new PushException("no token: call requestToken first");
        }
        Set<String> saved = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            saved.add(tag.getKey() + "=" + tag.getValue());
        }
        prefs(context).edit().putStringSet("tags", saved).apply();
    }

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hwpush", Context.MODE_PRIVATE);
    }
}
