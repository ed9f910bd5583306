/*
 * Stand-in for the Tencent X5 browser SDK's WebView (the X5 engine is not available here): the
 * system android.webkit.WebView under the SDK's name, as the SDK itself uses when no X5 core is
 * installed.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
