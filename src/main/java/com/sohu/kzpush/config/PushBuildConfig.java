/*
 * Holds the push library's constants: MQTT quality of service, timeouts, shared-preference keys,
 * broadcast actions and extras, and API paths. PUSH_HOST and MQTT_HOST are not final, so
 * enableDebug can replace them. getPostHostURl reads the current PUSH_HOST on each call, so only
 * URLs built after the switch use the new host.
 */
package com.sohu.kzpush.config;

public class PushBuildConfig {

    /**
     * QoS 2 is MQTT's exactly-once delivery level.
     */
    public static final int QOS = 2;
    /**
     * Passed to MqttConnectOptions.setConnectionTimeout, which takes seconds.
     */
    public static final int CONNECT_TIME_OUT = 60;
    /**
     * Passed to MqttConnectOptions.setKeepAliveInterval, which takes seconds.
     */
    public static final int HEART_BEAT = 240;
    public static final String KEY_GET_URL = "get_url";
    public static final String CALLBACK_TO_APPS = "com.sohu.kzpush.action.NOTIFICATION_RECEIVED";
    public static final String CALLBACK_TO_APPS_CHANNEL = "com.sohu.kzpush.Channel";
    public static final String CALLBACK_TO_APPS_DATA    = "com.sohu.kzpush.Data";
    public static final String CALLBACK_TO_APPS_URL     = "com.sohu.kzpush.Url";
    public static final String CALLBACK_TO_GET_URL = "com.sohu.kzpush.action.NOTIFICATION_CLICKED";
    /**
     * Sent as the ttl field of the auth token request.
     */
    public static final int ACCESS_TOKEN_TTL = 1440;
    public static final int RECEIVE_ACK = 1;
    public static final long RETRY_DELAY = 300000;
    public static String PUSH_HOST = "https://push-host.example/";
    public static String MQTT_HOST = "ssl://push-host.example:8883" ;


    public static final String GET_THIRD_PUSH_URL = "https://config-host.example/app/config/push/";
    public static final String GET_THIRD_PUSH_URL_DEBUG="https://config-test-host.example/app/config/push/";

    public static final String PUSH_AUTH_URL = "api/v1/tokens/token";
    public static final String PUSH_REGISTER_URL = "api/v1/devices/device";
    public static final String PUSH_REGISTER_USERID_URL = "api/v1/devices/user";
    public static final String PUSH_ACK_URL = "api/v1/stats/inc";

    public static final String KZ_PUSH = "com.sohu.kzpush";

    public static final String KEY_HW_PUSH_TOKEN = "hw_push_token";
    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_XM_ID = "xm_id";
    public static final String KEY_XM_SECRET = "xm_secret";
    public static final String KEY_SITE_ID = "site_id";
    public static final String KEY_PUSH_TYPE= "push_type";

    //  switches the push and MQTT hosts to the local test servers
    public static void enableDebug(boolean enable){
        if(enable){
            PUSH_HOST = "http://192.168.44.196:1818/";
            MQTT_HOST = "tcp://192.168.44.196:1883";
        }
    }

    /**
     * Plain concatenation, so pushUrl must not begin with '/' because PUSH_HOST already ends in
     * one; e.g. PUSH_HOST plus PUSH_ACK_URL gives the host followed by api/v1/stats/inc.
     */
    public static String getPostHostURl(String pushUrl){
        return PUSH_HOST+pushUrl;
    }

    /**
     * siteId is appended as is, so a null siteId puts the text "null" at the end of the URL.
     */
    public static String getThirdPushURL(boolean isDebug,String siteId){
        if(isDebug){
            return GET_THIRD_PUSH_URL_DEBUG + siteId;
        }else {
            return GET_THIRD_PUSH_URL + siteId;        }
    }
}
