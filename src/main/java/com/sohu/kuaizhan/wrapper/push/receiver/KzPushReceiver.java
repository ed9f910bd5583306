/*
 * Handles a push broadcast for this app's site. If the main activity is inactive, it launches that
 * activity and passes the push URL and id as extras. If the activity is active, it posts a
 * SendPushUrlEvent on the default EventBus instead. On a cold start where no configuration is
 * loaded yet, it first initialises ConfigManager and then handles the same intent again.
 */
package com.sohu.kuaizhan.wrapper.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.greenrobot.eventbus.EventBus;

public class KzPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String url = intent.getStringExtra("get_url");
        String pushId = intent.getStringExtra("push_id");
        String siteId = intent.getStringExtra("site_id");
        // 没有url的推送不带site_id
        if (KZApplication.getInstance().mSiteId.equals(siteId)) {
            if (BaseMainActivity.ACTIVE == 0) {
                // 不活跃
                if (ConfigManager.getInstance().mConfig == null) {
                    // 冷启动没有经过闪屏页：先读配置，再打开主页
                    ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
                        @Override
                        public void onConfigReady() {
                            KZApplication.getInstance().initShare(ConfigManager.getInstance().mConfig.shareConfig);
                            // This second pass finds mConfig set, which the line above already
                            // relies on, so it takes the launch path instead of initialising
                            // again.
                            onReceive(context, intent);
                        }
                    });
                    // Returning here keeps the main screen from opening before the configuration
                    // it is chosen from exists.
                    return;
                }
                Intent mainIntent = new Intent(context, BaseMainActivity.findActivityByConfig());
                // A push with an empty URL just opens the main screen without extras.
                if (!TextUtils.isEmpty(url)) {
                    mainIntent.putExtra("INTENT_KEY_TARGET_URL", url);
                    mainIntent.putExtra("push_id", pushId);
                }
                // Needed because a receiver's context has no activity task to start into.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            } else {
                // 活跃
                if (!TextUtils.isEmpty(url)) {
                    EventBus.getDefault().post(new SendPushUrlEvent(url, pushId));
                }
            }
        }
    }
}
