/*
 * Abstract data source for CommFlowLayout. Subclasses give the item count and a getView that
 * creates a view when child is null and refills the given child otherwise. The refresh methods
 * rebind the existing children in place, so they never add or remove views.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * 单元格简单列表适配器
 * </p>
 */
public abstract class CommFlowAdapter {

    /**
     * 要监听数据改变的view
     */
    private ViewGroup mObservable;

    /**
     * 核心 - 为所有监听子view刷新需要展示的数据
     */
    public abstract View getView(View child, int position, ViewGroup parent);

    /**
     * 要展示的数据条数
     */
    public abstract int getCount();

    /**
     * 设置要监听的viewgroup
     * @param observable 要观察改变的View
     */
    void setObservable(ViewGroup observable) {
        // Package-private and called by CommFlowLayout.setAdapter; until then both notify methods
        // do nothing.
        mObservable = observable;
    }

    /**
     * 为所有view刷新
     */
    public void notifyDataSetChanged() {
        if (mObservable != null) {
            final int childCount = mObservable.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The returned view is ignored, so getView must update the passed child in place;
                // a change in getCount is not reflected here.
                getView(mObservable.getChildAt(i), i, mObservable);
            }
        }
    }

    /**
     * 指定位置的view数据刷新
     * @param position 刷新数据位置
     */
    public void notifyDataChanged(int position) {
        // Positions outside 0 to childCount - 1 are silently ignored.
        if (mObservable != null && position >= 0 && position <= mObservable.getChildCount() - 1) {
            getView(mObservable.getChildAt(position), position, mObservable);
        }
    }
}
