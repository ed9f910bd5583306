/*
 * Shows a short toast from either a string resource id or a plain text.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 直播模块的短提示
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
