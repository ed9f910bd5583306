/*
 * Pins a page that is moving off to the left by shifting it right by exactly the distance it has
 * scrolled, so the next page slides over it. Every other page keeps zero translation.
 */
package com.sohu.kuaizhan.wrapper.main;

import android.support.v4.view.ViewPager;
import android.view.View;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class SinkPageTransformer implements ViewPager.PageTransformer {

    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        LogUtils.e("imageView" + view.getTag() + "\t" + position);

        // Example: at position -0.5 on a 1080 px page, the translation is 540, which cancels the
        // half-page scroll.
        if (position >= -1 && position <= 0) { // [-1,0]
            // Keep the left page in place while the next page slides over it
            view.setTranslationX(-pageWidth * position);
        } else {
            view.setTranslationX(0);
        }
    }
}
