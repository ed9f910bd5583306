/*
 * Stand-in for the Tencent location SDK's listener: TencentLocationManager (this package) calls it
 * on the main thread with a position or an error code.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
