/*
 * Stand-in for the Xiaomi MiPush SDK's receiver base class: the app declares a subclass in its
 * manifest, and the registration result that MiPushClient broadcasts reaches its
 * onReceiveRegisterResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            onReceiveRegisterResult(context,
                    new MiPushCommandMessage(intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, -1)));
        }
    }

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
