/*
 * Draws a thin recording-progress bar: a fixed 70dp by 2dp grey track with a coloured bar on top
 * that grows from zero to the full track width over the maximum duration. init builds both child
 * views and one ValueAnimator, and each animation frame resizes the coloured bar to the animated
 * width. startAnimation and stopAnimation drive that animator, and reset shrinks the bar back to
 * zero.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sohu.kuaizhan.wrapper.R;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class CommAudioIndicator extends FrameLayout {

    private static final int WIDTH_DP = 70;
    private static final int HEIGHT_DP = 2;

    /**
     * Default of 60000 ms, so the bar reaches full width after one minute unless setMaxDuration
     * changes it.
     */
    private long mMaxDuration = 60000;
    private ValueAnimator mAnimator;
    /**
     * Set only by startAnimation and cleared only by stopAnimation, so stopAnimation cancels only
     * after a start through this class.
     */
    private boolean mStarted = false;
    private int mWidth;
    private int mHeight;
    private View mLoadingView;

    public CommAudioIndicator(Context context) {
        this(context, null);
    }

    public CommAudioIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommAudioIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        //计算大小
        mWidth = DisplayUtil.dip2px(context, WIDTH_DP);
        mHeight = DisplayUtil.dip2px(context, HEIGHT_DP);
        //添加底部的灰色条
        View bottomView = new View(context);
        bottomView.setBackgroundResource(R.drawable.audio_loading_grey);
        addView(bottomView, new LayoutParams(mWidth, mHeight));

        //添加loading色条
        mLoadingView = new View(context);
        mLoadingView.setBackgroundResource(R.drawable.audio_loading_main);
        // Added second so the FrameLayout draws it over the grey track; it starts at zero width.
        addView(mLoadingView, new LayoutParams(0, mHeight));

        //动画
        mAnimator = ValueAnimator.ofInt(0, mWidth);
        mAnimator.setDuration(mMaxDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int currentWidth = (int)animation.getAnimatedValue();
                // A new LayoutParams each frame forces a relayout at the animated width; for
                // example, 30000 ms into a 60000 ms run the bar is half of mWidth.
                mLoadingView.setLayoutParams(new LayoutParams(currentWidth, mHeight));
            }
        });
    }

    /**
     * 设置录音时长
     * @param maxDuration 录音最大时长
     */
    public void setMaxDuration(long maxDuration) {
        this.mMaxDuration = maxDuration;
        mAnimator.setDuration(mMaxDuration);
    }

    public void startAnimation() {
        // Guards against restarting an animation that is already running, which would snap the bar
        // back to zero; one that ran to its end may start again.
        if (!mAnimator.isStarted()) {
            mStarted = true;
            mAnimator.start();
        }
    }

    public void stopAnimation() {
        if (mStarted) {
            mStarted = false;
            // Cancelling leaves the bar at whatever width it had reached; reset is what clears it.
            mAnimator.cancel();
        }
    }

    public void reset() {
        // Does not stop the animator, so while it runs the next frame sets the width again.
        mLoadingView.setLayoutParams(new LayoutParams(0, mHeight));
    }
}
