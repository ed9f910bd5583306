/*
 * Static helpers that fill in a CommonDialog with a message and button labels, attach one click
 * listener and show it right away. They return nothing, so callers keep no handle on the dialog.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;

import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;

public class LiveDialogUtil {
    /**
     * 显示确认、取消双按钮的对话框
     *
     * @param context
     * @param content
     * @param positiveButtonText
     * @param negativeButtonText
     * @param bottomListener
     */
    public static void showDoubleButtonDialog(final Context context,
                                              String content,
                                              String positiveButtonText,
                                              String negativeButtonText,
                                              final CommonDialog.OnClickBottomListener bottomListener) {
        // A new dialog is built on every call, so calling twice stacks two dialogs.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(content)
                .setPositive(positiveButtonText)
                .setNegtive(negativeButtonText)
                .setOnClickBottomListener(bottomListener)
                .show();
    }

    /**
     * 显示单个按钮的对话框
     *
     * @param context
     * @param content
     * @param positiveButtonText
     * @param bottomListener
     */
    public static void showSingleButtonDialog(final Context context,
                                              String content,
                                              String positiveButtonText,
                                              final CommonDialog.OnClickBottomListener bottomListener) {
        final CommonDialog dialog = new CommonDialog(context);
        // Each setter returns the dialog so the calls chain, and show() comes last so the listener
        // is in place before the user can tap.
        dialog.setMessage(content)
                .setPositiveButtonBackground(R.drawable.live_module_dialog_single_btn_bg)
                .setPositive(positiveButtonText)
                .setSingle(true)
                .setOnClickBottomListener(bottomListener)
                .show();
    }
}
