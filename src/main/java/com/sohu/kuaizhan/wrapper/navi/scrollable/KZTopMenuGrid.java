/*
 * Adds a full-size grid menu overlay to a caller-supplied container and animates it in and out.
 * Construction inflates the layout into the container and wires a four-column KZTopGridAdapter
 * over the caller's list, which the adapter shares by reference. A tap calls the select listener,
 * starts the exit animation, moves the selected flag to the tapped item and redraws the grid. The
 * container becomes visible when show is called and is hidden only when the exit animation
 * finishes.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview.DynamicGridView;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

public class KZTopMenuGrid {
    private Context mContext;
    private ViewGroup mParentView;
    private DynamicGridView mMenuGridView;
    private KZTopGridAdapter mAdapter;
    private Animation mShowAnim;
    private Animation mDismissAnim;
    private View mContentView;
    private List<MenuItem> mMenuItemList;
    private OnSelectListener mListener;
    private int mSelectedColor;

    public KZTopMenuGrid(Context context, ViewGroup parentView, List<MenuItem> list, int selectedColor) {
        mContext = context;
        mParentView = parentView;
        mMenuItemList = list;
        mSelectedColor = selectedColor;
        // The layout is attached to the parent during construction, so each new instance adds one
        // more content view to the same container.
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.kz_top_menu_grid, null);
        mParentView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuGridView = (DynamicGridView) mContentView.findViewById(R.id.gv_menu);
        // The grid uses a fixed column count of 4.
        mAdapter = new KZTopGridAdapter(mContext, mMenuItemList, 4, mSelectedColor);
        mMenuGridView.setAdapter(mAdapter);
        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The listener runs before updateState, so while it runs the items still carry
                    // the previous selection.
                    mListener.onSelected(position);
                }
                // The exit animation runs asynchronously, so the state update and redraw below
                // happen while the menu is still fading out.
                dismiss();
                updateState(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        initAnim();
    }

    private void initAnim() {
        mShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_window_enter);
        // Both durations are set to 200 ms here, overriding whatever the animation resources
        // specify.
        mShowAnim.setDuration(200L);
        mDismissAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_window_exit);
        mDismissAnim.setDuration(200L);
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only after the exit animation ends, so the fade-out
                // stays visible until it finishes.
                mParentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void updateState(int position) {
        // After this loop only the item at position is selected; a position outside the list
        // clears every item.
        for (int i = 0; i < mMenuItemList.size(); ++i) {
            if (i == position) {
                mMenuItemList.get(i).selected = true;
            } else {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * Lets callers redraw after changing the shared list themselves.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        // The container is made visible before the enter animation starts so that the animation
        // can be seen.
        mParentView.setVisibility(View.VISIBLE);
        mParentView.startAnimation(mShowAnim);
    }
    public void dismiss() {
        mParentView.startAnimation(mDismissAnim);
    }
    public void setOnSelectListener(OnSelectListener listener) {
        this.mListener = listener;
    }
}
