/*
 * Reports new-install and daily-active statistics for the current site through PvApi, using two
 * bookkeeping schemes. The file-based scheme runs from onApplicationCreate, and the
 * SharedPreferences scheme runs from sendStatisticsBySP. Both share the new_install flag, so
 * whichever path runs first sends the install report and later calls skip it. Each report is a
 * pair of requests: one tagged with the site id, and one global counter with no failure handling.
 * When a site-level active request fails, the stored active record is rolled back so a later check
 * sends again.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.pv.PvApi;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import retrofit2.Response;

public class StatisticsHelper implements AppLifeCycleCallback {

    /**
     * Passed into sendNewPv and sendNewInstall to choose which record their failure callbacks roll
     * back.
     */
    private static final int TYPE_SEND_BY_FILE = 101;//通过文件计算
    private static final int TYPE_SEND_BY_SP = 102;//通过sp 统计

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    @Override
    public void onApplicationCreate() {
        // The flag is cleared as soon as the request is queued, whatever its outcome, so later
        // launches get false from shouldSendNewInstall before the install file is read.
        if (shouldSendNewInstall()) {
            sendNewInstall(TYPE_SEND_BY_FILE);
            SharedPreferencesUtils.putBoolean(KZApplication.getInstance(), SP_BOOLEAN_NEW_INSTALL, false);
        }

        if (shouldSendNewPv()) {
            sendNewPv(TYPE_SEND_BY_FILE);
        }
    }

    public void sendStatisticsBySP() {
        // The flag is read before anything is queued; the pv check runs first and also stores the
        // current time for the site.
        boolean firstIn = SharedPreferencesUtils.getBoolean(KZApplication.getInstance(),
                SP_BOOLEAN_NEW_INSTALL, true);
        if (shouldSendNewPvBySp()) {
            sendNewPv(TYPE_SEND_BY_SP);
        }
        if (firstIn) {
            sendNewInstall(TYPE_SEND_BY_SP);
            SharedPreferencesUtils.putBoolean(KZApplication.getInstance(),
                    SP_BOOLEAN_NEW_INSTALL, false);
        }
    }

    /**
     * On request or response failure the site's last-active record is dropped. The SP path stores
     * 0 under the site id, which shouldSendNewPvBySp treats as no record, so it reports again on
     * the next call. The file path calls FileUtils.deleteActiveFile instead.
     */
    private void sendNewPv(final int type) {
        PvApi.getInstance().postStatics(
                STATISTICS_SITE_ACTIVE_TRACE_ID, KZApplication.getInstance().mSiteId).enqueue
                (new ResultCallback<Void>() {
                    @Override
                    protected void onRequestFailure(Throwable t) {
                        if (type == TYPE_SEND_BY_FILE) {
                            FileUtils.deleteActiveFile();
                        } else if (type == TYPE_SEND_BY_SP) {
                            String siteId = KZApplication.getInstance().mSiteId;
                            SharedPreferencesUtils.putLong(KZApplication.getInstance(), siteId,
                                    0);
                        }
                    }

                    @Override
                    protected void onResponseFailure(Response<Void> response) {
                        if (type == TYPE_SEND_BY_FILE) {
                            FileUtils.deleteActiveFile();
                        } else if (type == TYPE_SEND_BY_SP) {
                            String siteId = KZApplication.getInstance().mSiteId;
                            SharedPreferencesUtils.putLong(KZApplication.getInstance(), siteId,
                                    0);
                        }
                    }
                });

        PvApi.getInstance().postStatics(
                STATISTICS_TOTAL_TRACE_ID, STATISTICS_TRACE_KEY_TOTAL_ACTIVE).enqueue
                (new ResultCallback<Void>());
    }

    /**
     * Returns false once the new_install flag is off. Otherwise it reads the install file, one
     * site id per line. If this site is absent, it appends the id and returns true, so each site
     * id is reported once even when the file lists other sites. If reading or appending throws
     * IOException, it still returns true without recording the site.
     */
    private boolean shouldSendNewInstall() {
        boolean newInstall = SharedPreferencesUtils.getBoolean(KZApplication.getInstance(),
                SP_BOOLEAN_NEW_INSTALL, true);
        if (!newInstall) {
            return false;
        } else {
            try {
                boolean haveInstalled = false;
                List<String> installSiteIdList = FileUtils.readLines(FileUtils.getInstallFile(),
                        "utf-8");
                for (String siteId : installSiteIdList) {
                    LogUtils.d("installed site:" + siteId);
                }
                // There is no break, so duplicate lines change nothing; any match marks the site
                // as installed.
                for (String siteId : installSiteIdList) {
                    if (siteId.equals(KZApplication.getInstance().mSiteId)) {
                        haveInstalled = true;
                    }
                }
                if (!haveInstalled) {
                    FileUtils.appendLine(FileUtils.getInstallFile(), "utf-8", KZApplication
                            .getInstance().mSiteId);
                }
                return !haveInstalled;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Reads lines made of a site id, a space and a millisecond timestamp. Lines that don't split
     * into exactly two fields are skipped, and the first line for this site wins. The current time
     * is written back before the comparison, so each call moves the record forward whether or not
     * it reports. An IOException or a missing earlier record means the report is due.
     */
    private boolean shouldSendNewPv() {
        String siteId = KZApplication.getInstance().mSiteId;
        long now = System.currentTimeMillis();
        long lastTime = 0;
        try {
            File activeFile = FileUtils.getActiveFile();
            List<String> openList = FileUtils.readLines(activeFile, "utf-8");
            for (String line : openList) {
                String[] record = line.split(" ");
                if (record.length != 2) {
                    continue;
                }
                if (record[0].equals(siteId)) {
                    lastTime = Long.valueOf(record[1]);
                    break;
                }
            }
            FileUtils.writeLine(activeFile, "utf-8", siteId + " " + now);
            if (lastTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(lastTime);
                int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Due when a full day has passed or the day of month differs in the default time
                // zone. Example: last report at 23:00 on the 5th and now 01:00 on the 6th are only
                // 2 hours apart, but days 5 and 6 differ, so this returns true. 10:00 and 20:00 on
                // the same day give false.
                return now - lastTime >= ONE_DAY || nowDay != lastDay;
            } else {
                return true;
            }
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Keyed by the site id itself. The default 0 means no record, either never stored or reset by
     * a failed report. The new time is stored on both branches before returning.
     */
    private boolean shouldSendNewPvBySp() {
        String siteId = KZApplication.getInstance().mSiteId;
        long now = System.currentTimeMillis();
        long lastTime = SharedPreferencesUtils.getLong(KZApplication.getInstance(), siteId, 0);
        if (lastTime != 0) {
            //存在
            SharedPreferencesUtils.putLong(KZApplication.getInstance(), siteId, now);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(lastTime);
            int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
            return now - lastTime >= ONE_DAY || nowDay != lastDay;
        } else {
            SharedPreferencesUtils.putLong(KZApplication.getInstance(), siteId, now);
            return true;
        }
    }

    /**
     * Follows the same two-request pattern as sendNewPv. On a failed site-level request, the file
     * path calls FileUtils.deleteInstallFile; the SP path rolls nothing back.
     */
    private void sendNewInstall(final int type) {
        LogUtils.d("statistic new install " +
                KZApplication.getInstance().mSiteId);
        PvApi.getInstance().postStatics(
                STATISTICS_SITE_NEW_TRACE_ID, KZApplication.getInstance().mSiteId).enqueue
                (new ResultCallback<Void>() {
                    @Override
                    protected void onRequestFailure(Throwable t) {
                        if (type == TYPE_SEND_BY_FILE) {
                            FileUtils.deleteInstallFile();
                        }
                    }

                    @Override
                    protected void onResponseFailure(Response<Void> response) {
                        if (type == TYPE_SEND_BY_FILE) {
                            FileUtils.deleteInstallFile();
                        }
                    }
                });

        PvApi.getInstance().postStatics(
                STATISTICS_TOTAL_TRACE_ID, STATISTICS_TRACE_KEY_TOTAL_NEW).enqueue
                (new ResultCallback<Void>());
    }

    /**
     * 内部统计相关
     */
    //新用户
    private static final String SP_BOOLEAN_NEW_INSTALL = "new_install";
    //单站点活跃
    private static final String STATISTICS_SITE_ACTIVE_TRACE_ID = "active_android_wrapper";
    //单站点新用户
    private static final String STATISTICS_SITE_NEW_TRACE_ID = "new_android_wrapper";
    //全局统计
    private static final String STATISTICS_TOTAL_TRACE_ID = "total_android_wrapper";
    //全局用户
    private static final String STATISTICS_TRACE_KEY_TOTAL_ACTIVE = "active";
    private static final String STATISTICS_TRACE_KEY_TOTAL_NEW = "new";
}
