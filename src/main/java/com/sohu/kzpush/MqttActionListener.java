/*
 * Handles the result of an MQTT connect. On success it subscribes the client to two topic filters,
 * one keyed by the push access id and one by the client id, both at the configured QoS. Failures
 * of the connect or of the subscribe call are only logged.
 */
package com.sohu.kzpush;

import android.util.Log;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.internal.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * MQTT连接结果：连上后订阅本站(access_id)和本设备(deviceToken)的频道
 */
public class MqttActionListener implements IMqttActionListener {

    private static final String TAG = "KzAction";

    private final MqttAndroidClient client;

    public MqttActionListener(MqttAndroidClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Each filter ends in the MQTT multi-level wildcard, so every subtopic under kzapp/<id>/
        // is matched.
        String[] topics = {String.format("kzapp/%s/#", KzPush.getAccessId()),
                String.format("kzapp/%s/#", KzPush.getClientId())};
        try {
            client.subscribe(topics, new int[]{PushBuildConfig.QOS, PushBuildConfig.QOS});
            Log.d(TAG, "Connected, subscribing " + topics[0] + " " + topics[1]);
        } catch (MqttException e) {
            Log.d(TAG, "Subscribe failed", e);
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.d(TAG, "Connect failed", exception);
    }
}
