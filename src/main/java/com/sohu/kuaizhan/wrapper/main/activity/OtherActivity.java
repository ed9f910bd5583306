/*
 * Shows any page outside the main tabs in a KWebView, under a themed top bar with a back button
 * and a popup menu button. The page to show comes from the url extra, and the name text view is
 * handed to the page client. On resume it also completes a WeChat login. A pending auth response
 * left on the application object is consumed and exchanged for a token. The token is stored as an
 * access_token cookie, and then the redirect page is loaded.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.pageclient.OtherPageClient;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;

/**
 * Description: 用于打开非首页tab,非导航url
 */

public class OtherActivity extends BaseWebActivity {
    // webview
    @BindView(R.id.webview)
    KWebView mWebView;
    @BindView(R.id.placeholder)
    ImageView mPlaceHolder;
    // top bar
    @BindView(R.id.layout_top_bar)
    View mTopBar;
    @BindView(R.id.tv_right_drawer)
    KZTextView mRightButton;
    @BindView(R.id.tv_left_drawer)
    KZTextView mLeftButton;
    @BindView(R.id.tv_name)
    TextView mNameTextView;

    private OtherPageClient mPageClient;

    @Override
    protected void onWebCreate() {
        mPageClient = new OtherPageClient(this, mPlaceHolder, mNameTextView);
        mWebView.setPageClient(mPageClient);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_other;
    }

    @Override
    protected void initView() {
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText("\ue66f");
        mLeftButton.setTextColor(KZApplication.getInstance().mTextColor);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText("\ue64f");
        mRightButton.setTextColor(KZApplication.getInstance().mTextColor);

        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // The popup must exist before the right button's listener can run, because that listener
        // uses mPopupWindow directly.
        initPopUpWindow(mRightButton);

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the button closes an open menu instead of opening another.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightButton);
                }
            }
        });
    }

    @Override
    protected KWebView getWebView() {
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信回调处理
        SendAuth.Resp wxResp = KZApplication.getInstance().mWxResp;
        if (wxResp != null) {
            // Cleared before handling, so each response is processed only once even if onResume
            // runs again.
            KZApplication.getInstance().mWxResp = null;
            onWXAuthResult(wxResp);
        }

    }

    private void onWXAuthResult(SendAuth.Resp wxResp) {
        // Only an error code of 0 starts the login request; any other response is dropped.
        if (wxResp.errCode == 0) {
            SiteApi.getInstance().
                    loginFromWX(KZApplication.getInstance().mSiteId, wxResp.code).
                    enqueue(new ResultCallback<String>() {
                        @Override
                        protected void onSuccess(String responseData) {
                            //login success
                            if (!TextUtils.isEmpty(responseData) && !TextUtils.isEmpty(KZApplication.getInstance().mWxRedirectUrl)) {
                                setTokenToWebView(KZApplication.getInstance().mWxRedirectUrl, responseData);
                                mWebView.loadUrl(KZApplication.getInstance().mWxRedirectUrl);
                            }
                        }
                    });

        }
    }

    /**
     * 生成登录cookie并保存登录信息
     */
    private void setTokenToWebView(String url, String token) {
        // The expiry is the current time in whole seconds plus a fixed offset, converted back into
        // milliseconds for Date.
        long timeExpires = (System.currentTimeMillis() / 1000) + 15552000L;
        /* cookie的日期格式 */
        Date date = new Date(timeExpires * 1000);
        // The English locale keeps day and month names in English whatever the device language,
        // and z prints the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        /* cookie的domain */
        String domain = Uri.parse(url).getHost();
        // The leading dot before the host makes the cookie domain cover the host and its
        // subdomains. The result has the form access_token=T; Domain=.host; Path=/; Expires=date.
        String cookie = String.format("access_token=%s; Domain=.%s; Path=/; Expires=%s", token, domain, sdf.format(date));
        // Both the cookie string and the raw token are passed to AccountUtils.logIn.
        AccountUtils.logIn(cookie, token);
    }


}
