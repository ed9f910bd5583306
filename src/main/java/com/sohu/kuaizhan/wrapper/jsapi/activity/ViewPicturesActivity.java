/*
 * Picture viewer that reads an array of image URLs and a start index from the launching intent and
 * pages through them in a KZPhotoViewPager using KZPhotoPagerAdapter. A "current of total" page
 * label is kept in step with the selected page.
 */
package com.sohu.kuaizhan.wrapper.jsapi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.jsapi.photoview.KZPhotoPagerAdapter;
import com.sohu.kuaizhan.wrapper.jsapi.photoview.KZPhotoViewPager;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

public class ViewPicturesActivity extends BaseActivity {
    private String[] mUrlArray;
    private int mStartIndex;
    private TextView mPageTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pictures);

        // No fallback is given for the array, yet its length is read in initView and in the page
        // listener, so the launching intent has to supply it.
        mUrlArray = getIntent().getStringArrayExtra("extra_url_array");
        // The index is zero-based and defaults to the first picture.
        mStartIndex = getIntent().getIntExtra("extra_start_index", 0);

        initView();
    }

    private void initView() {
        ViewPager viewPager = (KZPhotoViewPager) findViewById(R.id.pager);
        mPageTextView = (TextView) findViewById(R.id.tv_page);

        KZPhotoPagerAdapter adapter = new KZPhotoPagerAdapter(mUrlArray);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label is 1-based: with 5 URLs, position 2 is shown with the arguments "3"
                // and "5".
                mPageTextView.setText(getString(R.string.current_page,
                        "" + (position + 1), "" + mUrlArray.length));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The label is also set directly here, so it is filled even when moving to the start page
        // reports no page change, as when the start index is already 0.
        viewPager.setCurrentItem(mStartIndex);
        mPageTextView.setText(getString(R.string.current_page,
                "" + (mStartIndex + 1), "" + mUrlArray.length));
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }
}
