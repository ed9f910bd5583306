/*
 * Static entry point for the push library. initPush stores the access id, key, request token and
 * site id in static fields. If no device token is saved, it registers the device with the push
 * server to get one. Otherwise it goes straight to fetching the site's push configuration, which
 * is handed to PushInitialization.registerThirdPush. pausePush and resumePush save a show_push
 * flag, and when the stored push type is not FS they also switch the Xiaomi and Huawei clients.
 * User ids are bound to the device or unbound from it through FsPush. initPush must run first,
 * because pause, resume and the user calls depend on the context and credentials it sets.
 */
package com.sohu.kzpush.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.PushManager;
import com.sohu.kzpush.config.PushBuildConfig;
import lib.kuaizhan.sohu.com.baselib.model.PushConfig;
import com.sohu.kzpush.exception.ExceptionCode;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResponseHandler;
import com.sohu.kzpush.push.FsPush;
import com.sohu.kzpush.push.PushInitialization;
import com.sohu.kzpush.utils.IntentUtils;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.sohu.kzpush.utils.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * APIs for KzPush
 */
public class KzPush {

    private static final String TAG = "KzPush";
    /**
     * Context kept from initPush; it stays null until initPush runs.
     */
    private static Context mContext;
    private static long accessId;
    /**
     * Token sent with the push-config request in requestPushConfig.
     */
    private static String requestToken;


    private static String accessKey;
    /**
     * Device token returned by the server and cached in shared preferences under "device_token".
     * FsPush can also set it from saved data through setClientId.
     */
    private static String clientId;

    /**
     * Makes requestPushConfig use the test config URL; it is set by enableDebug.
     */
    private static boolean debug;
    private static String siteId;

    public static void resumePush(){
        // The flag is saved for every push type. For FS it is the only effect of this call.
        SharedPreferencesUtils.putBoolean(mContext, "show_push", true);
        //  push type 1 is the own MQTT push, the others are third party pushes
        if (SharedPreferencesUtils.getInt(mContext, PushBuildConfig.KEY_PUSH_TYPE, PushInitialization.FS) != PushInitialization.FS){
            // When the type is not FS, both third-party clients are switched, so whichever one is
            // active is covered.
            MiPushClient.resumePush(mContext, null);
            PushManager.enableReceiveNotifyMsg(mContext, true);
        }

    }

    public static void pausePush(){
        SharedPreferencesUtils.putBoolean(mContext, "show_push", false);
        if (SharedPreferencesUtils.getInt(mContext, PushBuildConfig.KEY_PUSH_TYPE, PushInitialization.FS) != PushInitialization.FS){
            MiPushClient.pausePush(mContext, null);
            PushManager.enableReceiveNotifyMsg(mContext, false);
        }

    }

    public static void enableDebug(boolean enable){
        debug=enable;
        // PushBuildConfig swaps the push and MQTT hosts when the flag is true.
        PushBuildConfig.enableDebug(enable);
    }


    public static void initPush(Context context, long accessID, String accessKey, String token, String site_id) {

        mContext = context;
        accessId = accessID;
        KzPush.accessKey = accessKey;
        requestToken = token;
        siteId = site_id;
        IntentUtils.init(context);

        SharedPreferencesUtils.putString(mContext, PushBuildConfig.KEY_SITE_ID, site_id);
        String devicetoken = SharedPreferencesUtils.getString(mContext, "device_token");
        // An empty or missing saved token means the device has not registered yet. Registration
        // errors are printed and swallowed, so initPush itself never throws.
        if (TextUtils.isEmpty(devicetoken)){
            try {
                registerEvent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            clientId=SharedPreferencesUtils.getString(mContext, "device_token");
            requestPushConfig();
        }

    }

    /**
     * Starts registration with the third-party service named by the stored push type, and returns
     * whether a register call was made. HW asks PushManager for a token. XM registers with
     * MiPushClient using the saved id and secret, or resets the type to FS if no id is saved. Any
     * other type does nothing and returns false.
     */
    private static boolean firstInitThirdPush(Context context){
        int pushType = SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE);

        boolean needRegister = true;
        switch (pushType){

            case PushInitialization.HW:
                PushManager.requestToken(context);
                break;
            case PushInitialization.XM:
                if (TextUtils.isEmpty(SharedPreferencesUtils.getString(context, PushBuildConfig.KEY_XM_ID))){
                    needRegister = false;
                    //  no Xiaomi id configured, fall back to the own MQTT push
                    SharedPreferencesUtils.putInt(context, PushBuildConfig.KEY_PUSH_TYPE, PushInitialization.FS);
                }else {
                    MiPushClient.registerPush(context,  SharedPreferencesUtils.getString(context, PushBuildConfig.KEY_XM_ID),  SharedPreferencesUtils.getString(context, PushBuildConfig.KEY_XM_SECRET));
                }
                break;
            default:
                needRegister = false;
                break;
        }

        return needRegister;
    }

    public static void registerUserId(String userId) {
        try {
            FsPush.registerUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unRegisterUserId(String userId) {
        try {
            FsPush.unregisterUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestPushConfig() {
        // The URL ends with the site id from initPush; e.g. site id "123" gives the config URL
        // followed by "123", and debug picks the test host. A failure is only logged and is not
        // retried.
        KzHttpClient.get(PushBuildConfig.getThirdPushURL(debug ,siteId), new KzResponseHandler<PushConfig>(PushConfig.class) {
            @Override
            public void onSuccess(PushConfig responseBody) {
                PushInitialization.registerThirdPush(mContext, responseBody.data);
            }

            @Override
            public void onFailure(String errorStr) {
               Log.d("tag", errorStr);
            }
        }, requestToken);
    }

    private static void registerEvent() throws KzPushException {
        clientId = SharedPreferencesUtils.getString(mContext, "device_token");

        // Registration runs only with a positive access id and a non-empty access key. Otherwise
        // nothing happens and no error is raised.
        if (accessId > 0 && !StringUtil.isEmpty(accessKey)) {
            // clientId here is the saved token, so a non-null value skips the server call and goes
            // straight to the config request.
            if (clientId !=null){
                requestPushConfig();
            }else {
                try {
                    // The signed timestamp, access id and sign from FsPush.kzParams form the whole
                    // registration body.
                    Map<String, Object> registerParams = FsPush.kzParams();

                    KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_URL), registerParams, new KzResponseHandler<String>() {
                        @Override
                        public void onSuccess(String responseBody) {
                            Log.i(TAG, responseBody);
                            try {
                                JSONObject obj = new JSONObject(responseBody);
                                // Expects a body like {"data":{"deviceToken":"..."}}. Any parse
                                // error is printed, and then the config request is not made.
                                clientId = obj.getJSONObject("data").getString("deviceToken");

                                //  save access_id and access_key, so they are restored on the next start
                                FsPush.saveToSP(mContext, accessId, accessKey, clientId);
                                // The token is stored under two keys: "deviceToken" by saveToSP,
                                // and "device_token" here. initPush checks "device_token" on later
                                // starts.
                                SharedPreferencesUtils.putString(mContext, "device_token", clientId);
                                requestPushConfig();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String errorStr) {
                            Log.e(TAG, errorStr);
                        }
                    });
                } catch (Exception e) {
                    Log.i(TAG, "KzPush Register error");
                    // Only a failure while building the parameters or starting the post lands
                    // here. An HTTP failure reaches onFailure instead and is only logged.
                    throw new KzPushException(ExceptionCode.REGISTER_ERROR);
                }
            }

        }
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientID) {
        // FsPush uses this to restore the token from saved data.
        clientId = clientID;
    }

    public static long getAccessId() {
        return accessId;
    }

    public static void setAccessId(long accessID) {
        accessId = accessID;
    }


    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccesskey(String key) {
        accessKey = key;
    }


}
