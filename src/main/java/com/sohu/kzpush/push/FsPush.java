/*
 * Runs the library's own MQTT push channel as a small event machine. startPush posts the auth
 * event, which reuses a cached auth token or fetches one from the push server with signed
 * parameters, and then posts the connect event. The connect event builds one shared
 * MqttAndroidClient and connects with the access id as user name and the token as password.
 * Incoming messages go to a ReceiverCallback and connection results go to an MqttActionListener;
 * each is created once and kept in a static field. Credentials come from KzPush or from shared
 * preferences, and the class also binds and unbinds user ids on the server.
 */
package com.sohu.kzpush.push;

import android.content.Context;
import android.util.Log;

import com.sohu.kzpush.MqttActionListener;
import com.sohu.kzpush.ReceiverCallback;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.internal.MqttAndroidClient;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResponseHandler;
import com.sohu.kzpush.utils.KeyUtil;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class FsPush {

    private static final String TAG = "KzPush";
    private static final String EVENT_AUTH = "event_auth";
    private static final String EVENT_CONNECT = "event_connect";

    private static Context mContext;

    /**
     * Cached push-server token, kept only in memory. Null means the next auth event must fetch a
     * new one.
     */
    private static String authToken;


    private static MqttCallback callback;
    private static MqttActionListener listener;
    public static MqttAndroidClient client;

    /**
     * Restores credentials saved by an earlier registration, and starts only if all three were
     * found.
     */
    public static synchronized void initializeFSPush(Context context) throws KzPushException {
        Log.d(TAG, PushBuildConfig.MQTT_HOST+"----"+PushBuildConfig.PUSH_HOST);
        mContext = context;
        if (getFromSP(mContext)){
            startPush(mContext);
        }
    }

    /**
     * Saves the given credentials before starting, so the one-argument overload can later find
     * them in shared preferences.
     */
    public static synchronized void initializeFSPush(Context context, long id, String key, String client) throws KzPushException {
        Log.d(TAG, PushBuildConfig.MQTT_HOST+"----"+PushBuildConfig.PUSH_HOST);

        saveToSP(context, id, key, client);
        startPush(context);
    }

    private static synchronized void startPush(Context context) throws KzPushException {
        mContext = context;
        postEventController(EVENT_AUTH);
    }

    private static void postEventController(String event) throws KzPushException {
        // A switch on strings compares with equals, and an unknown event does nothing.
        switch (event) {
            case EVENT_AUTH:
                authEvent();
                break;
            case EVENT_CONNECT:
                connectEvent();
                break;
            default:
                break;
        }

    }

    private static void authEvent() throws KzPushException {
        // check authToken
        if (getAuthToken() != null) {
            postEventController(EVENT_CONNECT);

        } else {
            //exchange token from server.
            try {
                Map<String, Object> authParams = kzParams();
                // The auth request adds the device token and the ttl to the signed timestamp,
                // access id and sign.
                authParams.put("clientId", KzPush.getClientId());
                authParams.put("ttl", PushBuildConfig.ACCESS_TOKEN_TTL);

                KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_AUTH_URL), authParams, new KzResponseHandler<String>() {
                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, responseBody);
                        try {
                            JSONObject obj = new JSONObject(responseBody);
                            // Expects {"data":{"token":"..."}}. On a parse error nothing is cached
                            // and no connect happens.
                            String authToken = obj.getJSONObject("data").getString("token");
                            setAuthToken(authToken);
                            // Connect runs in the HTTP callback only after the token is set,
                            // because connectEvent reads the token as the password.
                            postEventController(EVENT_CONNECT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String errorStr) {
                        // A failed auth is only logged, and authToken stays null.
                        Log.d(TAG, errorStr);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void connectEvent() throws KzPushException {
        // Creates the shared client on first use, with the MQTT host and KzPush's client id as the
        // MQTT client id. Later calls reuse that client.
        getMqttClient(mContext);

        if (client.isConnected()) {
            Log.d(TAG, "Already connected");
        } else {
            // Not connected yet: connect with the auth token as password.
            IMqttActionListener actionL = getListener();
            MqttCallback callback = getCallback();
            MqttConnectOptions conOpt = new MqttConnectOptions();

            // With clean session off, the broker keeps this client id's session state across
            // reconnects.
            boolean cleanSession = false;
            conOpt.setCleanSession(cleanSession);

            conOpt.setKeepAliveInterval(PushBuildConfig.HEART_BEAT);
            conOpt.setConnectionTimeout(PushBuildConfig.CONNECT_TIME_OUT);
            conOpt.setUserName(String.valueOf(KzPush.getAccessId()));
            // getAuthToken() is non-null here, because the connect event is posted only from
            // authEvent after a token was found or set.
            conOpt.setPassword(getAuthToken().toCharArray());

            // The callback is set before connect, so messages are routed from the very first one.
            client.setCallback(callback);
            try {
                client.connect(conOpt, null, actionL);
            } catch (MqttException e) {
                Log.d(TAG, "MqttException Occurred", e);
            }
        }
    }

    /**
     * Tears down only a client that is connected; a client that exists but is not connected is
     * left in place. Setting the field to null makes the next getMqttClient build a fresh client.
     */
    static void unconnectToService() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            client.unregisterResources();
            client = null;
        }
    }

    public static synchronized void retryConnect() throws KzPushException {
        // only the own MQTT push (type 1) reconnects here
        if (mContext != null && getAuthToken() != null && SharedPreferencesUtils.getInt(mContext, PushBuildConfig.KEY_PUSH_TYPE, PushInitialization.FS) == PushInitialization.FS) {
            Log.d(TAG, "retry it");
            // Clearing the token forces the auth event to fetch a fresh one before it reconnects.
            setAuthToken(null);
            postEventController(EVENT_AUTH);
        }
    }

    static synchronized MqttAndroidClient getMqttClient(Context context) {
        if (client == null) {
            client = new MqttAndroidClient(context, PushBuildConfig.MQTT_HOST, KzPush.getClientId());
            Log.d(TAG, "Kzpush create mqtt client");
        }
        return client;
    }

    private static synchronized MqttCallback getCallback() {
        if (callback == null) {
            callback = new ReceiverCallback(mContext);
        }
        return callback;
    }

    private static synchronized MqttActionListener getListener() {
        if (listener == null) {
            Log.d(TAG, "new listener");
            // Built with the current client. connectEvent calls getMqttClient first, so client is
            // already set on that path.
            listener = new MqttActionListener(client);
        }
        return listener;
    }

    static String getAuthToken() {
        return authToken;
    }

    static void setAuthToken(String newAuthToken) {
        authToken = newAuthToken;
    }

    /**
     * Keys are "access_id", "access_key" and "deviceToken", which getFromSP reads back.
     */
    public static void saveToSP(Context mContext, long id, String key, String client) {
        SharedPreferencesUtils.putLong(mContext, "access_id", id);
        SharedPreferencesUtils.putString(mContext, "access_key",  key);
        SharedPreferencesUtils.putString(mContext, "deviceToken", client);
    }

    private static boolean getFromSP(Context mContext) {
        long id = SharedPreferencesUtils.getLong(mContext, "access_id");
        String key = SharedPreferencesUtils.getString(mContext, "access_key");
        String client = SharedPreferencesUtils.getString(mContext, "deviceToken");
        boolean haveData = false;

        // An id of 0, or a null key or token, counts as no saved data, and KzPush is then left
        // unchanged.
        if (id != 0 && key != null && client != null) {
            KzPush.setClientId(client);
            KzPush.setAccessId(id);
            KzPush.setAccesskey(key);
            haveData = true;
        }
        return haveData;
    }

    public static Map<String, Object> kzParams() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Seconds since the epoch; e.g. 1234567890123 ms becomes 1234567890.
        long timestamp = System.currentTimeMillis() / 1000;
        // The same timestamp is both signed and sent, so the sent value is exactly the one the
        // sign covers.
        String sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timestamp);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("accessId", String.valueOf(KzPush.getAccessId()));
        params.put("sign", sign);
        return params;
    }


    /**
     * Binds userId to this device's token with a POST; the result is only logged.
     */
    public static void registerUser(String userId) throws Exception {
        Map<String, Object> registerUserIdParams = kzParams();

        registerUserIdParams.put("userId", userId);
        registerUserIdParams.put("deviceToken", KzPush.getClientId());
        KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_USERID_URL), registerUserIdParams, new KzResponseHandler<String>() {
            @Override
            public void onSuccess(String responseBody) {
                Log.d(TAG, String.format("Register from server: %s", responseBody));
            }

            @Override
            public void onFailure(String errorStr) {
                Log.d(TAG, String.format("Error Register from server: %s", errorStr));
            }
        });
    }

    public static void unregisterUser(String userId) throws Exception {
        Map<String, Object> registerUserIdParams = kzParams();

        registerUserIdParams.put("userId", userId);
        registerUserIdParams.put("deviceToken", KzPush.getClientId());

        // Sends the same signed parameters as registerUser to the same path, but with DELETE, to
        // remove the binding.
        KzHttpClient.delete(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_USERID_URL), registerUserIdParams, new KzResponseHandler<String>() {
            @Override
            public void onSuccess(String responseBody) {
                Log.d(TAG, String.format("Unregister from server: %s", responseBody));
            }

            @Override
            public void onFailure(String errorStr) {
                Log.d(TAG, String.format("Error Unregister from server: %s", errorStr));
            }
        });
    }

}
