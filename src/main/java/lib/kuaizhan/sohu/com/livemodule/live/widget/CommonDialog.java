/*
 * Builds a confirmation dialog from values stored by chained setters. onCreate copies those values
 * into the layout when the dialog is first created, so setters called after that do not change the
 * views already shown. Both buttons dismiss the dialog first and then tell the optional listener
 * which one was pressed, passing the dialog itself. In single mode the negative button is removed
 * from the layout.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.kuaizhan.sohu.com.livemodule.R;

/**
 * 直播模块的确认对话框：一段提示和一个或两个按钮。点按钮时对话框先关闭，再回调监听
 */
public class CommonDialog extends Dialog {
    private String message;
    private String positive;
    private String negtive;
    /**
     * Drawable resource for the positive button; 0 keeps the background the layout gives it.
     */
    private int positiveBackground;
    /**
     * When true, the negative button is GONE, so only the positive button takes space.
     */
    private boolean isSingle;
    private OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick(CommonDialog commonDialog);

        void onNegtiveClick(CommonDialog commonDialog);
    }

    public CommonDialog(Context context) {
        // The module's dialog style sets the window's look.
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_module_dialog_common);
        // A tap outside does not close the dialog; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.live_dialog_message)).setText(message);
        Button positiveButton = (Button) findViewById(R.id.live_dialog_positive);
        positiveButton.setText(positive);
        if (positiveBackground != 0) {
            positiveButton.setBackgroundResource(positiveBackground);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the callback, so the listener always acts with the dialog already
                // dismissed.
                dismiss();
                // The listener is optional; without one, a click only closes the dialog.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick(CommonDialog.this);
                }
            }
        });
        Button negtiveButton = (Button) findViewById(R.id.live_dialog_negtive);
        negtiveButton.setText(negtive);
        negtiveButton.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        negtiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick(CommonDialog.this);
                }
            }
        });
    }

    /**
     * Each setter returns this so calls can be chained; they must run before the first show to
     * take effect.
     */
    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public CommonDialog setPositiveButtonBackground(int drawableRes) {
        this.positiveBackground = drawableRes;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        this.isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
}
