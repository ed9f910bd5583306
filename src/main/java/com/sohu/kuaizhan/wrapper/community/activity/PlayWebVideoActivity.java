/*
 * Shows a full-screen plain WebView with JavaScript enabled and loads the URL from the video_url
 * extra. The default WebViewClient keeps navigations inside this view instead of handing them to a
 * browser app.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 播放网络视频：在网页中打开视频的播放地址（extra video_url）
 */
public class PlayWebVideoActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("video_url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy() finishes tearing down the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
