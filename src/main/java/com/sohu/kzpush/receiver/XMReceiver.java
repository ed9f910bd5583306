/*
 * Turns the registration result code into a boolean, true only for ErrorCode.SUCCESS, and forwards
 * it with the context; other receiver callbacks keep the base class behavior.
 */
package com.sohu.kzpush.receiver;

import android.content.Context;

import com.sohu.kzpush.push.PushInitialization;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * @description 小米推送Receiver，注册结果交给PushInitialization.initXMStatus
 */
public class XMReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		PushInitialization.initXMStatus(context, message.getResultCode() == ErrorCode.SUCCESS);
	}
}
