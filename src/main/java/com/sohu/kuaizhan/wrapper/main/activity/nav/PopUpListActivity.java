/*
 * Main screen whose menu is a dropdown list placed in the parent frame and opened from an icon on
 * the left of the top bar. The flag mTopMenuListOpening records whether the list is open: the left
 * icon toggles it, the right control and the back key close it first before doing their own
 * action. Picking an item opens its URL through goActivityByUrl, and the list marks that item as
 * selected only when the callback reports that the menu state should change.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuList;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;

/**
 * PopUp 类型导航
 */
public class PopUpListActivity extends BaseMainActivity {

    @BindView(R.id.parent_frame)
    FrameLayout mParentFrame;

    private KZTopMenuList topMenuList;
    //TopMenuList是开关的状态
    private boolean mTopMenuListOpening = false;

    @Override
    protected int getContentView() {
        //设置layout
        return R.layout.activity_expand_nav;
    }

    @Override
    protected void initView() {
        super.initView();

        initTopBarTextAndLogo();

        //设置iconfont
        mLeftTextView.setVisibility(View.VISIBLE);
        mLeftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        // The text is a private-use character, so it is drawn as an icon by the icon font rather
        // than as a letter.
        mLeftTextView.setText("\ue802");

        initClickMoreIcon();

        initPopUpWindow(mRightTextView);


        // The list is built over the same menuItemList used for URL lookups in the listener below,
        // with the theme color and the icon option passed in.
        topMenuList = new KZTopMenuList(PopUpListActivity.this, mParentFrame, mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor, mShouldShowIcon);
        // Keeps the top bar drawn above the menu list wherever they overlap in the parent.
        mTopBar.bringToFront();

        topMenuList.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                final String url = mNaviInfo.data.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    goActivityByUrl(url, new JumpUrlCallBack() {
                        @Override
                        public void onJump(boolean isChangeMenuState) {
                            // The selected state moves only when the jump reports a menu state
                            // change, so a jump that does not change the menu leaves the old
                            // selection shown.
                            if (isChangeMenuState) {
                                topMenuList.updateState(position);
                            }
                        }
                    });
                }
                // The flag is reset even when the item has no URL.
                mTopMenuListOpening = false;
            }
        });

        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open list is closed first; the popup is toggled only while the list is
                // closed.
                if (mTopMenuListOpening) {
                    topMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showBelow(mRightTextView);
                    }
                }
            }
        });

        //点击左侧图标，切换TopMenu的开关状态
        mLeftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若开的
                if (mTopMenuListOpening) {
                    topMenuList.dismiss();
                } else {
                    topMenuList.show();
                }
                // The flag flips after the branch, which reads its old value.
                mTopMenuListOpening = !mTopMenuListOpening;
            }
        });
    }

    @Override
    public void notifyNaviStateChanged() {
        topMenuList.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open list first and leaves the screen alone; otherwise the base activity
        // handles it.
        if (mTopMenuListOpening) {
            mTopMenuListOpening = false;
            topMenuList.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
