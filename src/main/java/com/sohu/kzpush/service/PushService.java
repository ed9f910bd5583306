/*
 * Keeps FS push alive. Each start initializes the FS connection and records FS under "push_type".
 * A timer then runs a check every ten minutes. If the FS client exists, is disconnected and FS is
 * still the channel, the check posts a message to a Handler that calls FsPush.retryConnect. The
 * timer is cancelled in onDestroy.
 */
package com.sohu.kzpush.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.push.FsPush;
import com.sohu.kzpush.push.PushInitialization;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 每隔CHECK_PERIOD检测一次FS推送连接，使用FS推送且连接已断开时发起重连
 */
public class PushService extends Service {
	/**
	 * 10 × 60 × 1000 = 600,000 ms. The first check also waits one full period rather than running
	 * at once.
	 */
	private static final int CHECK_PERIOD = 10 * 60 * 1000;  // every 10 minutes
	private Timer timer = new Timer();
	private Context context;
	private Handler handler;

	private static final String TAG = "PushSerivce";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		// The Handler is created in onCreate on the main thread, so retries run there instead of
		// on the Timer thread.
		handler = new RetryHandler();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(FsPush.client != null && !FsPush.client.isConnected()
						&& SharedPreferencesUtils.getInt(context, "push_type") == PushInitialization.FS) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer.schedule(timerTask, CHECK_PERIOD, CHECK_PERIOD);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			FsPush.initializeFSPush(this);
			// FS is recorded only when initializeFSPush returns without throwing.
			SharedPreferencesUtils.putInt(this, "push_type", PushInitialization.FS);
			Log.d(TAG,"PushService reload mqtt");
		} catch (KzPushException e) {
			e.printStackTrace();
		}
		// START_NOT_STICKY means the system does not restart the service after killing it; a
		// restart needs another startService call.
		return START_NOT_STICKY;
	}

	/**
	 * Static, so it holds no reference to the service instance.
	 */
	private static class RetryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				FsPush.retryConnect();
				Log.d(TAG,"Retry connect from PushService");
			} catch (KzPushException e) {
				e.printStackTrace();
			}
		}
	}

}
