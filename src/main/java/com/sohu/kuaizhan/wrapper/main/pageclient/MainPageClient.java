/*
 * Page callbacks for the main WebView. Main-site http URLs that are not club pages load in place,
 * and every other URL is handed to BaseMainActivity.goActivityByUrlWithoutCallBack. Each page
 * start is reported through notifyUrl, and each finished page records in mPageType whether the
 * WebView can go back. Titles reach the top bar only in the old-style and no-navigation
 * activities.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.NoneNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;

/**
 * 主页面的页面回调：主站页面在本页打开（社区页面除外），其余链接按BaseMainActivity的规则跳转；
 * 打开的页面同步到导航的选中项，网页标题显示在老式导航和无导航的顶栏上
 */
public class MainPageClient extends BasePageClient {
    /**
     * 当前页面的类型：1表示它是本WebView的第一页（没有可后退的页面），返回键时提示退出
     */
    public int mPageType;

    /**
     * Kept typed as BaseMainActivity so its navigation methods can be called without a cast.
     */
    private BaseMainActivity mMainActivity;

    public MainPageClient(BaseMainActivity activity, ImageView placeHolder) {
        super(activity, placeHolder);
        mMainActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(KWebView view, String url) {
        // Returning false lets the WebView load the URL itself. All three checks must pass, so a
        // club URL on the main site is still routed out.
        if (url.startsWith("http") && UrlUtils.isMainUrl(url) && !UrlUtils.isClub(url)) {
            return false;
        }
        mMainActivity.goActivityByUrlWithoutCallBack(url);
        return true;
    }

    @Override
    public void onPageStarted(KWebView view, String url) {
        mMainActivity.notifyUrl(url);
    }

    @Override
    public void onPageFinished(KWebView view, String url) {
        super.onPageFinished(view, url);
        mPageType = view.canGoBack() ? 0 : 1;
    }

    /**
     * 只有老式导航和无导航的顶栏显示网页标题
     */
    @Override
    public void onReceivedTitle(KWebView view, String title) {
        if (mActivity instanceof OldNaviActivity) {
            ((OldNaviActivity) mActivity).setTitle(title);
        } else if (mActivity instanceof NoneNaviActivity) {
            ((NoneNaviActivity) mActivity).setTitle(title);
        }
    }

    /**
     * kuaizhan://链接交给App自己：发出VIEW intent，由App里声明了该scheme的页面打开
     */
    public void onHandleKuaiZhanSchemeUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(mActivity.getPackageName());
        // The intent is pinned to this app's package, and resolveActivity guards startActivity, so
        // a URL that no activity here handles is dropped instead of raising
        // ActivityNotFoundException.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
    }
}
