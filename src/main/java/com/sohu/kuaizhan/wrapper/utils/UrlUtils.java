/*
 * Classifies page URLs by comparing them with the site root held in KZApplication. The static
 * initializer builds a list of main URLs from the root and the navigation menu, which isMainUrl
 * checks against. Most other checks are prefix or suffix tests on sHomeUrl plus a fixed path.
 * isClub also records a forum-list URL into KZApplication as a side effect. sHomeUrl and mEndRegex
 * are read once on class load, so KZApplication's home URL and site id must be set before first
 * use.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class UrlUtils {

    private static String sHomeUrl = KZApplication.getInstance().mHomeUrl;//当前站点根地址
    /**
     * Holds sHomeUrl as given, plus each menu jumpUrl with its trailing slashes removed.
     */
    private static List<String> mHomeUrlList = new ArrayList<>();
    private static String mStartRegex = "/auth/api/authorization?auth_token=";
    private static String mEndRegex = "site_id=" + KZApplication.getInstance().mSiteId;

    static {
        mHomeUrlList.add(sHomeUrl);
        NaviDataDetail naviDataDetail = ConfigManager.getInstance().mNavInfo == null || ConfigManager.getInstance().mNavInfo.data == null
                ? null : ConfigManager.getInstance().mNavInfo.data.navaDataDetail;
        if (null != naviDataDetail) {
            List<MenuItem> menuItemList = naviDataDetail.menuItemList;
            if (null != menuItemList) {
                if (!menuItemList.isEmpty()) {
                    for (MenuItem menuItem : menuItemList) {
                        //排除个人中心这个页面
                        if (menuItem.jumpUrl.equals(sHomeUrl + "/auth/me")) {
                            continue;
                        }
                        mHomeUrlList.add(StringUtils.handleUrl(menuItem.jumpUrl));
                    }
                }
            }
        }
    }

    /**
     * 判断当前加载网页是否是蜻蜓社区网页
     * @param url
     * @return
     */
    public static boolean isClub(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/club/forum") || url.contains("/club/apiv1/forums")) {
                return true;
            }

            //由于新版论坛html地址是添加用户信息的，无法准确判断

            if (url.startsWith(sHomeUrl + "/clubv2")) {
                // Drops the last path segment. With sHomeUrl S, "S/clubv2/forums/12" gives
                // "S/clubv2/forums", so that URL is stored as mClubUrl, and the contains check
                // below then returns true.
                int slashIndex = url.lastIndexOf("/");
                String prefix = url.substring(0, slashIndex);
                //跳到帖子列表的url
                if (prefix.equals(sHomeUrl + "/clubv2/forums")) {
                    KZApplication.getInstance().mClubUrl = url;
                }
            }

            // Matches anywhere in the URL, not only under sHomeUrl.
            if (url.contains("/clubv2/forums") || url.contains("/clubv2/topics")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前加载网页是否是蜻蜓社区网页(旧版）
     * @param url
     * @return
     */
    public static boolean isClubV1(String url){
        return url.startsWith(sHomeUrl + "/club/forum");
    }

    /**
     * 判断当前url是否是根地址或者导航栏地址
     * @param url
     * @return
     */
    public static boolean isMainUrl(String url) {
        // Trailing slashes are removed from the input first. Both sides are then stripped of
        // http/https before comparing, so the two schemes count as equal. The loop stops at the
        // first hit.
        url = StringUtils.handleUrl(url);
        boolean isMainUrl = false;
        for (String mainUrl : mHomeUrlList) {
            if (replaceUrlHead(mainUrl).equals(replaceUrlHead(url))) {
                isMainUrl = true;
                break;
            }
        }
        return isMainUrl;
    }

    /**
     * 将https和http去掉
     * @param url
     * @return
     */
    public static String replaceUrlHead(String url) {
        String newUrl;
        if (url.contains("https")) {
            newUrl = url.replace("https", "http");
            newUrl = newUrl.replace("http", "");
            return newUrl;
        }

        if (url.contains("http")) {
            newUrl = url.replace("http", "");
            return newUrl;
        }

        return url;
    }

    /**
     * 判断是否是分享视频
     * @param url
     * @return 1:搜狐，2：土豆，3：优酷，4：腾讯，-1：其他
     */
    public static int getVideoType(String url){
        // Checked in order, and the first match wins. The QQ case also requires a vid= parameter.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("tv.sohu.com")) {
                return 1;
            } else if (url.contains("www.tudou.com")) {
                return 2;
            } else if (url.contains("v.youku.com")) {
                return 3;
            } else if (url.contains("v.qq.com") && url.contains("vid=")) {
                return 4;
            }
        }
        return -1;
    }

    /**
     * 判断是否是社区接口
     * @param url
     * @return
     */
    public static boolean isClubApi(String url){
        return url.startsWith(sHomeUrl+"/club/apiv1");
    }

    /**
     * 判断是否是退出登录
     * @param url
     * @return
     */
    public static boolean isLogout(String url){
        return url.startsWith(sHomeUrl+"/auth/api/logout");
    }

    /**
     * 判断是否是话题详情，帖子列表，用户信息
     * @param url
     * @return
     */
    public static boolean isClubHtml(String url){
        // The url needs at least one slash; otherwise lastIndexOf gives -1 and substring throws.
        // Only the parent path is compared, so any last segment matches.
        int slashIndex = url.lastIndexOf("/");
        String prefix = url.substring(0, slashIndex);

        //跳到帖子列表的url
        if (prefix.equals(sHomeUrl + "/clubv2/forums")) {
            return true;
        }

        //跳到话题详情的url
        if (prefix.equals(sHomeUrl + "/clubv2/topics")) {
            return true;
        }

        //跳到用户信息的url
        if (prefix.equals(sHomeUrl + "/clubv2/users")) {
            return true;
        }

        return false;
    }

    /**
     * 判断成功登录url
     * @param url
     * @return
     */
    public static boolean isLogin(String url){
        // Requires the authorization path anywhere in the URL and the URL to end exactly with
        // site_id=<mSiteId>, so any parameter after the site id makes this false.
        if (url.contains(mStartRegex) && url.endsWith(mEndRegex)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是个人中心
     * @param url
     * @return
     */
    public static boolean isPersonnalCentre(String url){
        return url.equals(sHomeUrl + "/auth/me");
    }

    /**
     * 判断是否是商品详情
     * @param url
     * @return
     */
    public static boolean isCommodityHtml(String url) {
        int slashIndex = url.lastIndexOf("/");
        String prefix = url.substring(0, slashIndex);
        // Logs both the computed prefix and the expected path at error level.
        LogUtils.e("sub\t" + prefix);
        LogUtils.e(sHomeUrl + "/shop/commodity");
        //跳到商品详情列表的url
        if (prefix.equals(sHomeUrl + "/shop/commodity")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是站点根地址
     * @param url
     * @return
     */
    public static boolean isHomeUrl(String url){
        // Only the input is normalized; sHomeUrl is compared as stored.
        url = StringUtils.handleUrl(url);
        return url.equals(sHomeUrl);
    }

}
