/*
 * Stand-in for the Huawei Push 2.x SDK's other PushManager: the same device calls as
 * api.PushManager, plus the switch for showing notifications, kept in the "hwpush" preferences.
 */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager extends com.huawei.android.pushagent.api.PushManager {

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("receive_notify", enable).apply();
    }
}
