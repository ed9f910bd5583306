/*
 * Main screen variant without a navigation menu: a top bar with a white title and a "more" text
 * control that toggles a popup window below it. initView depends on super.initView() having
 * already set up the top bar fields, the popup and the web view. A back press walks back through
 * web history and asks to exit only when no history is left.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;

/**
 * 无导航
 */
public class NoneNaviActivity extends BaseMainActivity {

    @Override
    protected int getContentView() {
        //设置layout
        return R.layout.activity_none_nav;
    }

    @Override
    protected void initView() {
        super.initView();

        initTopBarTextAndLogo();

        initClickMoreIcon();

        initPopUpWindow(mRightTextView);


        // Each tap flips the popup: it is dismissed if showing, otherwise it is shown anchored
        // below the same control.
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

        //设置标题为白色
        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(Color.WHITE);
    }

    /**
     * A null or empty title is ignored, so the previous title stays on screen.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mNameTextView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates the web view while it has history; the exit dialog appears only on the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            showExitDialog();
        }
    }
}
