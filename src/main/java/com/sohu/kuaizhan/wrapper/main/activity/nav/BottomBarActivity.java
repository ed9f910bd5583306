/*
 * Main screen variant whose navigation is a bottom bar built from mNaviInfo.data and placed inside
 * mBottomFrame. initView runs the shared superclass setup, then sets up the top bar and the
 * more-menu popup toggled by the right text view, and finally builds the bottom bar. Item loads
 * from the bar are routed through goActivityByUrl. notifyNaviStateChanged lets callers ask the bar
 * to redraw its data.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.BottomNaviBar;

/**
 * 底部导航Activity
 */

public class BottomBarActivity extends BaseMainActivity{
    private static final String TAG = "BottomBarActivity";

    @BindView(R.id.bottom_frame)
    FrameLayout mBottomFrame;

    private BottomNaviBar mBottomBar;
    @Override
    protected int getContentView() {
        return R.layout.activity_bottom_nav;
    }

    @Override
    protected void initView() {
        super.initView();
        initTopBarTextAndLogo();
        initLogoLayoutPosition();
        initClickMoreIcon();
        initPopUpWindow(mRightTextView);

        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightTextView);
                }
            }
        });

        mBottomBar = BottomNaviBar.with(this);
        mBottomBar
                .data(mNaviInfo.data)
                .showIcon(mShouldShowIcon)
                .listener(new BottomNaviBar.OnLoadListener() {
                    @Override
                    public void onLoad(final String url, final Integer... position) {
                        goActivityByUrl(url, new JumpUrlCallBack() {
                            @Override
                            public void onJump(boolean isChangeMenuState) {
                                // The tapped position is marked as the selected menu state only
                                // when the jump callback reports it, so the highlight stays put
                                // when a URL does not change the menu.
                                if (isChangeMenuState) {
                                    mBottomBar.changeMenuListState(position);
                                }
                            }
                        });

                    }

                });

        // The bar view fills the frame in both directions.
        mBottomFrame.addView(mBottomBar.create(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void notifyNaviStateChanged() {
        // Depends on mBottomBar having been built in initView, so it must not run before initView.
        mBottomBar.notifyData();
    }
}
