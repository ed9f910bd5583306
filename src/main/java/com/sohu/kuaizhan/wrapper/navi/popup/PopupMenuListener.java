/*
 * Callbacks for the top-right popup menu, one method per action.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

/**
 * 右上角弹出菜单的点击回调
 */
public interface PopupMenuListener {
    void onShare();

    void onPersonCenter();

    void onRefresh();

    void onGoHome();

    void onSetting();
}
