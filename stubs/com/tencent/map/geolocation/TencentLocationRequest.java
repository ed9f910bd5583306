/*
 * Stand-in for the Tencent location SDK's request options. The stand-in manager answers with its
 * one device position, so the cache flag is only kept.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private boolean mAllowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        mAllowCache = allowCache;
        return this;
    }
}
