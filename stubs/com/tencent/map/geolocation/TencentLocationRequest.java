/*
 * Stand-in for the Tencent location SDK's request options. The stand-in manager answers with its
 * one device position, so the cache flag changes nothing.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }
}
