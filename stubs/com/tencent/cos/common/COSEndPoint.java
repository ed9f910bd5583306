/*
 * Stand-in for the Tencent COS v4 SDK's regions. Every region's files go to the replacement
 * live server (see COSClient), which keeps them and serves them back.
 */
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_TJ("https://api.livestore.example/cos/tj");

    private final String mUrl;

    COSEndPoint(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
