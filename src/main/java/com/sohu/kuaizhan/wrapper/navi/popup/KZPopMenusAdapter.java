/*
 * Backs a popup menu list with rows inflated from listitem_pop_up_menu, each showing a
 * KZPopMenuItem's name and, when icons are enabled, its icon. The adapter owns its list, which
 * starts empty; addMenus and addMenu fill it and clear empties it, each followed by
 * notifyDataSetChanged. getView reuses recycled rows through a PopMenuHolder tag and gives every
 * row the height passed to the constructor.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.KZPopMenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class KZPopMenusAdapter extends BaseAdapter {

    /**
     * Created empty by the constructor rather than passed in, so addMenus copies the caller's
     * elements into it.
     */
    List<KZPopMenuItem> mMenuItems;
    Context mContext;
    LayoutInflater mLayoutInflater;
    ListView mListView;
    private int height;
    private int width;
    boolean mMenuWithIcon;


    public KZPopMenusAdapter(Context context, ListView listView, int width, int height, boolean withIcon) {
        mMenuItems = new ArrayList<>();
        mContext = context;
        mListView = listView;
        this.width = width;
        this.height = height;
        this.mMenuWithIcon = withIcon;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addMenus(List<KZPopMenuItem> menuItems) {
        mMenuItems.addAll(menuItems);
        KZPopMenusAdapter.this.notifyDataSetChanged();
    }

    public void addMenu(KZPopMenuItem menuItem) {
        mMenuItems.add(menuItem);
        KZPopMenusAdapter.this.notifyDataSetChanged();
    }

    public void clear() {
        mMenuItems.clear();
        KZPopMenusAdapter.this.notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopMenuHolder menuHolder;
        if (null == convertView) {
            // 创建ViewHolder

            menuHolder = new PopMenuHolder();
            // load xml
            convertView = mLayoutInflater.inflate(R.layout.listitem_pop_up_menu, null);
            menuHolder.mMenuTitle = (TextView) convertView.findViewById(R.id.pop_menu_item_title);
            menuHolder.mMenuIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
            convertView.setTag(menuHolder);
        } else {
            // 获取ViewHolder
            menuHolder = (PopMenuHolder) convertView.getTag();
        }
        // The row was inflated with a null parent, so it has no list layout params from its XML;
        // setting them on every call makes each row full width and exactly the constructor's
        // height, including recycled rows.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        convertView.setLayoutParams(params);

        bindData(menuHolder, position);

        return convertView;
    }

    private void bindData(PopMenuHolder holder, int position) {
        if (null != mMenuItems && null != holder) {
            KZPopMenuItem item = mMenuItems.get(position);

            // 设置标题
            holder.mMenuTitle.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
            // With icons disabled the icon view is not touched, so it keeps whatever the inflated
            // layout gives it.
            if (mMenuWithIcon) {
                holder.mMenuIcon.setImageDrawable(DisplayUtil.getDrawable(mContext,item.iconRes));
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
        return null == mMenuItems ? 0 : position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Delegates to BaseAdapter, which reports each row as enabled.
        return super.isEnabled(position);
    }

    public static class PopMenuHolder {
        TextView mMenuTitle;
        ImageView mMenuIcon;
    }
}
