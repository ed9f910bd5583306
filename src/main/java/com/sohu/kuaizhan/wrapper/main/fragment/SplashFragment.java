/*
 * Shows a splash image while the app config loads, then either moves on or shows an advertisement.
 * initView shows the splash and registers a config listener. When the config is ready, work on the
 * main thread applies the share and theme settings, starts loading the ad if it is inside its time
 * window, and waits SPLASH_DURATION. If the ad image has arrived by then, doShowAds displays it
 * with a skip button and an optional click-through link, then moves on after ADS_DURATION;
 * otherwise it goes straight to the next page. mAdsDrawable is the state shared between the image
 * callback and that delayed check.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.Advertise;

/**
 * 启动页fragment
 */
public class SplashFragment extends Fragment {

    /**
     * 启动页停留时长
     */
    private static final long SPLASH_DURATION = 2000;
    /**
     * 广告停留时长
     */
    private static final long ADS_DURATION = 3000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        initView();
    }

    @BindView(R.id.splash_and_ads)
    ImageView mContentImage;
    @BindView(R.id.ib_skip_1)
    ImageButton mTopSkipButton;
    @BindView(R.id.ib_skip_2)
    ImageButton mBottomSkipButton;

    private Drawable mAdsDrawable;
    private Advertise mAdvertise;
    private Handler mHandler;
    private View.OnClickListener mJumpListener;

    private void initView() {
        // Created while setting up the view, so posted work runs on the thread that set it up. It
        // must exist before the config listener is registered, because the callback posts through
        // it.
        mHandler = new Handler();
        Glide.with(this)
                .load(R.drawable.splash)
                .placeholder(new ColorDrawable(getResources().getColor(R.color.color_divider_grey)))
                .into(mContentImage);
        // One listener serves both skip buttons and calls LaunchActivity, so the host activity
        // must be a LaunchActivity.
        mJumpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LaunchActivity) getActivity()).goNextPage();
            }
        };
        ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
            @Override
            public void onConfigReady() {
                // The config callback may arrive off the main thread, so all view and handler work
                // is moved onto it; by then the user may have left and the activity may be gone.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Share and theme settings from the config are applied before the ad is
                        // read.
                        KZApplication.getInstance().initShare(ConfigManager.getInstance().mConfig.shareConfig);
                        ApplicationProxy.getInstance().setThemeColor(KZApplication.getInstance().mThemeColor);
                        mAdvertise = ConfigManager.getInstance().mConfig.advertise;
                        // loadAds may return without starting a load, in which case mAdsDrawable
                        // stays null.
                        loadAds(mAdvertise);
                        // The timer starts after the load begins, so the ad has 2 seconds to
                        // arrive. If it arrives at 1.5 s it is shown; if it arrives at 2.5 s it is
                        // stored but not shown.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Null means there was no ad, the ad was outside its window, or it
                                // did not load in time.
                                if (mAdsDrawable == null) {
                                    LaunchActivity activity = (LaunchActivity) getActivity();
                                    if (activity != null) {
                                        activity.goNextPage();
                                    }
                                } else {
                                    doShowAds();
                                }
                            }
                        }, SPLASH_DURATION);
                    }
                });
            }
        });
    }

    private void loadAds(final Advertise advertise) {
        long curTime = System.currentTimeMillis();
        // The window is inclusive against System.currentTimeMillis(). With startTime 1000 and
        // endTime 2000, now = 2000 loads the ad and now = 2001 skips it.
        if (advertise == null || TextUtils.isEmpty(advertise.adUrl) || curTime < advertise.startTime || curTime > advertise.endTime) {
            return;
        }
        // This target only stores the loaded drawable and does not display it; doShowAds puts it
        // on screen later.
        Glide.with(this)
                .load(advertise.adUrl)
                .into(new BaseTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mAdsDrawable = resource;
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Reporting the screen size makes the ad image load at full-screen
                        // dimensions.
                        cb.onSizeReady(KZApplication.mScreenWidth, KZApplication.mScreenHeight);
                    }
                });
    }

    private void doShowAds() {
        // Replaces the splash image with the ad.
        mContentImage.setImageDrawable(mAdsDrawable);
        // adType 1 shows the top skip button; any other value shows the bottom one.
        if (mAdvertise.adType == 1) {
            mTopSkipButton.setVisibility(View.VISIBLE);
            mTopSkipButton.setOnClickListener(mJumpListener);
        } else {
            mBottomSkipButton.setVisibility(View.VISIBLE);
            mBottomSkipButton.setOnClickListener(mJumpListener);
        }
        // A click-through is added only when adLink is non-empty, and it opens the main page with
        // that link.
        if (!TextUtils.isEmpty(mAdvertise.adLink)) {
            mContentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LaunchActivity) getActivity()).goMainPage(mAdvertise.adLink);
                }
            });
        }
        // After ADS_DURATION the next page opens, but only if the fragment is still attached to an
        // activity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchActivity activity = (LaunchActivity) getActivity();
                if (activity != null) {
                    activity.goNextPage();
                }
            }
        }, ADS_DURATION);
    }

}
