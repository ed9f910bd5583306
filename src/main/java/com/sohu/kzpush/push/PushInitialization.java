/*
 * Picks the push channel for this device: the library's own FS connection, Huawei or Xiaomi. The
 * choice is made from the channel code stored under "push_type" and the site flags in a
 * PushDetail. registerThirdPush tears down the current channel and starts the next one. Huawei and
 * Xiaomi results arrive later through initHWStatus (called from HWReceiver.onToken) and
 * initXMStatus. Those callbacks record the new code and subscribe this client's topics. Failure
 * paths fall back to FS.
 */
package com.sohu.kzpush.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushException;
import com.huawei.android.pushagent.api.PushManager;
import com.sohu.kzpush.api.KzPush;
import lib.kuaizhan.sohu.com.baselib.model.PushDetail;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.service.PushService;
import com.sohu.kzpush.utils.MachineJudgeUtils;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Push channel codes stored under "push_type".
 */
public class PushInitialization {

    public static final int FS = 1;
    public static final int HW = 2;
    public static final int XM = 3;

    /**
     * 注册第三方推送
     */
    public static void registerThirdPush(final Context mContext, PushDetail data) {
        // When the stored channel is Huawei and Huawei is now disabled, the saved Huawei token is
        // deregistered. Xiaomi is then tried only when it is enabled and both its id and key are
        // non-empty; otherwise FS starts. When Huawei stays enabled a fresh token is requested,
        // and the switch completes in initHWStatus.
        if (SharedPreferencesUtils.getInt(mContext, "push_type", FS) == HW) {
            if (!data.openHw) {
                PushManager.deregisterToken(mContext, SharedPreferencesUtils.getString(mContext, "hw_push_token"));
                if (data.openXm && !TextUtils.isEmpty(data.xmId) && !TextUtils.isEmpty(data.xmKey)) {
                    MiPushClient.registerPush(mContext, data.xmId, data.xmKey);
                } else {
                    initFSPush(mContext);
                }
            } else {
                PushManager.requestToken(mContext);
                //call initHWStatus after call hw sdk onToken call back
            }
        } else if (SharedPreferencesUtils.getInt(mContext, "push_type", FS) == XM) {
            // Huawei takes priority over Xiaomi, but only on EMUI devices.
            if (data.openHw && MachineJudgeUtils.isEMUI()) {
                MiPushClient.unregisterPush(mContext);
                PushManager.requestToken(mContext);
                //call initHWStatus after call hw sdk onToken call back
            } else if(!data.openXm) {
                MiPushClient.unregisterPush(mContext);
                initFSPush(mContext);
            }  else if (data.openXm && !TextUtils.isEmpty(data.xmId) && !TextUtils.isEmpty(data.xmKey)){
                // When openXm is true but the id or key is empty, no branch runs and the stored
                // channel stays XM.
                MiPushClient.registerPush(mContext,data.xmId, data.xmKey);
            }
        } else if (SharedPreferencesUtils.getInt(mContext, "push_type", FS) ==  FS) {
            // On FS, the FS connection is dropped before Huawei or Xiaomi registration starts.
            // "push_type" stays FS until the matching status callback records the new channel.
            if (data.openHw && MachineJudgeUtils.isEMUI()) {
                FsPush.unconnectToService();
                PushManager.requestToken(mContext);
                //call initHWStatus after call hw sdk onToken call back
            } else if (data.openXm && !TextUtils.isEmpty(data.xmId) && !TextUtils.isEmpty(data.xmKey)){
                FsPush.unconnectToService();
                MiPushClient.registerPush(mContext,data.xmId, data.xmKey);
            } else  {
                initFSPush(mContext);
            }
        }
    }

    private static void saveXmKeysInSp(Context context,String xmId,String xmKey) {
        SharedPreferencesUtils.putString(context, "xm_id", xmId);
        SharedPreferencesUtils.putString(context, "xm_secret", xmKey);
    }

    /**
     * 启动fs push框架
     */
    private static void initFSPush(Context context) {
        // FS is recorded before the connect attempt, so "push_type" reads FS even if
        // initializeFSPush throws.
        SharedPreferencesUtils.putInt(context, "push_type", FS);
        try {
            FsPush.initializeFSPush(context, KzPush.getAccessId(), KzPush.getAccessKey(),KzPush.getClientId());
        } catch (KzPushException e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米SDK注册结果处理，失败时改用FS推送服务
     */
    public static void initXMStatus(final Context context, boolean isSuccess) {
        if (isSuccess) {
            // Topics are subscribed only on the transition into XM, so repeated successful
            // registrations do not resubscribe.
            if (SharedPreferencesUtils.getInt(context, "push_type") != XM) {
                SharedPreferencesUtils.putInt(context, "push_type", XM);
                subscribeClientChannel(context);
            }
        } else {
            // On failure the app falls back to FS through PushService, whose onStartCommand
            // initializes FS and records FS.
            MiPushClient.unregisterPush(context);
            context.startService(new Intent(context, PushService.class));
        }
    }

    /**
     * 华为SDK获得Token客服端订阅
     */
    public static void initHWStatus(Context context, String hwToken) {
        // The token is saved on every callback so that registerThirdPush can later deregister it.
        // Subscription happens only when switching into HW.
        SharedPreferencesUtils.putString(context, "hw_push_token", hwToken);
        if (SharedPreferencesUtils.getInt(context, "push_type") != HW) {
            SharedPreferencesUtils.putInt(context, "push_type", HW);
            subscribeClientChannel(context);
        }
    }

    /**
     * 客服端订阅
     */
    private static void subscribeClientChannel(Context context) {
        String clientId = KzPush.getClientId();
        // Two topics of the form "kzapp/<id>/#" are subscribed, one for the access id (the whole
        // site) and one for the client id (this device). For example, access id 42 gives
        // "kzapp/42/#". Xiaomi receives them as two topic subscriptions and Huawei as two named
        // tags.
        if (SharedPreferencesUtils.getInt(context, "push_type",FS) == XM) {
            MiPushClient.subscribe(context, String.format("kzapp/%s/#", KzPush.getAccessId()), null);
            MiPushClient.subscribe(context, String.format("kzapp/%s/#", clientId), null);
        } else if  (SharedPreferencesUtils.getInt(context, "push_type", FS) == HW){
            Map<String,String> map = new HashMap<>();
            map.put("kzapp_site",String.format("kzapp/%s/#", KzPush.getAccessId()));
            map.put("kzapp_single_device",String.format("kzapp/%s/#",clientId));
            try {
                PushManager.setTags(context,map);
            } catch (PushException e) {
                e.printStackTrace();
                // If the tags cannot be set, "push_type" reverts to FS, but no FS connection is
                // started here.
                SharedPreferencesUtils.putInt(context,"push_type",FS);
            }
        }
    }
}
