/*
 * Receives MQTT messages for the push client and turns each one into an Android broadcast for
 * apps. The payload is split at its first '|' into a push id and a JSON body. Gson parses the body
 * into ReceivedData, and its message and URL go into an intent together with the topic and the
 * push id. After the broadcast is sent, IntentUtils.ackServer is called with the push id. A lost
 * connection is only logged.
 */
package com.sohu.kzpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.data.ReceivedData;
import com.sohu.kzpush.utils.IntentUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ReceiverCallback implements MqttCallback {

    private static final String TAG = "KzAction";

    Context context;

    /**
     * Push id of the message being handled. messageArrived sets it and sendIntent reads it, so it
     * always holds the id of the latest message.
     */
    String currentPushId;
    public ReceiverCallback(Context c) {
       context = c;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.d(TAG, "Connection lost");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // new String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
        Log.d(TAG, String.format("callback receiving %s and %s", topic, new String(message.getPayload())));
        // The limit of 2 splits only at the first '|', so a body that contains '|' stays whole;
        // e.g. "42|{\"a\":\"x|y\"}" gives ["42", "{\"a\":\"x|y\"}"].
        String[] msg = new String(message.getPayload()).split("\\|", 2);

        //  payload is "<push_id>|<json data>"
        if (msg.length < 2) {
            Log.d(TAG, "message without push id dropped");
            return;
        }
        currentPushId = msg[0];

        String data = msg[1];
        Gson gson = new Gson();
        ReceivedData receivedData = gson.fromJson(data, ReceivedData.class);
        sendIntent(topic, receivedData);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void sendIntent(String channel, ReceivedData data) {

        Intent callbackIntent = new Intent(PushBuildConfig.CALLBACK_TO_APPS);
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_CHANNEL, channel);
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_DATA, data.getMessage());
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_URL, data.getUrl());
        callbackIntent.putExtra(PushBuildConfig.KEY_PUSH_ID, currentPushId);
        context.sendBroadcast(callbackIntent);
        // The ack is made after the broadcast, and only for messages that got past the push-id
        // check.
        IntentUtils.ackServer(currentPushId);
    }
}
