/*
 * Main screen whose menu appears two ways over one shared menu item list and theme color: a
 * horizontal scrolling bar and a grid overlay in the parent frame. The "show all" image toggles
 * the grid, rotating itself and hiding the bar while the grid is open. Picking a grid item
 * navigates to its URL, closes the grid state and scrolls the bar to that item. The right-hand
 * control closes an open grid before it will toggle the popup window. The flag mTopMenuGridOpening
 * records the grid state for all of these paths.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZRecycleViewAdapter;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuGrid;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnItemClickListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;

public class PopUpGridActivity extends BaseMainActivity {

    /**
     * These three fields are filled by the activity's binding class from the layout's ids.
     */
    @BindView(R.id.iv_show_all)
    ImageView mMoreImageView;

    @BindView(R.id.rv_menus)
    RecyclerView mMenus;

    @BindView(R.id.parent_frame)
    FrameLayout mParentFrame;

    //TOP 弹出动画
    private Animation mRotateAnim;
    /**
     * The forward rotation is played when the grid opens and the back rotation when it closes, so
     * the icon's angle follows the flag.
     */
    private Animation mRotateBackAnim;

    //TopMenuGrid是开关的状态
    private boolean mTopMenuGridOpening = false;
    private KZTopMenuGrid mTopMenuGrid;

    @Override
    protected int getContentView() {
        //设置layout
        return R.layout.activity_scroll_nav;
    }

    @Override
    protected void initView() {
        super.initView();

        initTopBarTextAndLogo();

        initLogoLayoutPosition();

        initClickMoreIcon();

        initPopUpWindow(mRightTextView);

        //动画
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate);
        mRotateBackAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate_back);

        //RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal orientation makes the menu a single row that scrolls sideways.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMenus.setLayoutManager(manager);
        // The bar adapter and the grid below are built over the same menuItemList, so an index
        // means the same item in both.
        final KZRecycleViewAdapter adapter = new KZRecycleViewAdapter(PopUpGridActivity.this, mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor);
        mMenus.setAdapter(adapter);

        //RecyclerView监听器
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView recyclerView, int position) {
                onMenuItemClick(mNaviInfo.data.navaDataDetail.menuItemList, position);
                // The whole bar is redrawn after onMenuItemClick so that any item state changed by
                // the click shows up.
                adapter.notifyDataSetChanged();
            }
        });

        //TopMenuGrid初始化
        mTopMenuGrid = new KZTopMenuGrid(PopUpGridActivity.this, mParentFrame, mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor);

        // top 弹出筛选按钮
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing: rotate the icon back, dismiss the grid and show the bar again.
                if (mTopMenuGridOpening) {
                    mMoreImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mMenus.setVisibility(View.VISIBLE);
                } else {
                    mMoreImageView.startAnimation(mRotateAnim);
                    mTopMenuGrid.show();
                    // INVISIBLE rather than GONE keeps the bar's space in the layout while the
                    // grid covers it.
                    mMenus.setVisibility(View.INVISIBLE);
                }
                // The flag flips only after the branch ran, since the branch reads its old value.
                mTopMenuGridOpening = !mTopMenuGridOpening;
            }
        });

        mTopMenuGrid.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                // The position comes from the grid and indexes the shared list; an item with an
                // empty jumpUrl causes no navigation but still closes the grid state.
                String url = mNaviInfo.data.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    goActivityByUrlWithoutCallBack(url);
                }
                mTopMenuGridOpening = false;
                mMoreImageView.startAnimation(mRotateBackAnim);
                mMenus.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                // Scrolling the bar to the chosen index brings the selected item into view, e.g.
                // choosing item 7 in the grid scrolls the bar to show item 7.
                mMenus.scrollToPosition(position);
            }
        });

        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open grid takes priority: the first tap only closes it, and the popup is
                // toggled only on a tap while the grid is closed.
                if (mTopMenuGridOpening) {
                    mMoreImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mMenus.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showBelow(mRightTextView);
                    }
                }
            }
        });
    }

    @Override
    public void notifyNaviStateChanged() {
        // Only the grid is refreshed here.
        mTopMenuGrid.notifyDataSetChanged();
    }
}
