/*
 * Base adapter holding a list of items for DynamicGridView. The count and the items come straight
 * from that list, and each item's id is its position, leaving getView to subclasses.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * DynamicGridView的adapter基类：持有条目列表，子类只需实现getView
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<?> mItems;

    /**
     * @param columnCount 列数，与布局中的numColumns一致（列数由布局决定）
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        // The list is kept by reference, so later changes to it show up after
        // notifyDataSetChanged.
        mItems = items;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
