/*
 * Draws one popup menu entry as either an icon or a title, both centered in the same spot, with
 * only one visible at a time. bindData() stores the MenuItem and icon flag and draws.
 * notifyDataChanged() redraws from the same item, so bindData() must be called first.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.widget.KZTextView;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

public class KZBottomBarPopUpLayout extends RelativeLayout implements SelectableView {

    private KZTextView mIconView;
    private TextView mTextView;
    private int mTextColor;
    private int mSelectedColor;
    private MenuItem mMenuItem;
    private boolean mShouldShowIcon;
    private Context mContext;

    public KZBottomBarPopUpLayout(Context context, int textColor, int selectedColor) {
        super(context);
        mContext = context;
        mTextColor = textColor;
        mSelectedColor = selectedColor;
        init();
    }

    /**
     * Icon and title overlap at the center; showData() hides whichever one is not used.
     */
    private void init() {
        mIconView = new KZTextView(mContext);
        mIconView.setTextSize(22);
        mIconView.setTextColor(mTextColor);
        LayoutParams iconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mIconView, iconViewParams);

        mTextView = new TextView(mContext);
        mTextView.setTextSize(14);
        mTextView.setTextColor(mTextColor);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Long titles are cut to one line with a trailing ellipsis.
        mTextView.setMaxLines(1);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTextView, textViewParams);
    }

    @Override
    public void bindData (MenuItem item, boolean shouldShowIcon) {
        mMenuItem = item;
        mShouldShowIcon = shouldShowIcon;
        showData();
    }

    /**
     * Recolors both views on each call, so the hidden one also matches the current selection
     * state.
     */
    private void showData() {

        if (mShouldShowIcon) {
            mIconView.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
            mIconView.setText(mMenuItem.icon);
        } else {
            mTextView.setVisibility(VISIBLE);
            mIconView.setVisibility(GONE);
            mTextView.setText(mMenuItem.title);
        }
        if (mMenuItem.selected) {
            mTextView.setTextColor(mSelectedColor);
            mIconView.setTextColor(mSelectedColor);
        } else {
            mIconView.setTextColor(mTextColor);
            mTextView.setTextColor(mTextColor);
        }

    }

    @Override
    public void notifyDataChanged() {
        showData();
    }
}
