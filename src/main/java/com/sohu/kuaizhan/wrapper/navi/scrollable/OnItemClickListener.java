/*
 * Click callback reporting the RecyclerView and the clicked position.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.support.v7.widget.RecyclerView;

/**
 * 横向菜单条目点击回调
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView recyclerView, int position);
}
