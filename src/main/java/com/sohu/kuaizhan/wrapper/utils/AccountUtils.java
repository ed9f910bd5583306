/*
 * Applies login and logout to the session state: the web cookie, the access token held by
 * KZApplication and Warden, stored SharedPreferences values, and the push user binding. logIn
 * writes the cookie, derives the token and posts LogInEvent. It then looks up the user id
 * asynchronously, registers it with KzPush and stores it under user_id. logOut clears these
 * values, posts LogOutEvent and unregisters the user id that logIn stored.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.sohu.kzpush.api.KzPush;
import com.tencent.smtt.sdk.CookieManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class AccountUtils {

    private final static String TAG = "AccountUtils";

    /**
     * 登录时
     */
    public static void logIn(String cookie, String access_token) {
        Log.i(TAG, "orginalcookie --");

        CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, cookie);//设置cookie

        KZApplication application = KZApplication.getInstance();
        try {
            // Reads back the whole cookie string the cookie manager now holds for the home URL,
            // which can include cookies beyond the one just set. That string goes to
            // ApplicationProxy, to preferences and to the application; only the application copy
            // has null replaced by an empty string.
            String currentCookie = CookieManager.getInstance().getCookie(application.mHomeUrl);
            Log.i(TAG, "currentCookie --");

            ApplicationProxy.getInstance().setCookie(currentCookie);

            SharedPreferencesUtils.putString(KZApplication.getInstance(), "cookie",
                    currentCookie);
            if (currentCookie == null) {
                currentCookie = "";
            }
            application.setCookie(currentCookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A supplied token wins; otherwise the token is taken from the cookie text, which must
        // then be non-null because Pattern.matcher rejects null. Example: "a=1; access_token=xyz;
        // b=2" yields xyz, and a cookie without that key leaves the token empty.
        if (!TextUtils.isEmpty(access_token)) {
            application.mAccessToken = access_token;
            Warden.mAccessToken = access_token;
        } else {
            access_token = "";
            Pattern p = Pattern.compile("access_token=([^;]*)");
            Matcher m = p.matcher(cookie);
            if (m.find()) {
                access_token = m.group(1);
            }
            application.mAccessToken = access_token;
            Warden.mAccessToken = access_token;
        }
        EventBus.getDefault().post(new LogInEvent());

        SharedPreferencesUtils.putString(KZApplication.getInstance(), "access_token", access_token);

        // Only a response carrying a non-null user id registers push and saves user_id, which
        // logOut later reads to unregister.
        SiteApi.getInstance().getUserId(access_token).enqueue(new ResultCallback<UserInfo>() {
            @Override
            protected void onSuccess(UserInfo data) {
                if (data != null) {
                    if (data.userDetail != null && data.userDetail.userId != null) {
                        try {
                            KzPush.registerUserId(data.userDetail.userId);
                            LogUtils.e("SP", String.valueOf(SharedPreferencesUtils.putString(
                                    KZApplication.getInstance(), "user_id",
                                    data.userDetail.userId)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 登出时
     */
    public static void logOut() {
        Log.i(TAG, "----------logout");
        KZApplication application = KZApplication.getInstance();
        try {
            // The application's cookie copy is refreshed from the cookie manager here; the stored
            // preference copy is emptied below.
            String currentCookie = CookieManager.getInstance().getCookie(application.mHomeUrl);
            if (currentCookie == null) {
                currentCookie = "";
            }
            application.setCookie(currentCookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //清除Cookie
        SharedPreferencesUtils.putString(KZApplication.getInstance(), "cookie", "");

        Warden.mAccessToken = "";
        application.mAccessToken = "";
        EventBus.getDefault().post(new LogOutEvent());
        SharedPreferencesUtils.putString(KZApplication.getInstance(), "access_token", "");
        // Falls back to an empty id when none was stored. The id is cleared only after
        // unregistering, so it is still readable at this point.
        String user_id = SharedPreferencesUtils.getString(KZApplication.getInstance(),
                "user_id", "");
        KzPush.unRegisterUserId(user_id);
        SharedPreferencesUtils.putString(KZApplication.getInstance(), "user_id", "");
        SharedPreferencesUtils.putString(KZApplication.getInstance(), "key_live_user_mobile", null);
    }
}
