/*
 * Supplies a ViewPager with one photo page per URL in the given array. Each page is loaded with
 * Glide at the screen size stored on the application, and the page view itself serves as the
 * pager's key. A long press opens a save dialog, but only once the full bitmap has arrived. Saving
 * runs on a new thread: it writes the file through BitmapUtil, asks the media scanner to index it,
 * and posts a success toast back to the main looper.
 */
package com.sohu.kuaizhan.wrapper.jsapi.photoview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtil;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class KZPhotoPagerAdapter extends PagerAdapter {
    /**
     * The array is kept as passed in and must be non-null: its length is the page count, and each
     * page position indexes it directly.
     */
    private String[] mPicUrlArray;

    public KZPhotoPagerAdapter(String[] picUrlArray) {
        this.mPicUrlArray = picUrlArray;
    }

    @Override
    public int getCount() {
        return mPicUrlArray.length;
    }

    /**
     * Builds the page, starts its asynchronous load, attaches it to the container and returns the
     * view itself as the key object, which is what lets isViewFromObject compare by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        KZPhotoView photoView = new KZPhotoView(context, position);
        // The override caps the decoded size at the screen width and height recorded on
        // KZApplication, and skipMemoryCache keeps these full-size images out of Glide's memory
        // cache.
        Glide.with(context).load(mPicUrlArray[position]).override(KZApplication.getInstance().mScreenWidth, KZApplication.getInstance().mScreenHeight).skipMemoryCache(true).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setLongClickable(true);
        // The listener captures this page's position, so a later save uses this page's URL even
        // after the user swipes elsewhere.
        photoView.setOnLongClickListener(new PhotoViewLongClickListener(context, position));
        return photoView;
    }

    /**
     * The object is the view returned by instantiateItem, so the cast is valid and removing it
     * undoes that addView.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * Identity comparison is correct only because instantiateItem hands back the view itself as
     * the key.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    // 长按事件的响应
    private class PhotoViewLongClickListener implements View.OnLongClickListener {
        /**
         * Position selects which URL from mPicUrlArray is passed to BitmapUtil together with the
         * bitmap; the context serves string lookup, the dialog and the save.
         */
        private int mPosition;
        private Context mContext;

        PhotoViewLongClickListener(Context context, int position) {
            super();
            this.mContext = context;
            this.mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            LogUtils.e("onLongClick");
            KZPhotoView photoView = (KZPhotoView) v;
            // 下面是控制只有出现大图才弹窗
            final Drawable drawable = photoView.getDrawable();
            if (drawable != null) {
                LogUtils.e(drawable.getClass().getSimpleName());
            }
            // Until Glide has delivered a GlideBitmapDrawable, no dialog appears. The instanceof
            // test already rules out null.
            if (drawable != null && drawable instanceof GlideBitmapDrawable) {
                // 显示弹窗
                String[] items = new String[]{mContext.getString(R.string.save_pic), mContext.getString(R.string.cancel)};
                DialogUtils.showDoubleSelectButtonDialog(mContext, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the save_pic item; index 1, cancel, does nothing here.
                        if (which == 0) {
                            // 选择了保存图片
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap read and the file write run off the main thread,
                                    // using the drawable captured when the long press happened.
                                    GlideBitmapDrawable bitmapDrawable = (GlideBitmapDrawable) drawable;
                                    final Bitmap bmp = bitmapDrawable.getBitmap();
                                    //图片文件
                                    final File savedFile = BitmapUtil.saveBitmapToFile(mContext, mPicUrlArray[mPosition], bmp);
                                    // 刷新图片显示
                                    if (savedFile != null) {
                                        // Each save keeps its own connection, so two saves close
                                        // together each scan and disconnect their own.
                                        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
                                        // The connection is held in a one-element array so the
                                        // anonymous client can reach the instance being built. The
                                        // scan is requested only after connecting, and disconnect
                                        // happens only after the scan completes.
                                        connection[0] = new MediaScannerConnection(mContext.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                                            @Override
                                            public void onMediaScannerConnected() {
                                                connection[0].scanFile(savedFile.getAbsolutePath(), "image/*");
                                            }

                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                connection[0].disconnect();
                                            }
                                        });
                                        // connect() returns immediately; onMediaScannerConnected
                                        // later issues the scan.
                                        connection[0].connect();

                                        // Toasts must run on the main thread, hence the
                                        // main-looper handler. A save that returns null shows no
                                        // message at all.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showMessage(mContext.getString(R.string.save_success));
                                            }
                                        });
                                    }

                                }
                            }).start();
                        }
                    }
                });
            }
            // Returns false, so the long press is not reported as consumed, even when the dialog
            // was shown.
            return false;
        }
    }
}
