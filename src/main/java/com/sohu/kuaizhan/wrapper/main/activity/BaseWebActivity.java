/*
 * Provides the shared lifecycle for screens that show a KWebView, and leaves layout, view setup
 * and first page load to subclasses through abstract hooks. onCreate binds the views and runs the
 * subclass hooks. It then stores the subclass's web view and placeholder image so the lifecycle
 * methods can drive them. When the activity stops, a screenshot of the page is shown in the
 * placeholder and the web view is hidden; resume or state restore removes the screenshot again.
 * Back presses walk the web history before finishing, and the share, home, login, refresh and
 * settings actions are wired to the popup menu built by initPopUpWindow.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sohu.kuaizhan.web_core.api.WardenApiDelegate;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.KZMenuList;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.ShareUtils;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

/**
 * Description:所有需要显示web页面的基类
 */

public abstract class BaseWebActivity extends BaseActivity {
    // views
    private KWebView mWebView;
    /**
     * Image view that covers the page with a screenshot while the activity is stopped; the
     * subclass supplies it.
     */
    private ImageView mPlaceHolderView;
    /**
     * Only initPopUpWindow creates this, so it stays null until a subclass calls that method.
     */
    protected KZPopupMenuWindow mPopupWindow;

    /**
     * Set in onStop and cleared in onResume, so the screenshot is removed in onResume only when
     * that resume follows a stop.
     */
    private boolean mStopped;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window format is set before super.onCreate runs and before any content view exists.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // Binding must run before onDispatchViewInit and initView, because the subclass fields
        // annotated for ButterKnife stay null until now.
        ButterKnife.bind(this);

        onDispatchViewInit();

        initView();

        // These are read after initView so the subclass returns its bound views. Every later
        // lifecycle call uses these two fields, so getWebView and getPlaceHolderView must not
        // return null.
        mWebView = getWebView();
        mPlaceHolderView = getPlaceHolderView();

        // Runs after mWebView is set, so subclasses can attach a page client and load their first
        // URL here.
        onWebCreate();

        addADView();
    }

    /**
     * 跟不同的场景打开页面情况加载不同的状态栏以及初始配置
     */
    protected void onDispatchViewInit() {

    }

    /**
     * 广告条
     */
    private void addADView() {
        // A layout without this view gets no ad bar. Otherwise the bar's visibility follows the
        // site configuration's removeAd flag.
        View view = findViewById(R.id.kuaizhan_ad_view);
        if (view == null) {
            return;
        }
        if (ConfigManager.getInstance().mSiteInfo.removeAd) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap opens the configured ad URL in a separate OtherActivity, not in this web
                // view. The URL is read when the tap happens, not when the listener is set.
                Intent intent = new Intent(BaseWebActivity.this, OtherActivity.class);
                intent.putExtra("url", ConfigManager.getInstance().mSiteInfo.kzAd);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.e("BaseWebActivity", "onResume");
        super.onResume();
        // The web view is made visible again here because onStop hid it.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.onResume();
        // 1. OtherActivity --> onStop-->onResume
        // 1. OtherActivity --> activity被系统回收-->(onSaveInstanceState-->)onStop-->(onRestoreInstanceState-->)onResume
        // 2. BaseMainActivity --> activity被系统回收-->(onSaveInstanceState-->)onStop-->(onRestoreInstanceState-->)onResume
        if (mStopped) {
            // Only after a stop is the screenshot dropped here: the bitmap is released from the
            // image view and the placeholder is hidden.
            mStopped = false;
            mPlaceHolderView.setImageDrawable(null);
            mPlaceHolderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        LogUtils.e("BaseWebActivity", "onStop");
        // The screenshot must be taken before the web view is hidden, because it draws the web
        // view's current content.
        showPlaceHolder();
        mWebView.setVisibility(View.GONE);
        mStopped = true;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.e("BaseWebActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The web view's history goes into the same bundle, after the base class has written its
        // own state.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 由于页面恢复, 去掉占位图
        super.onRestoreInstanceState(savedInstanceState);
        // On restore the placeholder is cleared at once instead of waiting for the mStopped check
        // in onResume.
        mPlaceHolderView.setImageDrawable(null);
        mPlaceHolderView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It goes through goBack so that web history is
        // used up first.
        goBack();
    }

    protected void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegate gets the first chance at every result. The base class sees a result only
        // when the delegate reports that it did not handle it.
        if (!WardenApiDelegate.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 统一分享方法
    protected void share(String title, String summary, String url) {
        // Each missing argument falls back in turn. An empty title becomes the page title, and
        // then the app name. An empty summary reuses the final title, and an empty url uses the
        // page's current URL. For example, share(null, null, null) on a page titled News shares
        // title News, summary News and the current URL.
        if (TextUtils.isEmpty(title)) {
            title = mWebView.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = KZApplication.getInstance().mAppname;
            }
        }
        ShareUtils.showShareDialog(this, title,
                TextUtils.isEmpty(summary) ? title : summary,
                TextUtils.isEmpty(url) ? mWebView.getUrl() : url,
                false);
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void loadHomePage() {
        // Inside the main screen the home URL is loaded in place. On any other screen the main
        // screen is started with the home URL as its url extra, which onNewIntent loads if that
        // screen is reused.
        if (this instanceof BaseMainActivity) {
            loadUrl(KZApplication.getInstance().mHomeUrl);
        } else {
            // 不是在主页面，启动主页并加载首页内容
            Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
            intent.putExtra("url", KZApplication.getInstance().mHomeUrl);
            startActivity(intent);
        }
    }

    protected void goSettingPage() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    protected void refresh() {
        mWebView.reload();
    }

    // 显示当前截屏占位界面
    private void showPlaceHolder() {
        LogUtils.e("BaseWebActivity", "showPlaceholder");
        // The bitmap takes the web view's current width and height and uses RGB_565, so the
        // screenshot has no alpha channel.
        int width = mWebView.getWidth();
        int height = mWebView.getHeight();
        // A main screen that opens another screen while it starts (an advert or push link to a club
        // or other page) never shows its window: it is stopped with a web view that was never laid
        // out, which has no size and nothing to capture.
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mWebView.draw(canvas);
        mPlaceHolderView.setVisibility(View.VISIBLE);
        mPlaceHolderView.setImageBitmap(bitmap);
        mPlaceHolderView.setAlpha(1f);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("BaseWebActivity", "onNewIntent");
        super.onNewIntent(intent);
        // An intent with no url extra, or an empty one, leaves the current page loaded.
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    // 跳转登录页面
    public void loadLoginPage() {
        String url = KZApplication.getInstance().mHomeUrl + "/auth/me";
        // OtherActivity loads the login page in its own web view; any other screen opens a new
        // OtherActivity with it as the url extra.
        if (this instanceof OtherActivity) {
            mWebView.loadUrl(url);
        } else {
            // 不在OtherActivity中，打开新页面加载登录页
            Intent intent = new Intent(this, OtherActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    protected void initPopUpWindow(View upperView) {
        // Every menu action calls back into this activity. Share passes all arguments as null, so
        // it falls back to the page title and the current URL.
        mPopupWindow = new PopupMenuBuilder()
                .with(this)
                .below(upperView)
                .data(KZMenuList.mMenuList)
                .listener(new PopupMenuListener() {
                    @Override
                    public void onShare() {
                        share(null, null, null);
                    }

                    @Override
                    public void onPersonCenter() {
                        loadLoginPage();
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onGoHome() {
                        loadHomePage();
                    }

                    @Override
                    public void onSetting() {
                        goSettingPage();
                    }
                })
                .build();
    }

    @LayoutRes
    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract KWebView getWebView();

    protected abstract ImageView getPlaceHolderView();

    /**
     * Called once from onCreate, after the web view and placeholder fields are set.
     */
    protected abstract void onWebCreate();


}
