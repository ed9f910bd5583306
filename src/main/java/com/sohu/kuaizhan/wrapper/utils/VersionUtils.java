/*
 * Decides when to check for a new app version and runs the check. shouldCheck limits automatic
 * checks to one per day using a timestamp in SharedPreferences. checkVersion asks the server for
 * the latest Version and offers a download dialog when needUpdate says so. Only on a manual check
 * does it report that the installed version is current.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.service.DownloadService;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class VersionUtils {

    private static final String CHECK_SP = "check_time";
    /**
     * 86,400,000 milliseconds.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static boolean shouldCheck(Context context) {
        long currentTime = System.currentTimeMillis();
        long checkTime = getCheckTime(context);
        //对比一天的差值
        if (currentTime - checkTime > ONE_DAY) {
            setCheckTime(context);
            return true;
        }
        return false;
    }

    /**
     * 进行了一次版本检测，存储一下时间
     *
     * @param context
     */
    private static void setCheckTime(Context context) {
        SharedPreferencesUtils.putLong(context, CHECK_SP, System.currentTimeMillis());
    }

    private static long getCheckTime(Context context) {
        return SharedPreferencesUtils.getLong(context, CHECK_SP, 0);
    }

    public static void checkVersion(final Activity activity, final boolean manually) {
        String siteId = KZApplication.getInstance().mSiteId;

        // Only versioncode is filled in, and needUpdate compares it against the server's Version.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().mSystemVersion;

        // The request is asynchronous, and only onSuccess is overridden here.
        AppApi.getInstance().checkVersion(siteId).enqueue(new ResultCallback<Version>() {
            @Override
            protected void onSuccess(final Version data) {
                if (installedVersion.needUpdate(data)) {
                    DialogUtils.showDoubleButtonDialog(activity, null, activity.getString(R.string.find_new_version),
                            activity.getString(R.string.download_now), activity.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Passes the apk URL to DownloadService as the intent data.
                                    // The negative button gets a null listener.
                                    Intent intent = new Intent(activity, DownloadService.class);
                                    intent.setData(Uri.parse(data.apkUrl));
                                    activity.startService(intent);
                                }
                            }, null);
                } else if (manually) {
                    ToastUtils.showMessage(activity.getString(R.string.current_new,
                            "" + KZApplication.getInstance().mSystemVersion));
                }
            }
        });


    }

}
