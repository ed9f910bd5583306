/*
 * Main screen variant using the old layout: a top bar with a white title and a "more" text control
 * that toggles a popup window. Setup depends on super.initView() having created the top bar fields
 * and the popup. Back presses are not overridden here, so they follow the base activity.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;

public class OldNaviActivity extends BaseMainActivity {

    @Override
    protected int getContentView() {
        //设置layout
        return R.layout.activity_old;
    }

    @Override
    protected void initView() {
        super.initView();

        initTopBarTextAndLogo();

        initClickMoreIcon();

        initPopUpWindow(mRightTextView);


        // Tapping toggles the popup: dismiss when showing, otherwise show it anchored below this
        // control.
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
     * Null or empty titles are skipped, keeping the current text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mNameTextView.setText(title);
        }
    }
}
