/*
 * Base handler that remembers the calling WebView and its Activity through weak references, so a
 * pending handler does not keep them alive. Subclasses launch activities through
 * WardenApiDelegate, which routes the result back to onActivityResult, and they answer the page
 * with sendResult, which runs a JavaScript callback in the WebView. call must run before the other
 * methods, since they read the references it sets.
 */
package com.sohu.kuaizhan.web_core.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public abstract class WardenApiBase implements WardenApi {

    /**
     * Shared by all handlers and incremented on each getRequestCode call, so codes run 2016, 2017
     * and so on across the process.
     */
    private static int sNextRequestCode = 2016;
    protected WeakReference<WebView> mWebView;
    protected WeakReference<Activity> mActivity;


    @Override
    public void call(WebView host, String requestUrl) {
        mWebView = new WeakReference<>(host);
        // The WebView's context must be an Activity, or this cast throws ClassCastException.
        mActivity = new WeakReference<>((Activity) host.getContext());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = mActivity.get();
        if (activity != null) {
            WardenApiDelegate.startActivityForResult(intent, requestCode, this, activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //will be overrided
    }

    protected int getRequestCode() {
        return sNextRequestCode++;
    }

    public void sendResult(String resultCallback, String data) {
        WebView webView = mWebView.get();
        if (webView != null) {
            StringBuilder builder = new StringBuilder();
            // With callback "cb" and data it's x, the URL becomes javascript:cb('it\'s x'); empty
            // or null data gives javascript:cb();
            builder.append("javascript:").append(resultCallback).append("(");
            if (!TextUtils.isEmpty(data)) {
                builder.append("'").append(escapeJsString(data)).append("'");
            }
            builder.append(");");
            LogUtils.e(builder.toString());
            webView.loadUrl(builder.toString());
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                case '\'':
                case '"':
                    out.append('\\').append(c);
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

}
