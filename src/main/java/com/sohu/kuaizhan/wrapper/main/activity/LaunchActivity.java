/*
 * Starts the app by recording launch statistics on a background thread and showing a splash
 * fragment. goNextPage and goMainPage are the exits from this screen. The mFinished flag lets only
 * the first call of either one do anything. goNextPage shows the guide on the first launch, and
 * otherwise both methods start the main screen and finish this activity.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.main.fragment.SplashFragment;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * Description:启动页， 显示闪屏页，导航引导页等
 */

public class LaunchActivity extends BaseActivity {
    private boolean mFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_launch);

        // 在子线程里执行启动统计
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so it does not hold up showing the splash.
                new StatisticsHelper().onApplicationCreate();
            }
        }).start();

        // 这里直接展示splash即可
        getFragmentManager().beginTransaction().replace(R.id.root, new SplashFragment()).commit();
    }

    public void goNextPage() {
        if (!mFinished) {
            // 避免重复操作
            mFinished = true;

            // The flag defaults to true when absent, so a fresh install sees the guide. It is
            // written as false before the guide is shown, so later launches go straight to the
            // main screen. This branch keeps the activity open, now showing the guide fragment.
            if (SharedPreferencesUtils.getBoolean(this, "first_in", true)) {
                // 如果是第一次进入app, 进入引导页
                SharedPreferencesUtils.putBoolean(this, "first_in", false);
                getFragmentManager().beginTransaction().replace(R.id.root, new GuideFragment()).commit();
            } else {
                // 如果不是第一次进入应用, 进入主页
                Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
                startActivity(intent);
                finish();
            }
        }
    }

    public void goMainPage(String adUrl) {
        if (!mFinished) {
            // 避免重复操作
            mFinished = true;

            Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
            // The ad URL reaches the main screen as the ad_url extra.
            intent.putExtra("ad_url", adUrl);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }

}
