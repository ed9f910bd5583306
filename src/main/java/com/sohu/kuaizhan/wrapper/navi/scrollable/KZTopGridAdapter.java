/*
 * Renders menu items as bordered grid cells for a dynamic grid view, reusing each recycled cell
 * through a tagged Holder. The caller's list is handed to the base adapter, and each MenuItem's
 * title and selected flag decide the cell's text, text size, text colour and border colour. A
 * selected cell gets the caller's colour for both text and border; any other cell gets the divider
 * grey.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview.BaseDynamicGridAdapter;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class KZTopGridAdapter extends BaseDynamicGridAdapter {
    private int mNormalColor;
    private int mSelectedColor;

    public KZTopGridAdapter(Context context, List<?> items, int columnCount, int selectedColor) {
        // The items must be MenuItem objects, because getView casts each one.
        super(context, items, columnCount);
        mNormalColor = context.getResources().getColor(R.color.color_divider_grey);
        mSelectedColor = selectedColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is the text size for titles of up to two characters; setTextSize(float) interprets
        // it in scaled pixels.
        int defaultSize = 14;
        final Holder holder;
        // A new cell is inflated only when there is no view to recycle, and its Holder is stored
        // as the tag so later binds skip the findViewById lookup.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.griditem_menu_navi, null);
            holder.menuItemTextView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MenuItem menuItem = (MenuItem) getItem(position);
        // Only the text is cleared for an empty title, so the cell keeps whatever size it had
        // before.
        if (TextUtils.isEmpty(menuItem.title)) {
            holder.menuItemTextView.setText("");
        } else {
            holder.menuItemTextView.setText(menuItem.title);
            // shrink the text by one unit per character beyond two
            if (menuItem.title.length() <= 2) {
                holder.menuItemTextView.setTextSize(defaultSize);
            } else {
                // For example, a five-character title gets 14 - (5 - 2) = 11.
                holder.menuItemTextView.setTextSize(defaultSize - (menuItem.title.length() - 2));
            }
        }

        // The background must be a GradientDrawable. Calling mutate gives this cell its own
        // drawable state, so changing the stroke does not recolour other cells that share the same
        // background resource.
        GradientDrawable bgShape = (GradientDrawable) holder.menuItemTextView.getBackground().mutate();
        if (menuItem.selected) {
            // The border is half a density-independent pixel wide in both states; only its colour
            // changes.
            bgShape.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), mSelectedColor);
            holder.menuItemTextView.setTextColor(mSelectedColor);
        } else {
            bgShape.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), mNormalColor);
            holder.menuItemTextView.setTextColor(mNormalColor);
        }
        return convertView;
    }

    class Holder {
        TextView menuItemTextView;
    }
}
