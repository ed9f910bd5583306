/*
 * Base class for KWebView page callbacks. Subclasses supply onPageStarted and onReceivedTitle,
 * while link handling and removing the placeholder after loading are shared. Any URL starting with
 * http stays in the WebView; every other URL is consumed here and offered to other apps through
 * ACTION_VIEW.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sohu.kuaizhan.web_core.view.KWebView;

/**
 * KWebView的页面回调，主页、社区和其他页面共用的部分：
 * http(s)链接默认在本页打开，其他scheme交给系统；页面加载完成后去掉占位图
 */
public abstract class BasePageClient {
    protected Activity mActivity;
    protected ImageView mPlaceHolder;

    public BasePageClient(Activity activity, ImageView placeHolder) {
        mActivity = activity;
        mPlaceHolder = placeHolder;
    }

    /**
     * @return true表示已处理，WebView不再加载该url
     */
    public boolean shouldOverrideUrlLoading(KWebView view, String url) {
        // This is a prefix test, so https and any other scheme beginning with http also stay in
        // the WebView.
        if (url.startsWith("http")) {
            return false;
        }
        handleSchemeUrl(url);
        return true;
    }

    public abstract void onPageStarted(KWebView view, String url);

    public void onPageFinished(KWebView view, String url) {
        // Clearing the drawable as well as hiding the view drops the placeholder's reference to
        // its image.
        mPlaceHolder.setImageDrawable(null);
        mPlaceHolder.setVisibility(View.GONE);
    }

    public abstract void onReceivedTitle(KWebView view, String title);

    /**
     * 非http(s)的链接（tel:、mailto:、其他应用的scheme）用ACTION_VIEW交给能打开它的应用
     *
     * @return 是否在当前WebView里加载：交给其他应用的链接为false
     */
    public boolean handleSchemeUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can open the URL, nothing is started, and the caller still reports the URL
        // as handled.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
        return false;
    }
}
