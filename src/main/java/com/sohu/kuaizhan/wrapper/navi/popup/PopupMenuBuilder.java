/*
 * Builds the top-right popup menu. The fluent setters store the activity, anchor, items and
 * listener, and build() turns them into a ListView inside a KZPopupMenuWindow. A row click
 * dismisses the window, then maps the clicked item's id to one PopupMenuListener method. with()
 * must be called before build(), because the ListView and the dp conversions use the activity; the
 * item list is read both by the adapter and at click time.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.KZPopMenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 构建右上角弹出菜单：菜单项列表放进KZPopupMenuWindow，点击按菜单项id回调PopupMenuListener
 */
public class PopupMenuBuilder {
    /**
     * Width in dp, shared by the adapter rows and the window.
     */
    private static final int WINDOW_WIDTH_DP = 140;
    private static final int ITEM_HEIGHT_DP = 44;
    private static final int MARGIN_DP = 8;

    private Activity mActivity;
    private View mAnchor;
    private List<KZPopMenuItem> mMenuItems;
    private PopupMenuListener mListener;

    public PopupMenuBuilder with(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * 菜单显示在该view下方
     */
    public PopupMenuBuilder below(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public PopupMenuBuilder data(List<KZPopMenuItem> menuItems) {
        mMenuItems = menuItems;
        return this;
    }

    public PopupMenuBuilder listener(PopupMenuListener listener) {
        mListener = listener;
        return this;
    }

    public KZPopupMenuWindow build() {
        ListView listView = new ListView(mActivity);
        listView.setDivider(null);
        KZPopMenusAdapter adapter = new KZPopMenusAdapter(mActivity, listView,
                DisplayUtil.dip2px(mActivity, WINDOW_WIDTH_DP), DisplayUtil.dip2px(mActivity, ITEM_HEIGHT_DP), true);
        adapter.addMenus(mMenuItems);
        listView.setAdapter(adapter);
        int margin = DisplayUtil.dip2px(mActivity, MARGIN_DP);
        final KZPopupMenuWindow window = new KZPopupMenuWindow.Builder()
                .with(mActivity)
                .width(DisplayUtil.dip2px(mActivity, WINDOW_WIDTH_DP))
                .contentView(listView)
                .margins(new int[]{margin, 0, margin, 0})
                .windowColor(Color.WHITE)
                .windowRelation(mAnchor != null ? KZPopupMenuWindow.BELOW_OF : KZPopupMenuWindow.ABOVE_OF)
                .build();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                // The clicked position indexes mMenuItems directly, which assumes the adapter
                // shows those items in the same order.
                if (mListener != null) {
                    onMenuClick(mMenuItems.get(position).id);
                }
            }
        });
        return window;
    }

    private void onMenuClick(String id) {
        // Ids are compared as constant.equals(id), so a null id matches nothing. An unknown id is
        // ignored after the window has already closed.
        if (PopupMenuConstants.ID_MENU_SHARE.equals(id)) {
            mListener.onShare();
        } else if (PopupMenuConstants.ID_MENU_GO_HOME.equals(id)) {
            mListener.onGoHome();
        } else if (PopupMenuConstants.ID_MENU_REFRESH.equals(id)) {
            mListener.onRefresh();
        } else if (PopupMenuConstants.ID_MENU_SETTING.equals(id)) {
            mListener.onSetting();
        }
    }
}
