/*
 * Stand-in for the Tencent X5 browser SDK's core downloader: no X5 core can be fetched here, so
 * there is never anything to download.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    public static boolean needDownload(Context context, boolean isOversea) {
        return false;
    }
}
