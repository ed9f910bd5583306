/*
 * Turns FS push broadcasts into system notifications. A notification is shown only when the
 * message has text and its channel starts with this site's or this device's prefix, and
 * "show_push" is not switched off. Tapping it sends a NOTIFICATION_CLICKED broadcast that carries
 * the url, push id and site id.
 */
package com.sohu.kzpush.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.kzpush.R;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

/**
 * @description  SDK内部FS推送使用的Brocast，用于判别有消息进入并显示通知。
 */
public class FSReceiver extends BroadcastReceiver {
	/**
	 * Static, so it is shared by every receiver instance in the process and restarts at 1 when the
	 * process does. It serves as both the notification id and the PendingIntent request code, so
	 * FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications.
	 */
	private static int notificationId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Channel prefixes: "kzapp/<access_id>" for site-wide messages and "kzapp/<deviceToken>"
		// for this device. For example, access id 42 matches the channel "kzapp/42/news".
		String targetSite = String.format("kzapp/%s",SharedPreferencesUtils.getLong(context, "access_id"));
		String targetDevice = String.format("kzapp/%s",SharedPreferencesUtils.getString(context, "deviceToken"));
		// "show_push" defaults to true, so notifications appear unless it is explicitly set to
		// false.
		if (intent.getAction().equals("com.sohu.kzpush.action.NOTIFICATION_RECEIVED") &&
				   SharedPreferencesUtils.getBoolean(context,"show_push",true)) {
			String channel = intent.getExtras().getString("com.sohu.kzpush.Channel");
			String data = intent.getExtras().getString("com.sohu.kzpush.Data");
			String url = intent.getExtras().getString("com.sohu.kzpush.Url");
            String pushId = intent.getStringExtra("push_id");
			Log.d("TEST",channel + "----" + targetSite + "..." + data);
			if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(channel) &&
					(channel.startsWith(targetSite) || (targetDevice != null && channel.startsWith(targetDevice)))) {
				Intent resultIntent = new Intent("com.sohu.kzpush.action.NOTIFICATION_CLICKED");

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setSmallIcon(getAppIcon(context))
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						.setAutoCancel(true)
						.setContentTitle(getAppLable(context));
				try {
					mBuilder.setContentText(data);
					mBuilder.setTicker(data);
					// Extras are attached only when a url is present; without one, the click
					// broadcast carries no extras at all.
					if (url != null) {
						resultIntent.putExtra("get_url", url);
                        resultIntent.putExtra("push_id",pushId);
                        resultIntent.putExtra("site_id", SharedPreferencesUtils.getString(context,"site_id"));
                    }
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(pendingIntent);
					NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.notify(notificationId, mBuilder.build());
					// The counter advances only after notify succeeds, so a failed build reuses
					// the same id for the next message.
					notificationId++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	  /**
	   * Returns the app's label, or "Unknown" if the package lookup fails.
	   */
	  private String getAppLable(Context pContext) {
	     PackageManager lPackageManager = pContext.getPackageManager();
	     ApplicationInfo lApplicationInfo = null;
	     try {
	        lApplicationInfo = lPackageManager.getApplicationInfo(
	           pContext.getApplicationInfo().packageName, 0);
	     } catch (final PackageManager.NameNotFoundException e) {
	     }
	     return (String) (lApplicationInfo != null ? lPackageManager
	        .getApplicationLabel(lApplicationInfo) : "Unknown");
	  }

    /**
     * Falls back to the library's own ic_launcher when the app's icon cannot be looked up.
     */
    private int getAppIcon(Context context) {
        PackageManager lPackageManager = context.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(
                    context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return lApplicationInfo != null ? lApplicationInfo.icon : R.drawable.ic_launcher;
    }
}
