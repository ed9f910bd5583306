/*
 * Builds and shows a bottom-anchored share sheet, and sends a page link to WeChat chat or Moments,
 * Sina Weibo, QQ or QQ Zone, or copies it to the clipboard. A static initializer fills one shared
 * item list from the share config when the class is first used. The dialog's grid adapter and its
 * click handler both read that list, so a grid position maps straight to a list index and its
 * shareType. Each share method packs the title, description and URL into the platform SDK's
 * request and hands it to an API object held on KZApplication. The WeChat and Weibo paths also
 * attach an app-icon thumbnail shrunk by bmpToByteArray.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.share.ShareGridAdapter;
import com.sohu.kuaizhan.wrapper.share.ShareItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.ShareConfig;

public class ShareUtils {

    /**
     * Scene flags for shareToWeiXin: WEIXIN picks a chat session, and any other value, such as
     * MOMENT, picks the timeline.
     */
    private static final int WEIXIN = 1;
    private static final int MOMENT = 2;
    /**
     * Filled once by the static initializer and never cleared. The order is Moments, WeChat,
     * Weibo, QQ, QQ Zone, then copy link, and the first five appear only when their config id is
     * non-empty.
     */
    private static List<ShareItem> mShareItemList = new ArrayList<>();
    /**
     * Target width and height in pixels passed to the sample-size calculation for thumbnails.
     */
    private static final int THUMB_SIZE = 150;

    static {
        // Runs on first use of the class, so ConfigManager's config and the KZApplication instance
        // must already be set up by then.
        initShareItemList(ConfigManager.getInstance().mConfig.shareConfig);
    }



    /**
     * 展示分享对话框
     *
     * @param context
     * @param title
     * @param content
     * @param url
     * @param portrait 分享的页面是否是竖屏
     */
    public static void showShareDialog(final Context context, final String title, final String content, final String url, Boolean portrait) {

        // The portrait flag is unboxed in the if below, so a null Boolean throws. Both layouts
        // must contain gv_share. The adapter and the click handler share mShareItemList, so grid
        // positions line up with list indices.
        final Dialog dialog = new Dialog(context, R.style.ShareDialog);
        View contentView = null;
        if (portrait) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_share_portrait, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_share, null);
        }
        GridView gvShare = (GridView) contentView.findViewById(R.id.gv_share);
        ShareGridAdapter shareGridAdapter = new ShareGridAdapter(context, mShareItemList);
        gvShare.setAdapter(shareGridAdapter);
        shareGridAdapter.setPortrait(portrait);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Sets the window to full width and wrapped height, and bottom gravity makes the dialog
        // sit like a sheet at the foot of the screen.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);

        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shareType values follow initShareItemList: 1 Moments, 2 WeChat chat, 3 Weibo, 4
                // QQ, 5 QQ Zone, 6 copy link. Any other value just closes the dialog.
                ShareItem item = mShareItemList.get(position);
                switch (item.shareType) {
                    case 1:
                        shareToWeiXin(context, title, content, url, MOMENT);
                        break;
                    case 2:
                        shareToWeiXin(context, title, content, url, WEIXIN);
                        break;
                    case 3:
                        shareToSinaWeibo(context, title, content, url);
                        break;
                    case 4:
                        shareToQQ(context, title, content, url);
                        break;
                    case 5:
                        shareToQZone(context, title, content, url);
                        break;
                    case 6:
                        //复制链接
                        ClipboardManager cpm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the raw url as plain text and confirms with a toast.
                        cpm.setPrimaryClip(ClipData.newPlainText("text", url));
                        ToastUtils.showMessage(context.getString(R.string.copy_success));
                        break;
                    default:
                        break;
                }
                // Runs after every tap, including the default case, so the sheet always closes.
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Builds a Weibo webpage message with a fresh GUID and a timestamp transaction id, attaches
     * the shrunk app icon as its thumbnail, and sends it through the shared Weibo API. The context
     * must be an Activity because of the cast on the send call.
     */
    private static void shareToSinaWeibo(Context context, String title, String content, String url) {
        WeiboMessage weiboMessage = new WeiboMessage();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;

        mediaObject.actionUrl = url;
        mediaObject.defaultText = "";
        weiboMessage.mediaObject = mediaObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon);
        // compressBmp round-trips the icon through bmpToByteArray, so the thumbnail is the
        // sampled-down PNG rather than the full resource.
        Bitmap bitmap = compressBmp(bmp);
        mediaObject.setThumbImage(bitmap);

        KZApplication.getInstance().mWeiboShareApi.sendRequest(((Activity) context), request);
    }

    /**
     * Sends a webpage message to WeChat: flag WEIXIN targets a chat, anything else the Moments
     * timeline. Unlike the Weibo and QQ paths it does not cast context, which is used only for
     * resources.
     */
    public static void shareToWeiXin(Context context, String title, String content, String url, int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millis; for example, millis 123
        // gives "webpage123".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon);

        // thumbData receives the PNG bytes after bmpToByteArray's size reduction.
        msg.thumbData = bmpToByteArray(bmp);

        KZApplication.getInstance().mWxApi.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // A null type yields just the millis. Two calls in the same millisecond produce the same
        // id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Decodes the reduced PNG bytes back into a Bitmap. Because inJustDecodeBounds is false, the
     * pixels are decoded, not just the bounds.
     */
    private static Bitmap compressBmp(Bitmap bitmap) {
        byte[] thumb = bmpToByteArray(bitmap);

        InputStream input = new ByteArrayInputStream(thumb);
        BitmapFactory.Options bfOption = new BitmapFactory.Options();
        bfOption.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(input, null, bfOption);
    }

    /**
     * Encodes the bitmap to PNG once, then reads only its bounds to pick an inSampleSize aimed at
     * 150x150. It re-decodes at that sample size, then keeps doubling the sample size until the
     * PNG is small enough. The local bmp is reassigned; the caller's bitmap object is not touched.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // bais keeps a copy of the first full-size PNG, so the loop below can always re-decode
        // from the original.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options bfOption = new BitmapFactory.Options();

        bfOption.inSampleSize = 1;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize then reads.
        bfOption.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bais, null, bfOption);

        bfOption.inSampleSize = BitmapUtil.calculateInSampleSize(bfOption, THUMB_SIZE, THUMB_SIZE);

        bfOption.inJustDecodeBounds = false;
        // Needs a fresh stream because the bounds pass has already consumed bais.
        bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bfOption);

        baos.reset();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // 缩略图超过32KB时继续加倍采样率
        while (true) {
            // Anything over 32 KB (32768 bytes) doubles the sample size. For example, if sample
            // size 2 still yields 50 KB, it moves to 4, which halves each side again.
            if (baos.toByteArray().length > 32 * 1024) {
                bfOption.inSampleSize *= 2;
                bfOption.inJustDecodeBounds = false;
                // reset rewinds bais to its start, since a ByteArrayInputStream's mark defaults to
                // 0. Each pass therefore decodes the original PNG with the larger sample size, not
                // the previous result.
                bais.reset();
                bmp = BitmapFactory.decodeStream(bais, null, bfOption);

                baos.reset();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else {
                break;
            }
        }
        return baos.toByteArray();
    }

    /**
     * Fills a Bundle with the QQ SDK's keys, using the site logo URL as the image rather than a
     * local bitmap. The listener is null, so results are not observed here. The context must be an
     * Activity because of the cast.
     */
    public static void shareToQQ(Context context, String title, String content, String url) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);//分享类型
        params.putString("title", title);//标题
        params.putString("summary", content); //描述语
        params.putString("targetUrl", url);//跳转链接
        params.putString("imageUrl", ConfigManager.getInstance().mSiteInfo.logo);
        params.putString("appName", KZApplication.getInstance().mAppname);
        KZApplication.getInstance().mTencent.shareToQQ((Activity) context, params, null);
    }

    /**
     * QQ Zone takes its image as a string list under imageUrl, here holding only the site logo,
     * and no req_type is put, unlike shareToQQ.
     */
    public static void shareToQZone(Context context, String title, String content, String url) {
        final Bundle params = new Bundle();

        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrlArray = new ArrayList<String>();
        imageUrlArray.add(ConfigManager.getInstance().mSiteInfo.logo);
        params.putStringArrayList("imageUrl", imageUrlArray);
        params.putString("appName", KZApplication.getInstance().mAppname);
        KZApplication.getInstance().mTencent.shareToQzone((Activity) context, params, null);
    }

    /**
     * Adds items only for platforms whose config id is non-empty, and WeChat and QQ each add two.
     * Copy link is always added last, so the list is never empty.
     */
    private static void initShareItemList(ShareConfig shareConfig) {
        if (!TextUtils.isEmpty(shareConfig.weiXinId)) {
            ShareItem itemMoment = new ShareItem(R.drawable.share_moment, KZApplication.getInstance().getString(R.string.share_friend_circle), 1);
            ShareItem itemWeiXin = new ShareItem(R.drawable.share_wechat, KZApplication.getInstance().getString(R.string.share_weixin), 2);
            mShareItemList.add(itemMoment);
            mShareItemList.add(itemWeiXin);
        }

        if (!TextUtils.isEmpty(shareConfig.weiboId)) {
            ShareItem itemSinaWeibo = new ShareItem(R.drawable.share_weibo, KZApplication.getInstance().getString(R.string.share_weibo), 3);
            mShareItemList.add(itemSinaWeibo);
        }

        if (!TextUtils.isEmpty(shareConfig.qqId)) {
            ShareItem itemQQ = new ShareItem(R.drawable.share_qq, KZApplication.getInstance().getString(R.string.share_qq), 4);
            ShareItem itemQZone = new ShareItem(R.drawable.share_qzone, KZApplication.getInstance().getString(R.string.share_qq_space), 5);
            mShareItemList.add(itemQQ);
            mShareItemList.add(itemQZone);
        }

        ShareItem itemLink = new ShareItem(R.drawable.share_copy_link, KZApplication.getInstance().getString(R.string.share_link), 6);
        mShareItemList.add(itemLink);
    }


}
