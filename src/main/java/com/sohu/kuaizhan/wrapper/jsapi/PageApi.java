/*
 * Maps seven action names to page handlers that the web page triggers through URLs; each handler
 * reads its arguments from the query string. They update the host's navigation bar, log out and
 * reopen the main activity, open the share dialog or the picture viewer, start WeChat login or
 * payment through the application's API object, or open the topic editor. Each handler is one
 * shared instance, and none of them sends a result back to the page.
 */
package com.sohu.kuaizhan.wrapper.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sohu.kuaizhan.web_core.api.WardenApi;
import com.sohu.kuaizhan.web_core.api.WardenApiBase;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.jsapi.activity.ViewPicturesActivity;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

/**
 * Handlers are created once in the static block; registering a new action means adding a put here.
 */
public class PageApi {

    public static Map<String, WardenApi> mPageApis = new HashMap<>();

    static {
        mPageApis.put("setCommNav", new CommNavApi());
        mPageApis.put("logout", new LogOutApi());
        mPageApis.put("share", new ShareApi());
        mPageApis.put("showPictures", new ShowPicApi());
        mPageApis.put("wxLogin", new WxLoginApi());
        mPageApis.put("wxPay", new WxPayApi());
        mPageApis.put("nativePost", new NativePostApi());
    }

    /**
     * 设置导航栏
     */
    private static class CommNavApi extends WardenApiBase {

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            // The host must be a BaseWebActivity or the cast throws; a null reference passes the
            // cast and is caught by the check below.
            BaseWebActivity activity = (BaseWebActivity) mActivity.get();

            // Calls that arrive while the activity is not in the SHOW state are dropped.
            if (activity == null || activity.getState() != BaseActivity.SHOW) {
                return;
            }

            Uri uri = Uri.parse(url);
            // pageType must be numeric; Integer.valueOf throws on a missing or non-numeric value.
            int pageType = Integer.valueOf(uri.getQueryParameter("pageType"));
            String pageTitle = uri.getQueryParameter("pageTitle");
            String searchCallback = uri.getQueryParameter("searchCallback");
            String drawerCallback = uri.getQueryParameter("drawerCallback");

            // Only hosts that implement CommunityPageApi act on it; any other host ignores the
            // call.
            if (activity instanceof CommunityPageApi) {
                ((CommunityPageApi) activity).setCommNav(pageType, pageTitle, searchCallback, drawerCallback);
            }
        }
    }

    private static class LogOutApi extends WardenApiBase {
        @Override
        public void call(WebView view, String url) {
            super.call(view, url);
            Uri uri = Uri.parse(url);
            String redirectUrl = uri.getQueryParameter("redirect");

            // Cookies are cleared before AccountUtils.logOut and before the main activity opens,
            // so that activity starts without the old session cookies.
            CookieManager.getInstance().removeAllCookie();
            AccountUtils.logOut();
            Activity activity = mActivity.get();
            // The target class comes from BaseMainActivity.findActivityByConfig rather than a
            // fixed activity.
            Intent intent = new Intent(activity, BaseMainActivity.findActivityByConfig());
            if (!TextUtils.isEmpty(redirectUrl)) {
                if (!redirectUrl.startsWith("http")) {
                    redirectUrl = "http://" + redirectUrl;
                }
            }
            // A null or empty redirect is still put under url unchanged.
            intent.putExtra("url", redirectUrl);
            activity.startActivity(intent);
        }
    }

    private static class ShareApi extends WardenApiBase {
        @Override
        public void call(WebView view, String url) {
            super.call(view, url);
            Uri uri = Uri.parse(url);
            String title = uri.getQueryParameter("title");
            String content = uri.getQueryParameter("content");
            String link = uri.getQueryParameter("link");
            // Passes title, content and link straight to the share dialog, with false as the last
            // argument; absent parameters arrive as null.
            ShareUtils.showShareDialog(mActivity.get(), title, content, link, false);
        }
    }

    private static class ShowPicApi extends WardenApiBase {
        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            Uri uri = Uri.parse(url);
            int startIndex = Integer.parseInt(uri.getQueryParameter("startPicIndex"));
            // Splits on commas, so a value holding two comma-separated URLs gives a two-element
            // array; a missing pictureUrls parameter makes this call throw.
            String[] pictureUrls = uri.getQueryParameter("pictureUrls").split(",");

            Activity activity = mActivity.get();
            Intent intent = new Intent(activity, ViewPicturesActivity.class);
            // The start index is passed on unchecked, so an index of 1 with two URLs points at the
            // second one.
            intent.putExtra("extra_start_index", startIndex);
            intent.putExtra("extra_url_array", pictureUrls);
            activity.startActivity(intent);
        }
    }

    private static class WxLoginApi extends WardenApiBase {

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            Uri uri = Uri.parse(url);
            String redirect = uri.getQueryParameter("redirect");

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "android_kuaizhan_wrapper";
            // The redirect is stored on the application object before the request is sent, so
            // whatever handles the login response later can read it there.
            KZApplication.getInstance().mWxRedirectUrl = redirect;
            KZApplication.getInstance().mWxApi.sendReq(req);
        }
    }

    private static class WxPayApi extends WardenApiBase {
        @Override
        public void call(WebView view, String url) {
            super.call(view, url);
            Uri uri = Uri.parse(url);
            String appId = uri.getQueryParameter("appid");
            String partnerId = uri.getQueryParameter("partnerid");
            String prepayId = uri.getQueryParameter("prepayid");
            String nonceStr = uri.getQueryParameter("noncestr");
            String timeStamp = uri.getQueryParameter("timestamp");
            String orderSign = uri.getQueryParameter("sign");

            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            // Every field except packageValue is copied unchanged from the query, and absent ones
            // stay null; packageValue is always Sign=WXPay.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = orderSign;
            KZApplication.getInstance().mWxApi.sendReq(req);
        }
    }

    private static class NativePostApi extends WardenApiBase {

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            Uri uri = Uri.parse(url);
            int postType = Integer.parseInt(uri.getQueryParameter("postType"));
            String forumId = uri.getQueryParameter("forumId");
            String topicId = uri.getQueryParameter("topicId");
            String parentId = uri.getQueryParameter("parentId");
            String placeholder = uri.getQueryParameter("placeholder");


            // Only postType 1 does anything, opening the topic editor with the forum id; every
            // other value does nothing.
            if (postType == 1) {
                Intent intent = new Intent(mActivity.get(), PublishTopicActivity.class);
                intent.putExtra("forum_id", forumId);
                mActivity.get().startActivity(intent);
            }
        }
    }

}
