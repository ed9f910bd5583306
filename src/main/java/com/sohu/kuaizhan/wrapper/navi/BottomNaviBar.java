/*
 * Builds the bottom navigation bar from NaviData menu items and keeps tab selection in sync.
 * Callers chain with(), data(), listener() and showIcon(), then create(). data() and showIcon()
 * must come before create(), because the child views are built and bound there. With up to five
 * items, each item gets an equal-width tab. With more, the first four get tabs, the fifth tab
 * becomes a "More" entry, and the rest go into a popup window above it. Every tab and popup entry
 * shares the MenuItem objects in mMenuItemList and is kept in mBottomViewList, so
 * changeMenuListState() followed by notifyData() redraws the whole selection.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class BottomNaviBar {

    private Context mContext;
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    /**
     * Holds both the bar tabs and the popup entries, so notifyData() redraws every view that shows
     * a MenuItem.
     */
    private List<SelectableView> mBottomViewList = new ArrayList<>();
    private boolean mShouldShowIcon;
    private int mBackgroundColor;
    private int mSelectColor;
    private int mTextColor;
    /**
     * Applied to the whole bar in createBottomBar(); it stays 0, a fully transparent bar, if
     * data() is never called.
     */
    private float mAlpha;
    private OnLoadListener mListener;
    private KZPopupMenuWindow mPopUpWindow;
    /**
     * Tab count cap: with more items than this, only the first four get their own tab and the
     * fifth slot becomes "More".
     */
    private static final int MAX_MENU_SIZE = 5;
    private static final String SYSTEM_DEFAULT_COLOR = "#333333";
    // 底部弹出菜单相关参数
    private static final int POP_MENU_ITEM_LEFT_PADDING_DP = 19;
    /**
     * Item width plus the left padding on both sides: 19 * 2 + 56 = 94 dp.
     */
    private static final int POP_WINDOW_WIDTH_DP = POP_MENU_ITEM_LEFT_PADDING_DP * 2 + 56;
    private static final int POP_WINDOW_ITEM_HEIGHT_DP = 40;
    private static final int POP_WINDOW_HORIZONTAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_VERTICAL_MARGIN_DP = 12;

    private BottomNaviBar(@NonNull Context context) {
        this.mContext = context;
    }

    public static BottomNaviBar with(@NonNull Context context) {
        return new BottomNaviBar(context);
    }

    /**
     * Appends the menu items, so calling it twice accumulates them. Also picks the colors: white
     * background, resource text color, and the app theme color for the selected state.
     */
    public BottomNaviBar data(NaviData data) {
        mMenuItemList.addAll(data.navaDataDetail.menuItemList);
        mBackgroundColor = mContext.getResources().getColor(R.color.white);
        mTextColor = mContext.getResources().getColor(R.color.bottom_bar_text_color);
        mSelectColor = KZApplication.getInstance().mThemeColor;
        // When the app text color is exactly #333333, the bar background switches to that same
        // dark color and selection uses the resource default color instead of the theme color.
        int defaultColor = Color.parseColor(SYSTEM_DEFAULT_COLOR);
        if (KZApplication.getInstance().mTextColor == defaultColor) {
            mBackgroundColor = defaultColor;
            mSelectColor = mContext.getResources().getColor(R.color.bottom_bar_text_default_color);
        }
        mAlpha = data.navaDataDetail.alpha;
        return this;
    }

    /**
     * Marks only the first item selected, clears the rest and redraws; with an empty list nothing
     * is selected.
     */
    private void resetIndexBottomBar() {
        for(int i = 0; i < mMenuItemList.size(); i++) {
            if (i == 0) {
                mMenuItemList.get(i).selected = true;
            } else {
                mMenuItemList.get(i).selected = false;
            }
        }
        notifyData();
    }

    public BottomNaviBar listener(OnLoadListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Read only when tabs are bound in create(), so a later call does not change an existing bar.
     */
    public BottomNaviBar showIcon(boolean shouldShowIcon) {
        this.mShouldShowIcon = shouldShowIcon;
        return this;
    }

    /**
     * Bar height is fixed at 50 dp, converted to pixels.
     */
    public View create() {
        return createBottomBar(DisplayUtil.dip2px(mContext, 50));
    }

    /**
     * Wraps the horizontal tab row in a vertical container; alpha is set on the container so
     * background and tabs fade together.
     */
    private View createBottomBar(int height) {
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        createChildView(layout);
        layout.setBackgroundColor(mBackgroundColor);
        parent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        parent.setAlpha(mAlpha);
        return parent;
    }

    /**
     * Adds one weight-1 tab per visible slot so the tabs split the width equally. Example with
     * seven items A to G: size is 5, the popup gets E, F, G from index 4 on, the tabs show A, B,
     * C, D, More, and mMenuItemList becomes A, B, C, D, More, E, F, G.
     */
    private void createChildView(final LinearLayout parent) {
        int size;
        boolean shouldHideInPopUp = false;
        if (mMenuItemList.size() <= MAX_MENU_SIZE) {
            size = mMenuItemList.size();
        } else {
            size = MAX_MENU_SIZE;
            shouldHideInPopUp = true;
            // The popup is built here, before the "More" item is inserted at index 4, so it binds
            // the original items from index 4 onward.
            createPopWindow(mMenuItemList.subList(4, mMenuItemList.size()));
        }
        for (int i = 0; i < size; i++) {
            final SelectableView childView = getBottomBarView();
            mBottomViewList.add(childView);
            final boolean hide = shouldHideInPopUp;
            // Inserting the synthetic item at index 4 keeps each tab index equal to its list index
            // and shifts the popup items to index 5 and above.
            if (i == 4 && shouldHideInPopUp) { // 第五个为更多
                MenuItem item = new MenuItem();
                mMenuItemList.add(4, item);
                item.title = mContext.getString(R.string.more_menu);
                item.icon = "\ue902";
                item.selected = false;
                childView.bindData(item, mShouldShowIcon);
                // Consumes an outside touch that lands on the More tab, leaving it to the tab's
                // click handler, which toggles the popup through openPopWindow().
                mPopUpWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            return shouldInterceptTouchEvent((View) childView, event);
                        }
                        return false;
                    }
                });
            } else {
                childView.bindData(mMenuItemList.get(i), mShouldShowIcon);
            }
            final int index = i;
            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The More tab only toggles the popup; any other tab closes an open popup and
                    // reports its jumpUrl with a single index.
                    if (hide && (index == 4)) {
                        openPopWindow((View) childView);
                    } else {
                        if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
                            mPopUpWindow.dismiss();
                        }
                        if (mListener != null) {
                            mListener.onLoad(mMenuItemList.get(index).jumpUrl, index);
                        }
                    }
                    // Runs after onLoad, so if the listener calls changeMenuListState()
                    // synchronously, the new selection is drawn.
                    notifyData();
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            parent.addView((View)childView, layoutParams);
        }
    }

    private SelectableView getBottomBarView() {
        return new KZBottomBarRelativeLayout(mContext, mTextColor, mSelectColor);
    }

    private SelectableView getMenuItemView() {
        return new KZBottomBarPopUpLayout(mContext, mTextColor, mSelectColor);
    }

    /**
     * Selects exactly the listed indexes of mMenuItemList and clears every other item; indexes
     * outside the list are ignored. It only changes the data, so call notifyData() afterwards to
     * redraw. In the seven-item example, passing 4 and 6 highlights the More tab and popup entry
     * F.
     */
    public void changeMenuListState(Integer... selectedIndexes) {
        for (int i = 0; i < mMenuItemList.size(); i++) {
            boolean unselected = true;
            for (int j = 0; j < selectedIndexes.length; j++) {
                if (i == selectedIndexes[j]) {
                    unselected = false;
                    mMenuItemList.get(i).selected = true;
                    break;
                }
            }
            if (unselected) {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * Each view rereads the selected flag of the MenuItem it was bound to.
     */
    public void notifyData() {
        for (SelectableView bar: mBottomViewList) {
            bar.notifyDataChanged();
        }
    }

    // 设立监听器
    public interface OnLoadListener {
        /**
         * Receives one index for a bar tab, and two (4, then the mMenuItemList index) for a popup
         * entry.
         */
        void onLoad(String jumpUrl, Integer... index);
    }

    /**
     * Builds the popup as a scrollable vertical list of 40 dp entries, 94 dp wide, shown above its
     * anchor with 12 dp margins in the bar background color.
     */
    private void createPopWindow(List<MenuItem> list) {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < list.size(); i++) {
            final SelectableView bar = getMenuItemView();
            mBottomViewList.add(bar);
            // Popup entries always show the title, never the icon.
            bar.bindData(list.get(i), false);
            final int index = i;
            ((View)bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws before onLoad, so a selection change made in the listener is not
                    // drawn until notifyData() runs again.
                    notifyData();
                    mPopUpWindow.dismiss();
                    if (mListener != null) {
                        // Popup index k maps to mMenuItemList index k + 5 because the More item
                        // sits at 4. In the seven-item example, tapping F (k = 1) reports F's
                        // jumpUrl with indexes 4 and 6.
                        mListener.onLoad(mMenuItemList.get(index + MAX_MENU_SIZE).jumpUrl, 4, index + MAX_MENU_SIZE);
                    }
                }
            });
            LinearLayout.LayoutParams popWindowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, POP_WINDOW_ITEM_HEIGHT_DP));
            layout.addView((View)bar, popWindowParams);
            // Thin 0.5 dp dividers in the text color go between entries, not after the last one.
            if (i != list.size() - 1) {
                View divider = new View(mContext);
                divider.setBackgroundColor(mTextColor);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 0.5f));
                dividerParams.leftMargin = DisplayUtil.dip2px(mContext, 5);
                dividerParams.rightMargin = DisplayUtil.dip2px(mContext, 5);
                layout.addView(divider, dividerParams);
            }
        }
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(layout, scrollParams);
        KZPopupMenuWindow.Builder builder = new KZPopupMenuWindow.Builder();
        mPopUpWindow = builder.with(mContext)
                .width(DisplayUtil.dip2px(mContext, POP_WINDOW_WIDTH_DP))
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .margins(new int[]{DisplayUtil.dip2px(mContext, POP_WINDOW_HORIZONTAL_MARGIN_DP), DisplayUtil.dip2px(mContext, POP_WINDOW_VERTICAL_MARGIN_DP),
                        DisplayUtil.dip2px(mContext, POP_WINDOW_HORIZONTAL_MARGIN_DP), DisplayUtil.dip2px(mContext, POP_WINDOW_VERTICAL_MARGIN_DP)})
                .contentView(scrollView)
                .windowColor(mBackgroundColor)
                .windowRadius(0)
                .windowRelation(KZPopupMenuWindow.ABOVE_OF)
                .build();
    }

    /**
     * Toggles, so a second tap on More closes the open popup.
     */
    private void openPopWindow(View view) {
        if (mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
        } else {
            mPopUpWindow.showAbove(view);
        }
    }

    /**
     * Compares the touch's raw screen position with the view's global visible rectangle; a view
     * with no visible part never matches.
     */
    private boolean shouldInterceptTouchEvent(View view, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            if (rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
