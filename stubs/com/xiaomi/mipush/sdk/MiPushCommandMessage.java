/*
 * Stand-in for the Xiaomi MiPush SDK's command result (here: the registration result).
 */
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private final long resultCode;

    MiPushCommandMessage(long resultCode) {
        this.resultCode = resultCode;
    }

    public long getResultCode() {
        return resultCode;
    }
}
