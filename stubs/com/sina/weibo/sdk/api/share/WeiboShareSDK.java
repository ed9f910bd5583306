/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK. The Weibo app is absent here, so the API it
 * makes keeps the last request it was sent in sLastRequest, where a run sees what the app shared.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
    public static volatile BaseRequest sLastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                sLastRequest = request;
                return true;
            }
        };
    }
}
