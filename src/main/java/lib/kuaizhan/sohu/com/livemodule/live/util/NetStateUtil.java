/*
 * Keeps at most one connectivity receiver in a static field. Registering replaces the previous
 * receiver, and each connectivity broadcast passes NetState.getNetWorkState to the listener.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络变化监听：网络连接变化时以NetState的网络类型码回调，同一时间只保留一个监听
 */
public class NetStateUtil {
    private static BroadcastReceiver sReceiver;

    public interface NetChangeListener {
        void onNetStateChange(int code);
    }

    public static void registerNetState(Context context, final NetChangeListener listener) {
        // Drops the old receiver first, so that registering twice never leaves two receivers
        // calling back.
        unregisterNetState(context);
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onNetStateChange(NetState.getNetWorkState(context));
            }
        };
        context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterNetState(Context context) {
        if (sReceiver != null) {
            // Needs the same context the receiver was registered with, because Android throws for
            // a receiver that context does not hold.
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }
}
