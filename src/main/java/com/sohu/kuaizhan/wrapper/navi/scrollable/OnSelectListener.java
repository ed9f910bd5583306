/*
 * Callback reporting the position picked in a top grid or list menu.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

/**
 * 顶部菜单(宫格/列表)选中回调
 */
public interface OnSelectListener {
    void onSelected(int position);
}
