/*
 * Builds the app's dialogs: stock AlertDialogs with the app icon, a notice popup sized from the
 * screen width, and a small square loading or upload dialog. The loading dialog reads
 * ConfigManager's parsed config and downloaded GIF, so its look depends on ConfigManager.init
 * having run; the other helpers are self-contained. The create methods return the dialog for the
 * caller to show, while the show methods display it immediately.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.model.LoadingInfo;
import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DialogUtils {

    /**
     * 公共提示信息对话框
     * @param context
     * @param title
     * @param message
     * @param btn
     * @param listener
     */
    public static void showSingleButtonDialog(Context context, String title, String message, String btn, DialogInterface.OnClickListener listener) {
        // The listener receives the positive button click, and the AlertDialog dismisses itself
        // afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setIcon(R.drawable.icon)
                .setMessage(message)
                .setPositiveButton(btn, listener)
                .create()
                .show();
    }

    /**
     * 公用的带2个按钮的对话框
     * @param context
     * @param title
     * @param message
     * @param positiveButton
     * @param negativeButton
     * @param positiveListener
     * @param negativeListener
     */
    public static void showDoubleButtonDialog(Context context, String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Either listener may be null; that button then only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setIcon(R.drawable.icon)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveListener)
                .setNegativeButton(negativeButton, negativeListener)
                .create()
                .show();
    }

    /**
     * 两个选项对话框
     * @param context
     * @param items
     * @param listener
     */
    public static void showDoubleSelectButtonDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Any number of items can be listed; the listener's which argument is the index of the
        // tapped item.
        builder.setItems(items, listener).show();
    }


    /**
     * 公告模式对话框
     * @param notice
     */
    public static void showNoticeDialog(Context context, Notice notice, View.OnClickListener imageClickedListener) {
        // Inflated without a parent, so the WRAP_CONTENT params passed to setContentView below
        // size the root.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        ImageView ivNotice = (ImageView) view.findViewById(R.id.iv_notice);
        ImageButton ibClose1 = (ImageButton) view.findViewById(R.id.ib_close_1);
        ImageButton ibClose2 = (ImageButton) view.findViewById(R.id.ib_close_2);

        Glide.with(context)
                .load(notice.noticeUrl)
                .into(ivNotice);
        // The image is clickable only when the notice has a link; the dialog is dismissed before
        // the caller's listener runs.
        if (!TextUtils.isEmpty(notice.notice_link)) {
            ivNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    imageClickedListener.onClick(v);
                }
            });
        }

        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivNotice.getLayoutParams();
        // The image is 100dp narrower than the screen, with height 1.23 times the width. For
        // example, a 1080px screen where 100dp maps to 300px gives width 780px and height 959px.
        int width = KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(context,100);
        int height = (int) (width * 1.23f);
        layoutParams.width = width;
        layoutParams.height = height;

        // Type 3 can be dismissed by back or an outside tap; every other type blocks both, so its
        // visible close button is the only way out. Type 1 uses the first close button with a 41dp
        // top margin, and other types use the second with 10dp top and right margins.
        if (notice.type == 3) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            if (notice.type == 1) {
                layoutParams.topMargin = DisplayUtil.dip2px(context, 41);
                ibClose1.setVisibility(View.VISIBLE);
                ibClose1.setOnClickListener(closeClickListener);
            } else {
                layoutParams.topMargin = DisplayUtil.dip2px(context, 10);
                layoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
                ibClose2.setVisibility(View.VISIBLE);
                ibClose2.setOnClickListener(closeClickListener);
            }
            ivNotice.setLayoutParams(layoutParams);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Dims the screen behind and applies the popup animation style to showing and dismissing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.pop_winow_anim_style);
        dialog.show();
    }


    /**
     * 显示加载对话框
     *
     * @param isCancelable 是否可取消
     */
    public static Dialog createLoadingDialog(Context context, boolean isCancelable) {

        // When mConfig is null, the check below short-circuits before loadingInfo.type is read.
        LoadingInfo loadingInfo = ConfigManager.getInstance().mConfig == null ? null : ConfigManager.getInstance().mConfig.loadingInfo;
        Dialog loadingDialog = null;
        // Returns null while config is not yet loaded or when type is 2, so callers must
        // null-check before calling show().
        if (ConfigManager.getInstance().mConfig == null || loadingInfo.type == 2) {
            //没有loading图
        }else{
            loadingDialog = new Dialog(context, R.style.dialog);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            View view = View.inflate(context, R.layout.layout_loading, null);
            GifImageView ivLoadingGif = (GifImageView) view.findViewById(R.id.gif_loading);
            // Type 1 swaps in the downloaded GIF with the background cleared; any other type keeps
            // the layout's own image. A GIF that fails to load leaves the image as inflated, with
            // the background already removed.
            if(loadingInfo.type == 1){
                try {
                    view.setBackgroundDrawable(null);
                    GifDrawable gifDrawable = new GifDrawable(ConfigManager.getInstance().mGifFile);
                    ivLoadingGif.setImageDrawable(gifDrawable);

                } catch (IOException e) {
                }
            }
            // Both loading and upload dialogs use a fixed 85dp square window.
            int width = DisplayUtil.dip2px(context,85);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
            loadingDialog.setContentView(view, params);
        }
        return loadingDialog;
    }
    public static Dialog createUploadDialog(Context context,String msgStr) {
        Dialog loadingDialog = new Dialog(context, R.style.dialog);
        loadingDialog.setCancelable(false);// 不可用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.layout_loading, null);
        TextView tv = (TextView)view.findViewById(R.id.loading_message);
        // An empty message keeps the layout's own text, but the message view is made visible
        // either way.
        if(!TextUtils.isEmpty(msgStr)){
            tv.setText(msgStr);
        }
        tv.setVisibility(View.VISIBLE);
        int width = DisplayUtil.dip2px(context,85);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        loadingDialog.setContentView(view, params);
        return loadingDialog;
    }

}
