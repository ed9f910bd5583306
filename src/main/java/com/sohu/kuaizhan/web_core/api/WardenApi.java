/*
 * Contract for a native handler invoked from a web page, with activity-result round trips.
 */
package com.sohu.kuaizhan.web_core.api;

import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

public interface WardenApi {

    void call(WebView host, String requestUrl);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startActivityForResult(Intent intent, int requestCode);

}
