/*
 * Page callbacks that show the web page title in a TextView passed in by the activity.
 * onPageStarted clears it first, so a page that never sends a title doesn't keep the previous
 * page's title.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;

/**
 * 其他页面的页面回调：顶栏显示网页标题，新页面开始加载时清掉上一页的标题
 */
public class OtherPageClient extends BasePageClient {
    private TextView mTitleView;

    public OtherPageClient(OtherActivity activity, ImageView placeHolder, TextView titleView) {
        super(activity, placeHolder);
        mTitleView = titleView;
    }

    @Override
    public void onPageStarted(KWebView view, String url) {
        mTitleView.setText(null);
    }

    @Override
    public void onReceivedTitle(KWebView view, String title) {
        mTitleView.setText(title);
    }
}
