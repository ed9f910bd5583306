/*
 * Shows a swipeable series of full-screen guide images. When the user drags left on the last
 * image, it opens the main activity and finishes the current one. onViewCreated binds the views
 * and then builds pages from the drawables guide_1, guide_2 and so on, up to five, stopping at the
 * first name that has no drawable. A touch listener on the pager reacts only on the last page, and
 * a one-shot flag makes sure the jump happens once.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.adapter.GuidePagerAdapter;
import com.sohu.kuaizhan.wrapper.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页fragment
 */
public class GuideFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before initView, because initView uses mPager and mIndicator, which
        // stay null until they are bound.
        ButterKnife.bind(this, view);
        initView();
    }

    /**
     * 最大引导页个数
     */
    private static final int MAX_GUIDE_SIZE = 5;

    @BindView(R.id.guide_pager)
    ViewPager mPager;
    @BindView(R.id.guide_indicator)
    CirclePageIndicator mIndicator;

    //标志符，防止重复跳转
    private boolean mHandled = false;
    //滑动页面使用的参数
    private float oldX;

    private void initView() {
        List<View> items = new ArrayList<>();
        // Pages are built in order. If guide_3 is missing, only two pages are made, even when
        // guide_4 exists.
        for (int i = 1; i <= MAX_GUIDE_SIZE; i++) {
            String resName = String.format("guide_%d", i);
            int resId = getDrawableId(resName);
            // getIdentifier returns 0 when no drawable has that name, which ends the sequence.
            if (resId == 0) {
                break;
            }
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each image is loaded at screen size over a grey placeholder, and FIT_XY stretches it
            // to fill the page.
            Glide.with(this)
                    .load(resId)
                    .placeholder(new ColorDrawable(getResources().getColor(R.color.color_divider_grey)))
                    .override(KZApplication.mScreenWidth, KZApplication.mScreenHeight)
                    .into(imageView);
            items.add(imageView);
        }
        final GuidePagerAdapter adapter = new GuidePagerAdapter(items);
        mPager.setAdapter(adapter);
        // The indicator is attached after the adapter is set, so it sees the final page count.
        mIndicator.setViewPager(mPager);

        //首次运行逻辑代码
        final int touchSlop = ViewConfiguration.get(getActivity()).getScaledPagingTouchSlop();
        // The count is captured once. With no pages it is 0, so the current item 0 never equals -1
        // and the listener never acts.
        final int childCount = adapter.getCount();
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the last page and only before the first jump.
                if (mPager.getCurrentItem() == childCount - 1 && !mHandled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        oldX = event.getX();
                    }
                    // A positive oldX minus current X means a leftward drag. For example, a press
                    // at 500 and a move to 420 gives 80, which triggers if the slop is below 80.
                    if (event.getAction() == MotionEvent.ACTION_MOVE && oldX - event.getX() > touchSlop) {
                        // The flag is set before starting the activity, so later MOVE events in
                        // the same gesture cannot start it again.
                        mHandled = true;
                        Intent intent = new Intent(getActivity(), BaseMainActivity.findActivityByConfig());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
                // Returning false lets the pager still receive the touch and scroll normally.
                return false;
            }
        });

    }

    /**
     * Looks up a drawable by name in the app's own package and returns 0 if none exists.
     */
    private int getDrawableId(String name) {
        Resources res = getResources();
        return res.getIdentifier(name, "drawable", getActivity().getPackageName());
    }
}
