/*
 * Shows a settings screen with a version check, a cache size readout with a clear action, and a
 * push notification switch. onCreate builds the views, then starts a version request and a
 * background cache size read; their callbacks fill the version and cache text views later. Taps on
 * the update row, the cache row and the back button all go through onClick, which reads fields
 * those callbacks set: mInstallUrl for downloading and mEmptyCache for skipping a clear. Worker
 * threads write mCacheSize, mEmptyCache and mIsClearing and post view changes back with
 * runOnUiThread.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.service.DownloadService;
import com.sohu.kuaizhan.wrapper.utils.CacheUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kzpush.api.KzPush;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mUpdateTextView;
    private TextView mCacheTextView;
    /**
     * Set while a clearing thread runs, so repeated taps on the cache row do not start a second
     * one.
     */
    private boolean mIsClearing = false;
    private String mCacheSize;
    private View mUpdateLayout;
    /**
     * Filled only when the version check finds a newer release; onClick hands it to
     * DownloadService as the intent data.
     */
    private String mInstallUrl;
    /**
     * True when the last size read returned exactly "0KB"; it stays false until the first read
     * finishes, so a tap before then still starts a clear.
     */
    private boolean mEmptyCache = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // initView has to run first because both asynchronous callbacks write to views that it
        // looks up.
        requestVersionInfo();
        getCacheSize();
    }

    private void initView() {
        View topBar = findViewById(R.id.top_bar);
        topBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        TextView left = (TextView) topBar.findViewById(R.id.tv_left_drawer);
        left.setVisibility(View.VISIBLE);
        left.setText("\ue66f");
        left.setTextColor(KZApplication.getInstance().mTextColor);
        left.setOnClickListener(this);

        TextView name = (TextView) topBar.findViewById(R.id.tv_name);
        name.setVisibility(View.VISIBLE);
        name.setText(getString(R.string.settings));
        name.setTextColor(KZApplication.getInstance().mTextColor);

        TextView appName = (TextView) findViewById(R.id.tv_app_name);
        // The label joins the app name and the installed version with a space and appends a fixed
        // suffix.
        String text = KZApplication.getInstance().mAppname + " " + KZApplication.getInstance().mSystemVersion
                + "_4.3.6";
        appName.setText(text);

        mUpdateLayout = findViewById(R.id.layout_update);
        mUpdateTextView = (TextView) findViewById(R.id.tv_new_version);

        View clearCacheLayout = findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        mCacheTextView = (TextView) findViewById(R.id.tv_cache);

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.sw_push);
        // The switch defaults to on when "pushkey" was never stored. The state is set before the
        // listener is attached, so restoring it does not fire onCheckedChanged and toggle push
        // again.
        pushSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "pushkey", true));
        pushSwitch.setOnCheckedChangeListener(this);
    }

    private void requestVersionInfo() {
        // Wraps the installed version code in a Version so that needUpdate can compare it with the
        // server's record.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().mSystemVersion;

        AppApi.getInstance().checkVersion(KZApplication.getInstance().mSiteId)
                .enqueue(new ResultCallback<Version>() {
                    @Override
                    protected void onSuccess(Version data) {
                        // Only this branch registers the activity as the row's listener, which is
                        // what makes the layout_update case in onClick reachable. Until onSuccess
                        // runs, the row has no click listener at all.
                        if (installedVersion.needUpdate(data)) {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.new_version, data.versionName));
                            mInstallUrl = data.apkUrl;
                            mUpdateLayout.setOnClickListener(SettingActivity.this);
                        } else {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.is_newest_version));
                            mUpdateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.showMessage(getString(R.string.is_newest_version));
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // Asks for confirmation first. Only the positive button starts DownloadService
                // with mInstallUrl, and no listener is passed for the cancel button.
                DialogUtils.showDoubleButtonDialog(this, null, getString(R.string.find_new_version)
                        , getString(R.string.download_now), getString(R.string.cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(KZApplication.getInstance(), DownloadService.class);
                                intent.setData(Uri.parse(mInstallUrl));
                                startService(intent);
                            }
                        }, null);
                break;
            case R.id.layout_clear_cache:
                if (mEmptyCache) {
                    ToastUtils.showMessage(getString(R.string.cache_is_null));
                    return;
                }
                // Clearing runs off the main thread. Afterwards getCacheSize starts another thread
                // that rereads the size, so the shown size and mEmptyCache update asynchronously
                // and independently of the finish toast.
                if (!mIsClearing) {
                    mIsClearing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheUtils.cleanApplicationCache(getApplicationContext());
                            getCacheSize();
                            // Reset before the toast is posted, so a new clear can start as soon
                            // as the cleaning call returns.
                            mIsClearing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showMessage(getString(R.string.cache_clear_finish));
                                }
                            });
                        }
                    }).start();
                }
                break;
            case R.id.tv_left_drawer:
                this.finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the choice first so the next visit shows the same switch state, then applies it
        // to the push service.
        SharedPreferencesUtils.putBoolean(this, "pushkey", isChecked);
        openOrClosePush(isChecked);
    }

    private void openOrClosePush(final boolean isChecked) {
        if (isChecked) {
            KzPush.resumePush();
        } else {
            KzPush.pausePush();
        }
    }

    /**
     * Reads the cache size on a worker thread and posts the text update to the main thread, the
     * only thread allowed to touch views. For example, a result of "0KB" sets mEmptyCache to true,
     * while "12KB" sets it to false.
     */
    private void getCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = CacheUtils.getCacheSize(SettingActivity.this);
                if (mCacheSize.equals("0KB")) {
                    mEmptyCache = true;
                    //点击cache的时候直接添加toast
                } else {
                    mEmptyCache = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCacheTextView.setText(mCacheSize);
                    }
                });
            }
        }).start();
    }
}
