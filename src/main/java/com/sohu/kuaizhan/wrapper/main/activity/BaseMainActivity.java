/*
 * Base for the main web-shell activities. It picks the navigation-style subclass to launch from
 * the stored navigation config and routes each URL to one of several places: into this web view,
 * to ClubActivity or OtherActivity, or to MainPageClient for scheme URLs. onWebCreate registers
 * with EventBus, creates MainPageClient, picks the first URL from intent extras with the home URL
 * as fallback, and copies the saved login cookie into the X5 cookie store. Routing and back
 * handling depend on onWebCreate having run first. A static ACTIVE flag decides whether push URLs
 * load in place, and menu selection flags live on the shared menu items.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.NoneNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.main.pageclient.MainPageClient;
import com.sohu.kuaizhan.wrapper.push.ACK;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMainActivity extends BaseWebActivity {
    private static final String TAG = "BaseMainActivity";

    /**
     * Set only by checkIcon: false whenever any menu item has no icon or an icon starting with
     * "http", otherwise the config's shouldShowIcon.
     */
    protected boolean mShouldShowIcon;

    @BindView(R.id.webview)
    protected KWebView mWebView;

    @BindView(R.id.placeholder)
    protected ImageView mPlaceHolder;

    protected NaviInfo mNaviInfo;

    /**
     * Created in onWebCreate; onBackPressed and both routing methods dereference it, so they must
     * not run before that.
     */
    private MainPageClient mMainPageClient;

    /**
     * Pixel cap for the site-name width, computed from 240 dp in onDispatchViewInit before
     * initTopBarTextAndLogo reads it.
     */
    private int mTextMaxWidth;

    @BindView(R.id.layout_top_bar)
    protected View mTopBar;

    @BindView(R.id.logo_layout)
    protected View mLogoLayout;

    @BindView(R.id.tv_left_drawer)
    protected KZTextView mLeftTextView;

    @BindView(R.id.tv_right_drawer)
    protected KZTextView mRightTextView;

    @BindView(R.id.iv_logo)
    protected ImageView mLogoImageView;

    @BindView(R.id.tv_name)
    protected TextView mNameTextView;

    /**
     * Static, so it is shared by every instance: 1 after onResume, 2 after onStop, 0 after
     * onDestroy and at start. Only the value 1 is tested, in loadPushUrl.
     */
    public static int ACTIVE = 0;

    /**
     * Kept in a field so the dialog's click listener can read notice_link later.
     */
    private Notice mNotice;

    /**
     * 查找程序入口对应的Activity
     *
     * @return 程序入口对应的Activity
     */
    public static Class findActivityByConfig() {
        // Nav types are consulted only when a site nav color is set or the app is not an external
        // link. Example: an external link with an empty nav color gets NoneNaviActivity. Missing
        // nav data, or an unlisted type such as 7, gets OldNaviActivity.
        Class goActivity;
        if (!TextUtils.isEmpty(KZApplication.getInstance().siteNavColor) || !KZApplication.getInstance().isExternalLink) {
            NaviInfo naviInfo = ConfigManager.getInstance().mNavInfo;
            if (naviInfo != null && naviInfo.data != null && naviInfo.data.navaDataDetail != null) {
                switch (naviInfo.data.navaDataDetail.getNaviType()) {
                    case 1:
                    case 2:
                    case 3: {
                        goActivity = DrawerActivity.class;
                        break;
                    }
                    case 4: {
                        goActivity = BottomBarActivity.class;
                        break;
                    }
                    case 5: {
                        goActivity = PopUpGridActivity.class;
                        break;
                    }
                    case 6: {
                        goActivity = PopUpListActivity.class;
                        break;
                    }
                    default: {
                        goActivity = OldNaviActivity.class;
                        break;
                    }
                }
            } else {
                goActivity = OldNaviActivity.class;
            }
        } else  {
            goActivity = NoneNaviActivity.class;
        }
        return goActivity;
    }

    @Override
    protected void initView() {
        showNotice();
    }

    /**
     * The notice shows only while the current time is strictly between startTime and endTime, both
     * compared with currentTimeMillis as milliseconds; clicking it loads notice_link.
     */
    private void showNotice() {
        if (ConfigManager.getInstance().mConfig != null) {
            mNotice = ConfigManager.getInstance().mConfig.notice;
            if (mNotice != null && mNotice.startTime < System.currentTimeMillis() && mNotice.endTime > System.currentTimeMillis()) {
                DialogUtils.showNoticeDialog(this, mNotice, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadUrl(mNotice.notice_link);
                    }
                });
            }
        }
    }

    /**
     * checkIcon runs only when navaDataDetail exists, because it walks that detail's menu item
     * list.
     */
    @Override
    protected void onDispatchViewInit() {
        setSwipeBackEnable(false);
        mNaviInfo = ConfigManager.getInstance().mNavInfo;
        mTextMaxWidth = DisplayUtil.dip2px(this, 240);
        if (mNaviInfo != null && mNaviInfo.data != null && mNaviInfo.data.navaDataDetail != null) {
            checkIcon(mNaviInfo.data);
        }
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    /**
     * Checks in order: the home URL or page type 1 brings up the exit dialog; any other main-site
     * URL reloads home; otherwise go back in history, or show the exit dialog when there is none.
     * Only the current URL goes through handleUrl, while both sides go through replaceUrlHead.
     */
    @Override
    public void onBackPressed() {
        if (StringUtils.handleUrl(UrlUtils.replaceUrlHead(mWebView.getUrl())).
                equals(UrlUtils.replaceUrlHead(KZApplication.getInstance().mHomeUrl))) {
            showExitDialog();
        } else if (mMainPageClient.mPageType == 1) {
            showExitDialog();
        } else if (UrlUtils.isMainUrl(mWebView.getUrl())) {
            loadHomePage();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    public KWebView getWebView() {
        return mWebView;
    }

    /**
     * Removes the EventBus subscription made in onWebCreate and marks the activity inactive.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        ACTIVE = 0;
        super.onDestroy();
    }


    /**
     * Loads the home URL instead of the previous page, and does so before the superclass restores
     * state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mWebView.loadUrl(KZApplication.getInstance().mHomeUrl);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Confirming calls finish() when the web view runs on the X5 core, and otherwise ends the
     * whole process; cancel has no listener.
     */
    protected void showExitDialog() {
        DialogUtils.showDoubleButtonDialog(this, getString(R.string.tip),
                getString(R.string.leave) + KZApplication.getInstance().mAppname,
                getString(R.string.sure), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mWebView.isX5Core()) {
                            finish();
                        } else {
                            android.os.Process.killProcess(android.os.Process.myPid());// 直接结束整个应用程序
                        }
                    }
                }, null);
    }

    @Override
    protected void onWebCreate() {
        // The permission callbacks are empty, so granting or denying does not change what follows.
        EventBus.getDefault().register(this);
        // 请求权限
        mPermissionHelper.requestPermissions(new PermissionHelper.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {

            }

            @Override
            public void doAfterDenied(String... permission) {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // 初始化MainPageClient
        mMainPageClient = new MainPageClient(this, mPlaceHolder);
        mWebView.setPageClient(mMainPageClient);

        // 检测版本升级
        if (VersionUtils.shouldCheck(this)) {
            VersionUtils.checkVersion(this, false);
        }

        // 根据intent跳转
        boolean loadedInPlace = false;
        Intent intent = getIntent();

        String adUrl = intent.getStringExtra("ad_url");
        if (adUrl != null) {
            loadedInPlace = goActivityByUrlWithoutCallBack(adUrl);
        }

        String url = intent.getStringExtra("INTENT_KEY_TARGET_URL");
        if (url != null) {
            // 推送事件, 先发起第一次请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StatisticsHelper helper = new StatisticsHelper();
                    helper.onApplicationCreate();
                }
            }).start();
            ACK.clickAckServer(intent.getStringExtra("push_id"));

            loadedInPlace = goActivityByUrlWithoutCallBack(url);
        }

        if (!loadedInPlace) {
            mWebView.loadUrl(KZApplication.getInstance().mHomeUrl);
        }

        // 将sp中保存的cookie同步到x5内核
        LogUtils.i(TAG, "x5 Cookie loaded");
        // The stored cookie string is split on ";" and each piece is set against the home URL.
        // getCookie must not return null, since split is called on it directly; sync() then
        // flushes the store.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        String loginCookie = KZApplication.getInstance().getCookie();
        LogUtils.i(TAG, "sp Cookie loaded");
        String[] cookies = loginCookie.split(";");
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, cookie);
        }
        cookieSyncManager.sync();
    }

    /**
     * Logo and title are only ever made visible here, never hidden. The name width is capped, for
     * example 240 dp at density 3 gives 720 px, so an 800 px name gets width 720 and a shorter one
     * wraps. The cast requires the name view's parent to be a LinearLayout.
     */
    protected void initTopBarTextAndLogo() {
        NaviDataDetail detail = mNaviInfo == null || mNaviInfo.data == null ? null : mNaviInfo.data.navaDataDetail;
        if (detail != null) {
            mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
            mTopBar.setAlpha(detail.alpha);
            if (detail.shouldShowLogo && !TextUtils.isEmpty(mNaviInfo.data.logoUrl)) {
                mLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(BaseMainActivity.this).load(mNaviInfo.data.logoUrl).into(mLogoImageView);
            }

            if (detail.shouldShowTitle && !TextUtils.isEmpty(mNaviInfo.data.siteName)) {
                mNameTextView.setVisibility(View.VISIBLE);
                float textWidth = mNameTextView.getPaint().measureText(mNaviInfo.data.siteName);
                if (textWidth > mTextMaxWidth) {
                    LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mNameTextView.getLayoutParams();
                    textParams.width = mTextMaxWidth;
                    mNameTextView.setLayoutParams(textParams);
                } else {
                    LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mNameTextView.getLayoutParams();
                    textParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    mNameTextView.setLayoutParams(textParams);
                }

                mNameTextView.setText(mNaviInfo.data.siteName);
                mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
            }
        }
    }

    // 专用于控制跳转
    // 1. kuaizhan scheme的处理
    // 2. 其他scheme的处理
    // 3. club/主站/其他页面
    protected boolean goActivityByUrl(String url, JumpUrlCallBack callBack) {
        if (url.startsWith("kuaizhan://")) {
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
            callBack.onJump(false);
            return false;
        } else if (url.startsWith("http") || url.startsWith(
                "https")) {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(false);
                return false;
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                callBack.onJump(true);
                return true;
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(false);
                return false;
            }
        } else {
            return mMainPageClient.handleSchemeUrl(url);
        }
    }

    // 专用于Intent
    // 1. kuaizhan scheme的处理
    // 2. 其他scheme的处理
    // 3. club/主站/其他页面
    public boolean goActivityByUrlWithoutCallBack(String url) {
        // Same routing as goActivityByUrl without a callback; onWebCreate uses its result to
        // decide whether the home URL is still needed.
        if (url.startsWith("kuaizhan://")) {
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
            return false;
        } else if (url.startsWith("http") || url.startsWith(
                "https")) {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return false;
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                return true;
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return false;
            }
        } else {
            return mMainPageClient.handleSchemeUrl(url);
        }
    }

    /**
     * Example: icons "a" and "" give false whatever the config says, and so does any icon starting
     * with "http"; an empty list takes the config flag.
     */
    protected void checkIcon(NaviData data) {
        // 优先级：如果有一个没有图标，全部图标都不显示
        for (int i = 0; i < data.navaDataDetail.menuItemList.size(); i++) {
            MenuItem item = data.navaDataDetail.menuItemList.get(i);
            if (TextUtils.isEmpty(item.icon) || item.icon.startsWith("http")) {
                mShouldShowIcon = false;
                return;
            }
        }
        mShouldShowIcon = data.navaDataDetail.shouldShowIcon;
    }

    protected void initLogoLayoutPosition() {
        // Expects navaDataDetail and headerAlign to be non-null whenever data is; only "left"
        // moves the logo layout, vertically centered with a 12 dp left margin.
        if (mNaviInfo != null && mNaviInfo.data != null && mNaviInfo.data.navaDataDetail.headerAlign.equals("left")) {
            RelativeLayout.LayoutParams paramLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramLeft.addRule(RelativeLayout.CENTER_VERTICAL);
            paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramLeft.leftMargin = DisplayUtil.dip2px(this, 12);
            mLogoLayout.setLayoutParams(paramLeft);
        }
    }

    protected void initClickMoreIcon() {
        // Shows the right-hand text view with a fixed one-character label in the app text color.
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText("\ue64f");
        mRightTextView.setTextColor(KZApplication.getInstance().mTextColor);
    }



    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }



    /**
     * Receives true only when the URL was loaded into the current web view.
     */
    public interface JumpUrlCallBack {
        void onJump(boolean loadedInPlace);
    }

    protected void onMenuItemClick(final List<MenuItem> drawerMenuList, final int position){
        // Selection changes only when the item loads in place. Example: item 2 of 4 loaded here
        // leaves only item 2 selected, while club, other-site and kuaizhan URLs leave selection
        // unchanged.
        goActivityByUrl(drawerMenuList.get(position).jumpUrl, new JumpUrlCallBack() {
            @Override
            public void onJump(boolean loadedInPlace) {
                if(loadedInPlace){
                    // 主站记得设置切换item的状态
                    for (int i=0; i<drawerMenuList.size(); i++) {
                        if (i==position) {
                            drawerMenuList.get(i).selected = true;
                        } else {
                            drawerMenuList.get(i).selected = false;
                        }
                    }
                }

            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Only the target URL is loaded, through loadUrl; this path runs neither the routing nor
        // the ACK that onWebCreate does.
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            String url = intent.getExtras().getString("INTENT_KEY_TARGET_URL");
            if (url != null) {
                this.loadUrl(url);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadPushUrl(SendPushUrlEvent event) {
        // 发起ack回调.
        ACK.clickAckServer(event.pushId);
        if (event.url != null) {
            if (ACTIVE == 1) {
                this.loadUrl(event.url);
            } else {
                Intent jumpSelfIntent = new Intent(this, findActivityByConfig());
                jumpSelfIntent.putExtra("INTENT_KEY_TARGET_URL", event.url);
                startActivity(jumpSelfIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Marked active before the superclass runs.
        ACTIVE = 1;
        super.onResume();
    }

    @Override
    protected void onStop() {
        ACTIVE = 2;
        super.onStop();
    }

    public void notifyUrl(String url) {

        NaviDataDetail detail = mNaviInfo == null || mNaviInfo.data == null ? null : mNaviInfo.data.navaDataDetail;
        if (detail != null) {

            // Every item whose normalized jumpUrl equals the normalized URL is selected and all
            // others cleared, so duplicate targets are all selected; the hook then runs.
            url = StringUtils.handleUrl(url);
            for (int i = 0; i < detail.menuItemList.size(); i++) {
                String itemUrl = StringUtils.handleUrl(detail.menuItemList.get(i).jumpUrl);
                if (url.equals(itemUrl)) {
                    detail.menuItemList.get(i).selected = true;
                } else {
                    detail.menuItemList.get(i).selected = false;
                }
            }

            notifyNaviStateChanged();
        }

    }

    /**
     * Empty hook, called after notifyUrl updates selection flags; subclasses may override it to
     * refresh their navigation.
     */
    protected void notifyNaviStateChanged() {

    }



}
