/*
 * Adds a full-size list menu overlay to a caller-supplied container and animates it in and out,
 * tracking whether it is showing. Construction inflates the layout and wires a KZTopListAdapter
 * over the caller's list, passing it the theme colour and the icon flag. A tap calls the select
 * listener, starts dismissal and redraws the list. Unlike the grid menu, a tap does not move the
 * selected flag; callers do that through the public updateState. The container's visibility
 * follows the show call and the end of the exit animation.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

public class KZTopMenuList {
    private Context mContext;
    private ViewGroup mParentView;
    private ListView mMenuListView;
    private KZTopListAdapter mAdapter;
    private Animation mShowAnim;
    private Animation mDismissAnim;
    private View mContentView;
    private List<MenuItem> mMenuItemList;
    private OnSelectListener mListener;
    private int mThemeColor;
    private boolean mShouldShowIcon;

    /**
     * The flag changes as soon as show or dismiss is called, not when their animations finish.
     */
    private boolean isShowing = false;

    public KZTopMenuList(Context context, ViewGroup parentView, List<MenuItem> list, int themeColor, boolean showIcon) {
        mContext = context;
        mParentView = parentView;
        mMenuItemList = list;
        mThemeColor = themeColor;
        mShouldShowIcon = showIcon;
        // The content view is added to the parent here, so each instance adds its own child to the
        // container.
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.kz_top_menu_list, null);
        mParentView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuListView = (ListView) mContentView.findViewById(R.id.lv_menu);
        mAdapter = new KZTopListAdapter(mContext, mMenuItemList, mThemeColor, mShouldShowIcon);
        mMenuListView.setAdapter(mAdapter);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The selection is not updated at this point; the listener or its caller must
                    // call updateState for the redraw below to show a new highlight.
                    mListener.onSelected(position);
                }
                dismiss();
                mAdapter.notifyDataSetChanged();
            }
        });
        initAnim();
    }

    private void initAnim() {
        // Both animations use the durations given in their resources.
        mShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_list_in);
        mDismissAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_list_out);
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is set to GONE only once the exit animation completes.
                mParentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void updateState(int position) {
        // Leaves exactly one item selected when position is in range; any other value clears them
        // all.
        for (int i = 0; i < mMenuItemList.size(); ++i) {
            if (i == position) {
                mMenuItemList.get(i).selected = true;
            } else {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    public boolean isShowing() {
        // This reports true from the moment show is called, even while the enter animation is
        // still playing.
        return isShowing;
    }

    public void show() {
        mParentView.setVisibility(View.VISIBLE);
        mParentView.startAnimation(mShowAnim);
        isShowing = true;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void dismiss() {
        // isShowing turns false at once, while the container stays visible until the exit
        // animation's end callback hides it.
        mParentView.startAnimation(mDismissAnim);
        isShowing = false;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mListener = listener;
    }
}
