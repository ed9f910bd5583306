/*
 * Receives Huawei push SDK callbacks. Only the token callback does work: it passes the token to
 * PushInitialization.initHWStatus, which records HW as the channel and sets the tags. Push
 * messages return false, and events go to the superclass.
 */
package com.sohu.kzpush.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.sohu.kzpush.push.PushInitialization;

/**
 * @description Huawei Receiver
 */
public class HWReceiver extends PushEventReceiver {

	public final static String URL = "url";
	@Override
	public void onToken(Context context, String hwToken, Bundle bundle) {
		PushInitialization.initHWStatus(context,hwToken);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
		return false;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle bundle) {
		super.onEvent(context, event, bundle);
	}


}
