/*
 * Thin wrapper around Paho's MqttAsyncClient that keeps session state only in memory, so nothing
 * survives a process restart. Connect, subscribe and disconnect pass straight through and return
 * Paho tokens, and callbacks set here run on Paho's threads. unregisterResources tears the client
 * down, and it ends with close, after which the Paho client cannot be reused.
 */
package com.sohu.kzpush.internal;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送SDK的MQTT客户端，运行在应用进程内，由Paho的MqttAsyncClient完成连接、订阅和收消息。
 * 回调在Paho的线程中调用。
 */
public class MqttAndroidClient {

    private final MqttAsyncClient client;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            // A bad server URI or client id makes Paho throw MqttException, which is rethrown
            // unchecked so construction fails.
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.connect(options, userContext, callback);
    }

    public IMqttToken subscribe(String[] topics, int[] qos) throws MqttException {
        return client.subscribe(topics, qos);
    }

    public IMqttToken disconnect() throws MqttException {
        return client.disconnect();
    }

    /**
     * 释放客户端的连接、线程和资源：尚未断开时等最多1秒让disconnect发出，然后强制断开
     */
    public void unregisterResources() {
        try {
            // A zero quiesce time means in-flight work is not waited on, and 1000 ms bounds the
            // wait for the disconnect to be sent before the connection is dropped.
            client.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            // 已经断开
        }
        try {
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
