package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports which network type is connected, wifi when both are.
 */
public class NetState {
    /**
     * Arbitrary codes; compare against these constants, not literal numbers.
     */
    public final static int NETWORK_WIFI = 998;
    public final static int NETWORK_MOBILE = 999;
    public final static int NETWORK_NONE = 997;

    /**
     * 获取网络状态
     *
     * @param context 网络上下文对象
     * @return 返回当前用户的网络类型
     */
    public static int getNetWorkState(Context context) {
         ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         // devices without a given radio report null for that network type
         boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
         boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();
         if (wifiConnected) {
         return NETWORK_WIFI;
         } else if (!wifiConnected && dataConnected) {
         return NETWORK_MOBILE;
         } else {
         return NETWORK_NONE;
         }
    }

}
