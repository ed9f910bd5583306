/*
 * Keeps the application context captured by init and uses it to start SendAckService, passing the
 * push id as an extra.
 */
package com.sohu.kzpush.utils;

import android.content.Context;
import android.content.Intent;

import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.service.SendAckService;

/**
 * 推送相关的Intent：收到FS消息后启动SendAckService向服务器发送到达Ack
 */
public class IntentUtils {

    private static Context sContext;

    /**
     * KzPush.initPush时保存ApplicationContext，之后的Intent由它发出
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void ackServer(String pushId) {
        // init must run first, since sContext stays null until then.
        Intent intent = new Intent(sContext, SendAckService.class);
        intent.putExtra(PushBuildConfig.KEY_PUSH_ID, pushId);
        sContext.startService(intent);
    }
}
