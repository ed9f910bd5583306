/*
 * Stand-in for the Tencent location SDK's result type: the position that TencentLocationManager
 * (this package) hands to a listener. No location service can be reached here.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    String getAddress();

    double getLatitude();

    double getLongitude();
}
