/*
 * Reports a push delivery to the server. Each start reads the push id from the intent and posts it
 * with the device token, the receive flag and a signature. The signature is built from the access
 * id, the access key and the current time in seconds. The service stops itself right after issuing
 * the post; the response is only logged.
 */
package com.sohu.kzpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResponseHandler;
import com.sohu.kzpush.utils.KeyUtil;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description  回调服务，向服务器发送推送到达的Ack
 */
public class SendAckService extends Service{


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String currentPushId = intent.getStringExtra("push_id");
        ackServer(currentPushId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 回调服务器
     */
    public void ackServer(String currentPushId){
        // With no push id nothing is sent and the service simply stops.
        if( currentPushId != null) {
            Map<String,Object> paramsMap = new HashMap<>();
            paramsMap.put("pushId",currentPushId);
            paramsMap.put("deviceToken",SharedPreferencesUtils.getString(this, "deviceToken"));
            paramsMap.put("receive",PushBuildConfig.RECEIVE_ACK);
            try {
                // The timestamp is in seconds, for example 12,345,678 ms → 12345. The same value
                // is both signed and sent, so the server can check the signature against it.
                long timestamp = System.currentTimeMillis() / 1000;
                String sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timestamp);
                paramsMap.put("sign",sign);
                paramsMap.put("timestamp",timestamp);
                paramsMap.put("accessId",KzPush.getAccessId());
            } catch (Exception e) {
                // If signing fails, the service stops without sending an ack.
                stopSelf();
                return;
            }
            KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_ACK_URL), paramsMap,
                    new KzResponseHandler<String>() {

                        @Override
                        public void onSuccess(String data) {
                            Log.d("tag", "delivery complete success" + data);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Log.d("tag", "delivery complete fail" + msg);
                        }

                    });
        }
        // The service stops as soon as post returns, without waiting for the success or failure
        // callbacks.
        this.stopSelf();
        Log.d("tag", "Delivery complete yes");
    }
}
