/*
 * Shows a community page in a KWebView under a native top bar that the page itself controls.
 * Through the CommunityPageApi interface the page calls setCommNav to pick a first-level bar, with
 * logo and search, or a second-level bar with a back arrow. The same call registers callback ids,
 * which native search and drawer taps send back to the page. EventBus events can refresh the page,
 * force the second-level style or replace the title. The subscription lasts from onWebCreate until
 * onDestroy.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.ClubV1Event;
import com.sohu.kuaizhan.wrapper.event.ReceiveTitleEvent;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.jsapi.CommunityPageApi;
import com.sohu.kuaizhan.wrapper.main.pageclient.ClubPageClient;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 直接打开社区v2，专属页面
 */

public class ClubActivity extends BaseWebActivity implements CommunityPageApi {
    // 社区页面顶栏初始化参数
    private static final int COMM_FIRST_NAV = 1;
    /**
     * Any pageType other than COMM_FIRST_NAV gets the second-level style.
     */
    private static final int COMM_SECOND_NAV = 2;

    // 搜索按钮点击回调
    private String mSearchCallback;
    // 抽屉按钮点击回调
    private String mDrawerCallback;

    /**
     * Created in onWebCreate from this activity and the placeholder view, and installed as the web
     * view's page client.
     */
    private ClubPageClient mClubPageClient;
    /**
     * Ten density-independent pixels converted to pixels in initView. It serves as both the top
     * bar's left padding and the title's left margin in the first-level style.
     */
    private int mLeftPadding;

    // webview
    @BindView(R.id.webview)
    KWebView mWebView;
    @BindView(R.id.placeholder)
    ImageView mPlaceHolder;
    // top views
    @BindView(R.id.layout_comm_top_bar)
    View mTopBar;
    @BindView(R.id.iv_back_arrow)
    View mBackArrow;
    @BindView(R.id.iv_site)
    ImageView mSiteImageView;
    @BindView(R.id.tv_comm_name)
    TextView mCommNameView;
    @BindView(R.id.iv_drawer)
    View mDrawerView;
    @BindView(R.id.iv_search)
    View mSearchView;

    @Override
    protected void onWebCreate() {
        // eventbus
        EventBus.getDefault().register(this);
        // webviewClient
        mClubPageClient = new ClubPageClient(this, mPlaceHolder);
        mWebView.setPageClient(mClubPageClient);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_club;
    }

    @Override
    protected void initView() {
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);

        mLeftPadding = DisplayUtil.dip2px(this, 10);

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the page has supplied a non-empty callback id through
                // setCommNav.
                if (!TextUtils.isEmpty(mSearchCallback)) {
                    mWebView.sendResult(mSearchCallback, null);
                }
            }
        });

        mDrawerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDrawerCallback)) {
                    mWebView.sendResult(mDrawerCallback, null);
                }
            }
        });

        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow follows the same rule as the system back key: web history first,
                // then finish.
                goBack();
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
    public void setCommNav(int pageType, String pageTitle, String searchCallback, String drawerCallback) {
        // Both callbacks are replaced on every call, so a call with null callbacks turns off the
        // search and drawer taps.
        mSearchCallback = searchCallback;
        mDrawerCallback = drawerCallback;

        if (!TextUtils.isEmpty(pageTitle)) {
            String title = pageTitle;
            // Titles longer than 12 characters keep their first 12 and gain "...". A 20-character
            // title therefore shows as 12 characters plus the ellipsis, 15 in all. An empty title
            // leaves the previous one in place.
            if (pageTitle.length() > 12) {
                title = pageTitle.substring(0, 12) + "...";
            }
            mCommNameView.setText(title);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first-level style pads the bar, shows search and the site logo, and places the title
        // to the right of the logo. Without a logo URL the logo view is hidden.
        if (pageType == COMM_FIRST_NAV) {   // FIRST_NAV
            mTopBar.setPadding(mLeftPadding, 0, 0, 0);
            mSearchView.setVisibility(View.VISIBLE);
            mBackArrow.setVisibility(View.GONE);
            NaviInfo naviInfo = ConfigManager.getInstance().mNavInfo;
            String logoUrl = naviInfo == null || naviInfo.data == null ? null : naviInfo.data.logoUrl;
            if (!TextUtils.isEmpty(logoUrl)) {
                mSiteImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(logoUrl).into(mSiteImageView);
            } else {
                mSiteImageView.setVisibility(View.GONE);
            }
            Glide.with(this).load(logoUrl).into(mSiteImageView);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_site);
            params.leftMargin = mLeftPadding;
            mCommNameView.setLayoutParams(params);

        } else {    //second
            // The second-level style removes the padding, hides search and logo, shows the back
            // arrow and centres the title. It leaves the drawer button as it is.
            mTopBar.setPadding(0, 0, 0, 0);
            mSearchView.setVisibility(View.GONE);
            mBackArrow.setVisibility(View.VISIBLE);
            mSiteImageView.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCommNameView.setLayoutParams(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendTopicCompleted(RefreshEvent event) {
        // A refresh event reloads the current page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubV1(ClubV1Event event) {
        // 重置为second nav样式
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same as the second-level style in setCommNav, except that the drawer button is hidden
        // too.
        mTopBar.setPadding(0, 0, 0, 0);
        mSearchView.setVisibility(View.GONE);
        mDrawerView.setVisibility(View.GONE);
        mBackArrow.setVisibility(View.VISIBLE);
        mSiteImageView.setVisibility(View.GONE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCommNameView.setLayoutParams(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTitle(ReceiveTitleEvent event) {
        if (!TextUtils.isEmpty(event.title)) {
            if (event.title.length() > 12) {
                // Uses the same 12-character rule as setCommNav and writes the shortened text back
                // into the event object itself.
                event.title = event.title.substring(0, 12) + "...";
            }
            mCommNameView.setText(event.title);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered before the base class destroys the web view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
