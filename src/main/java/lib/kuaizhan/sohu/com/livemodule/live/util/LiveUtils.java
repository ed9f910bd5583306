/*
 * Helpers for the live screens: date and duration formatting, soft keyboard control, Gson
 * conversion of UserOtherInfo, and a user-name encoding. getUserName appends per-character case
 * flags to a lowercased id, and getKZUserName reads that form back. getUserInfo joins a file cache
 * with a network request to deliver user details.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUtils {

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String pattern, long time) {
        // A new SimpleDateFormat on each call avoids sharing a formatter between threads. It uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(time));
    }

    /**
     * Example: 3725000 ms gives 3725 s, hour 1, mod 125, minute 2, second 5, so "01:02:05"; 65000
     * ms gives "01:05", with no hour part.
     */
    public static String millisToString(long duration) {
        long seconds = duration / 1000;
        int hour = (int) (seconds / 3600);
        int mod = (int) (seconds % 3600);
        int minute = mod / 60;
        int second = mod % 60;

        StringBuilder builder = new StringBuilder();
        DecimalFormat df = new DecimalFormat("00");
        if (hour > 0) {
            builder.append(df.format(hour) + ":");
        }
        builder.append(df.format(minute) + ":");
        builder.append(df.format(second));

        return builder.toString();
    }

    public static void hideKeyboard(View view) {
        // The window token ties the request to the view's window, so the view must be attached for
        // this to work.
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Returns null if Gson output fails to parse.
     */
    public static JSONObject toJsonObject(UserOtherInfo userOtherInfo) {
        // Converts through a JSON string; if parsing fails, the exception is printed and null is
        // returned.
        Gson gson = new Gson();
        String strJson = gson.toJson(userOtherInfo);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static UserOtherInfo toObject(JSONObject jsonObject){
        Gson gson = new Gson();
        // jsonObject must be non-null, since toString() is called on it directly.
        return gson.fromJson(jsonObject.toString(), UserOtherInfo.class);
    }


    /*
        获得快站UserName
     */
    public static String getKZUserName(String string){
        // Expects the even-length form from getUserName: the first half is the lowercase name and
        // the second half is one flag per character. Example: "abc010" splits into "abc" and
        // "010", which gives "aBc".
        if(string.equals(""))
        {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String userName = string.substring(0,string.length()/2);
        String sign = string.substring(string.length()/2, string.length());
        for(int i = 0;i<sign.length();i++)
        {
            if(String.valueOf(sign.charAt(i)).equals("1"))
            {
                stringBuilder.append(Character.toUpperCase(userName.charAt(i)));
            }
            else
            {
                stringBuilder.append(userName.charAt(i));
            }
        }
        return stringBuilder.toString();
    }


    public static String getUserName(Activity activity){
        String userId = SharedPreferencesUtils.getString(activity,"user_id","");
        if(userId.equals("")){
            return "";
        }
        // The builder starts with the lowercased id and then gets one digit per character, so the
        // result is twice the id's length; "aBc" becomes "abc010".
        StringBuilder s=new StringBuilder(userId.toLowerCase());
        for (int i=0;i<userId.toCharArray().length;i++){
            if(!Character.isDigit(i)&&Character.isUpperCase(userId.toCharArray()[i])){
                s.append(1);
            }
            else s.append(0);
        }
        return s.toString();

    }

    public static String getUserId(Context context){
        // Returns "" when no "user_id" is stored.
        return SharedPreferencesUtils.getString(context,"user_id","");
    }


    public static void getUserInfo(final String userId,final UserInfoCallBack callBack)
    {
        final ACache cache = ACache.get(ApplicationProxy.getInstance().getApplication());
        // A cache miss gives a null string, and Gson returns null for it, so userinfo is null.
        final UserOtherInfo userinfo = GsonHelper.getInstance().fromJson(cache.getAsString(userId),UserOtherInfo.class);
        if(userinfo != null && callBack != null)
        {
            // A cache hit answers the callback right away, but the network request below still
            // goes out to refresh the cache.
            callBack.onGetUserInfo(userinfo);
        }
        LiveRequestApi.getInstance().getUserExtraInfo(userId, new ResultCallback<UserOtherInfo>() {
            @Override
            protected void onSuccess(UserOtherInfo data) {
                if(data != null)
                {
                    //文件缓存
                    if(data.userId != null && data.avatar != null && data.nickyName != null && data.signature != null){
                        cache.put(userId, GsonHelper.getInstance().toJson(data));
                    }
                    //回传数据
                    if(userinfo == null && callBack != null)
                    {
                        callBack.onGetUserInfo(data);
                    }
                }
            }
        });
    }
    /**
     * Receives the user info from either the cache or the network, never both.
     */
    public interface UserInfoCallBack
    {
        void onGetUserInfo(UserOtherInfo userInfo);
    }

}
