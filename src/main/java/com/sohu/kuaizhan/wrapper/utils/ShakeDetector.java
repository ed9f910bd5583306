/*
 * Accelerometer listener whose state is the time of the last counted shake and the running count.
 * Both are updated only when a reading passes the threshold and the spacing rules.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度超过重力的SHAKE_THRESHOLD倍算一次摇动，
 * 连续摇动的次数通过OnShakeListener回调，停顿超过RESET_TIME后重新计数
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 2.5f;
    //两次摇动的最小间隔
    private static final long SHAKE_INTERVAL = 500;
    private static final long RESET_TIME = 3000;

    private OnShakeListener mListener;
    private long mLastShakeTime;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A device at rest reads about 1g, so only a total above 2.5g counts. For example, 20 m/s²
        // on each axis is about 3.5g.
        if (mListener == null || Math.sqrt(x * x + y * y + z * z) <= SHAKE_THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - mLastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        // Gaps from 500ms to 3s continue the count, and a longer gap starts over at 1. The first
        // shake also starts at 1, because the last time is still 0.
        if (now - mLastShakeTime > RESET_TIME) {
            mShakeCount = 0;
        }
        mLastShakeTime = now;
        mShakeCount++;
        mListener.onShake(mShakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 精度变化不影响摇动判断
    }

    public interface OnShakeListener {
        void onShake(int count);
    }
}
