package com.sohu.kzpush.utils;

import android.content.Context;
import android.content.Intent;

import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.service.SendAckService;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

/**
 * 推送相关的Intent：收到FS消息后启动SendAckService向服务器发送到达Ack
 */
public class IntentUtils {

    public static void ackServer(String pushId) {
        Context context = ApplicationProxy.getInstance().getApplication();
        Intent intent = new Intent(context, SendAckService.class);
        intent.putExtra(PushBuildConfig.KEY_PUSH_ID, pushId);
        context.startService(intent);
    }
}
