/*
 * Adapter for the drop-down list navigation that adds nothing to KZDrawerMenuAdapter. It passes
 * the items, theme color and icon flag straight through, so its rows look like the drawer menu's
 * rows.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;

import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 下拉列表导航的adapter：行样式与抽屉菜单相同(图标、标题、选中标记)
 */
public class KZTopListAdapter extends KZDrawerMenuAdapter {

    public KZTopListAdapter(Context context, List<MenuItem> menuItems, int themeColor, boolean showIcon) {
        super(context, menuItems, themeColor, showIcon);
    }
}
