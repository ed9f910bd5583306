/*
 * Shows a fixed list of ready-made views as pager pages. The view for a position is added to the
 * container when its page is created and removed when the page is destroyed, so the same view
 * object can be added again later without still having a parent.
 */
package com.sohu.kuaizhan.wrapper.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页adapter：每页是一个现成的View
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public GuidePagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
