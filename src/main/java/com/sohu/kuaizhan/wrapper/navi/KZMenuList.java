/*
 * Holds one shared list of overflow menu entries (home, refresh, share and settings, in that
 * order), each with an id from PopupMenuConstants, a localized name and a drawable. The list is
 * filled once in the static initializer on first use of the class. That initializer reads strings
 * through KZApplication.getInstance(), so the application instance must already exist.
 */
package com.sohu.kuaizhan.wrapper.navi;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.KZPopMenuItem;

public class KZMenuList {
    public static List<KZPopMenuItem> mMenuList = new ArrayList<>();
    static {
        KZPopMenuItem shareItem = new KZPopMenuItem();
        shareItem.id = PopupMenuConstants.ID_MENU_SHARE;
        shareItem.name = KZApplication.getInstance().getString(R.string.share_page);
        shareItem.iconRes = R.drawable.ic_share;
        KZPopMenuItem backToHomeItem = new KZPopMenuItem();
        backToHomeItem.id = PopupMenuConstants.ID_MENU_GO_HOME;
        backToHomeItem.name = KZApplication.getInstance().getString(R.string.go_home);
        backToHomeItem.iconRes = R.drawable.ic_home;
        KZPopMenuItem refreshItem = new KZPopMenuItem();
        refreshItem.id = PopupMenuConstants.ID_MENU_REFRESH;
        refreshItem.name = KZApplication.getInstance().getString(R.string.refresh_page);
        refreshItem.iconRes = R.drawable.ic_refresh;
        KZPopMenuItem settingItem = new KZPopMenuItem();
        settingItem.id = PopupMenuConstants.ID_MENU_SETTING;
        settingItem.name = KZApplication.getInstance().getString(R.string.settings);
        settingItem.iconRes = R.drawable.ic_setting;
        // Insertion order, not creation order, sets the display order.
        mMenuList.add(backToHomeItem);
        mMenuList.add(refreshItem);
        mMenuList.add(shareItem);
        mMenuList.add(settingItem);
    }
}
