/*
 * Stand-in for the Huawei Push 2.x SDK's receiver base class: the app declares a subclass in its
 * manifest, and the token that PushManager.requestToken broadcasts reaches its onToken.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushEventReceiver extends BroadcastReceiver {

    /** The notification events; none happens here, so none is named. */
    public enum Event {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(PushManager.EXTRA_TOKEN), intent.getExtras());
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
