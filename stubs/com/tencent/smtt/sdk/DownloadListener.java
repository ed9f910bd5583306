/*
 * Stand-in for the Tencent X5 browser SDK's DownloadListener: the system one under the SDK's name,
 * so that it can be handed to the system WebView.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
