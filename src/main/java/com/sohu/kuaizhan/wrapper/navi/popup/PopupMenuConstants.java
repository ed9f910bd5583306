/*
 * String ids of the popup menu items. PopupMenuBuilder matches them against each item's id to pick
 * a listener method.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

/**
 * 弹出菜单项的id
 */
public class PopupMenuConstants {
    public static final String ID_MENU_SHARE = "share";
    public static final String ID_MENU_GO_HOME = "go_home";
    public static final String ID_MENU_REFRESH = "refresh";
    public static final String ID_MENU_SETTING = "setting";
}
