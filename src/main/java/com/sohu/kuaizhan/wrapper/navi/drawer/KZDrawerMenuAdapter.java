/*
 * Feeds a list of navigation drawer menu entries to a list view, one row per entry. getView
 * inflates item_drawer_menu only when no recycled row is offered, caches the row's child views in
 * a DrawerMenuHolder tag, then bindData repaints every field from the MenuItem at that position.
 * The constructor stores the caller's list itself, so addMenus, addMenu and clear change that
 * list, then call notifyDataSetChanged so the list view requeries the count and redraws.
 */
package com.sohu.kuaizhan.wrapper.navi.drawer;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class KZDrawerMenuAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; getCount, getItem and getItemId treat a null list as
     * empty.
     */
    List<MenuItem> mMenuItems;
    Context mContext;
    LayoutInflater mLayoutInflater;
    @ColorInt
    int mThemeColor;
    /**
     * When false, rows hide the icon and indent the title 25dp instead of 10dp.
     */
    boolean mShouldShowIcon;


    public KZDrawerMenuAdapter(Context context, List<MenuItem> menuItems, @ColorInt int themeColor, boolean shouldShowIcon) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThemeColor = themeColor;
        mMenuItems = menuItems;
        mShouldShowIcon = shouldShowIcon;
    }

    public void addMenus(List<MenuItem> menuItems) {
        mMenuItems.addAll(menuItems);
        KZDrawerMenuAdapter.this.notifyDataSetChanged();
    }

    public void addMenu(MenuItem menuItem) {
        mMenuItems.add(menuItem);
        KZDrawerMenuAdapter.this.notifyDataSetChanged();
    }

    public void clear() {
        mMenuItems.clear();
        KZDrawerMenuAdapter.this.notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuHolder menuHolder;
        // A null convertView means no recycled row exists, so a new one is inflated and its holder
        // is attached with setTag; a recycled row already carries its holder.
        if (null == convertView) {
            // 创建ViewHolder

            menuHolder = new DrawerMenuHolder();
            // load xml
            convertView = mLayoutInflater.inflate(R.layout.item_drawer_menu, null);
            menuHolder.mRootLayout = convertView.findViewById(R.id.root_view);
            menuHolder.mMenuIcon = (TextView) convertView.findViewById(R.id.drawer_icon);
            menuHolder.mMenuTitle = (TextView) convertView.findViewById(R.id.kz_sdk_drawer_menu_item_title);
            menuHolder.mSelectIndicator = convertView.findViewById(R.id.select_indicator);
            convertView.setTag(menuHolder);
        } else {
            // 获取ViewHolder
            menuHolder = (DrawerMenuHolder) convertView.getTag();
        }
        bindData(menuHolder, position);

        return convertView;
    }

    private void bindData(DrawerMenuHolder holder, int position) {
        if (null != mMenuItems && null != holder) {
            MenuItem item = mMenuItems.get(position);

            // 设置颜色及选中状态
            holder.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.comm_text_grey));
            holder.mMenuIcon.setTextColor(mContext.getResources().getColor(R.color.comm_text_grey));
            // Both texts were reset to grey just above because rows are recycled; without that
            // reset a row once bound to a selected item would keep the theme color after being
            // rebound to an unselected one.
            if (item.selected) {
                holder.mSelectIndicator.setVisibility(View.VISIBLE);
                holder.mMenuTitle.setTextColor(mThemeColor);
                holder.mMenuIcon.setTextColor(mThemeColor);
                holder.mSelectIndicator.setBackgroundColor(mThemeColor);
            } else {
                holder.mSelectIndicator.setVisibility(View.GONE);
            }

            // 设置标题
            holder.mMenuTitle.setText(TextUtils.isEmpty(item.title) ? "" : item.title);

            // The cast assumes the title sits in a RelativeLayout. Its margin is rewritten on each
            // bind so a recycled row always gets the margin that matches the current icon setting.
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.mMenuTitle.getLayoutParams();

            // The icon view is a TextView whose text is the item's icon string, not an image.
            if (!mShouldShowIcon) {
                holder.mMenuIcon.setVisibility(View.GONE);
                titleParams.leftMargin = DisplayUtil.dip2px(mContext, 25);
            } else {
                holder.mMenuIcon.setText(item.icon);
                holder.mMenuIcon.setVisibility(View.VISIBLE);
                titleParams.leftMargin = DisplayUtil.dip2px(mContext, 10);

                if (item.selected) {
                    holder.mMenuIcon.setTextColor(mThemeColor);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return null == mMenuItems ? 0 : mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null == mMenuItems ? null : mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids follow list order and change when items are inserted
        // or cleared.
        return null == mMenuItems ? 0 : position;
    }

    /**
     * Child views are found once at inflation and kept here, so later binds skip findViewById.
     */
    public static class DrawerMenuHolder {
        View mSelectIndicator;
        TextView mMenuIcon;
        TextView mMenuTitle;
        View mRootLayout;
    }
}
