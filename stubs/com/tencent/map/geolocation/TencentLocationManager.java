/*
 * Stand-in for the Tencent location SDK's manager, a device service that cannot run here. It
 * answers each request once, on the main thread, with the device position set through
 * setDevicePosition (a run or test sets it), or with ERROR_UNKNOWN while none is set; a listener
 * removed before the answer gets none.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {
    private static TencentLocationManager sInstance;
    private static Position sPosition;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<TencentLocationListener> mListeners = new ArrayList<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    /**
     * Sets the position the device reports; a null address clears it, and lookups fail.
     */
    public static void setDevicePosition(double latitude, double longitude, String address) {
        sPosition = address == null ? null : new Position(latitude, longitude, address);
    }

    /**
     * Returns 0 when the request is accepted; the answer follows on the main thread.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        mListeners.add(listener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    return;
                }
                Position position = sPosition;
                if (position != null) {
                    listener.onLocationChanged(position, TencentLocation.ERROR_OK, "OK");
                } else {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no position");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        mListeners.remove(listener);
    }

    private static class Position implements TencentLocation {
        private final double mLatitude;
        private final double mLongitude;
        private final String mAddress;

        Position(double latitude, double longitude, String address) {
            mLatitude = latitude;
            mLongitude = longitude;
            mAddress = address;
        }

        @Override
        public String getAddress() {
            return mAddress;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }
    }
}
