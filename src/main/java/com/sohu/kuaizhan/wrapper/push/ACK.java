/*
 * Tells the push server that the notification with a given push id was opened. The method builds a
 * parameter map with the push id, the client id as the device token, opened set to 1, and a sign
 * computed from the access id, access key and current timestamp. It then posts the map
 * asynchronously to the push acknowledgement URL. The outcome is only logged, and nothing is
 * returned to the caller.
 */
package com.sohu.kuaizhan.wrapper.push;

import android.util.Log;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResponseHandler;
import com.sohu.kzpush.utils.KeyUtil;

import java.util.HashMap;
import java.util.Map;

public class ACK {
    public static void clickAckServer(String currentPushId) {
        // A null push id sends nothing, but the closing log line below still runs.
        if (currentPushId != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("pushId", currentPushId);
            params.put("deviceToken", KzPush.getClientId());
            params.put("opened", 1);
            String sign;
            // Any exception while computing the sign or reading the credentials abandons the
            // report without sending a request.
            try {
                // timestamp in seconds
                final long timestamp = System.currentTimeMillis() / 1000;
                sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timestamp);
                params.put("sign", sign);
                params.put("timestamp", timestamp);
                params.put("accessId", KzPush.getAccessId());

            } catch (Exception e) {
                Log.d("tag", "delivery complete error");
                return;
            }
            // The post is asynchronous, so this method returns before either callback runs.
            KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_ACK_URL), params, new KzResponseHandler<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.d("tag", "delivery complete success"+ s);
                }

                @Override
                public void onFailure(String s) {
                    Log.d("tag", "delivery complete fail" + s);
                }
            });
        }
        // This line runs for a null id and after a request has been queued, but not after a
        // signing failure, and it says nothing about whether the server accepted the report.
        Log.d("tag", "Delivery complete yes");
    }
}
