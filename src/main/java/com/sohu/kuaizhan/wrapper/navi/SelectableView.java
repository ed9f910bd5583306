/*
 * Contract for menu views: bind a MenuItem, then redraw on change.
 */
package com.sohu.kuaizhan.wrapper.navi;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

public interface SelectableView {
    void bindData(MenuItem data, boolean shouldShowIcon);
    void notifyDataChanged();
}
