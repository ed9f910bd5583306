/*
 * Stand-in for the Tencent QQ SDK's Tencent (served by no registry). The QQ app is absent here, so
 * a share only keeps its parameters: sLastShareParams holds the last bundle, and
 * sLastShareToQzone tells whether it went to QQ Zone or to a QQ chat.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static volatile Bundle sLastShareParams;
    public static volatile boolean sLastShareToQzone;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sLastShareParams = params;
        sLastShareToQzone = false;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        sLastShareParams = params;
        sLastShareToQzone = true;
    }
}
