/*
 * Wraps ViewPager's intercept check so that an IllegalArgumentException thrown inside it becomes a
 * decision not to intercept, leaving the touch to the child image view.
 */
package com.sohu.kuaizhan.wrapper.jsapi.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的ViewPager：双指缩放图片时，ViewPager的拦截判断可能因手指序号越界抛出
 * IllegalArgumentException，此时不拦截，把手势留给图片
 */
public class KZPhotoViewPager extends ViewPager {

    public KZPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
