/*
 * Draws one bottom bar tab as a centered vertical stack, with an icon above a one-line title.
 * bindData() stores the MenuItem and icon flag and draws; notifyDataChanged() redraws after the
 * item's selected flag changes, so bindData() must be called first. Icon mode puts a 12 sp title
 * under a 28 sp icon; text-only mode hides the icon and enlarges the title to 14 sp.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.widget.KZTextView;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class KZBottomBarRelativeLayout extends RelativeLayout implements SelectableView {

    private KZTextView mIconView;
    private TextView mTextView;
    private int mTextColor;
    private MenuItem mMenuItem;
    private boolean mShouldShowIcon;
    private int selectedColor;
    private Context mContext;

    public KZBottomBarRelativeLayout(Context context, int textColor, int selectedColor) {
        super(context);
        mTextColor = textColor;
        mContext = context;
        this.selectedColor = selectedColor;
        init();
    }

    private void init() {
        LinearLayout childContainer = new LinearLayout(mContext);
        childContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams childContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mIconView = new KZTextView(mContext);
        mIconView.setTextSize(28);
        mIconView.setTextColor(mTextColor);
        // Without font padding, and with the negative 3 dp bottom margin below, the icon sits
        // tight against the title beneath it.
        mIconView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconViewParams.gravity = Gravity.CENTER;
        iconViewParams.topMargin = DisplayUtil.dip2px(mContext, 1);
        iconViewParams.bottomMargin = -DisplayUtil.dip2px(mContext, 3);
        childContainer.addView(mIconView, iconViewParams);

        mTextView = new TextView(mContext);
        mTextView.setTextSize(12);
        mTextView.setTextColor(mTextColor);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setMaxLines(1);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;
        textViewParams.bottomMargin = DisplayUtil.dip2px(mContext, 2);
        childContainer.addView(mTextView, textViewParams);

        addView(childContainer, childContainerParams);
    }

    /**
     * Every call reapplies size, text and color, so the tab can be redrawn any number of times
     * from the same item.
     */
    private void showData() {
        if (mShouldShowIcon) {
            mIconView.setVisibility(VISIBLE);
            mTextView.setTextSize(12);
            mIconView.setText(mMenuItem.icon);
        }
        else {
            mIconView.setVisibility(GONE);
            mTextView.setTextSize(14);
        }
        // A null or empty title clears the text rather than leaving the previous one in place.
        if (!TextUtils.isEmpty(mMenuItem.title)) {
            mTextView.setText(mMenuItem.title);
        }
        else {
            mTextView.setText("");
        }
        // Reassigning the title's own layout params requests a new layout after the size change.
        if (mShouldShowIcon) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
            mTextView.setLayoutParams(params);
        }
        // Icon and title always share one color: the selected color or the normal text color.
        if (mMenuItem.selected) {
            mIconView.setTextColor(selectedColor);
            mTextView.setTextColor(selectedColor);
        } else {
            mIconView.setTextColor(mTextColor);
            mTextView.setTextColor(mTextColor);
        }
    }

    @Override
    public void bindData(MenuItem item, boolean shouldShowIcon) {
        mMenuItem = item;
        mShouldShowIcon = shouldShowIcon;
        showData();
    }

    @Override
    public void notifyDataChanged() {
        showData();
    }
}
