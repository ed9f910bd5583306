/*
 * Stand-in for the pngfi media picker (not served by any registry): only the members the app
 * calls. pikcer(...) picks images or videos and preview(...) shows a chosen list; show(CallBack)
 * starts MediaPickerActivity, which hands the result to the CallBack (see there for where the
 * picked files come from). imageLoader() loads through Glide.
 */
package com.pngfi.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.pngfi.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;

/**
 * Each builder holds the media type, the select limit and the already chosen items, and show
 * stores its CallBack in MediaPickerActivity's static field before starting that activity, so a
 * second show that runs before the first result arrives replaces the first CallBack. The preview
 * builder differs only in passing the preview flag as true.
 */
public class MediaPicker {

    private static final ImageLoader GLIDE_LOADER = new ImageLoader() {
        @Override
        public void loadImage(Context context, ImageView imageView, String path, int width, int height) {
            DrawableRequestBuilder<File> request = Glide.with(context).load(new File(path));
            if (width > 0 && height > 0) {
                request = request.override(width, height);
            }
            request.into(imageView);
        }
    };

    public static Builder pikcer(Context context) {
        return new Builder(context, false);
    }

    public static PreviewBuilder preview(Context context) {
        return new PreviewBuilder(context);
    }

    public static ImageLoader imageLoader() {
        return GLIDE_LOADER;
    }

    public static class Builder {
        final Context mContext;
        final boolean mPreview;
        boolean mVideo;
        int mLimit = 9;
        ArrayList<Media> mSelected = new ArrayList<>();

        Builder(Context context, boolean preview) {
            mContext = context;
            mPreview = preview;
        }

        public Builder image() {
            mVideo = false;
            return this;
        }

        public Builder video() {
            mVideo = true;
            return this;
        }

        public Builder selectLimit(int limit) {
            mLimit = limit;
            return this;
        }

        public Builder selected(ArrayList<Media> selected) {
            mSelected = selected;
            return this;
        }

        public void show(CallBack callBack) {
            ArrayList<String> paths = new ArrayList<>();
            for (Media media : mSelected) {
                paths.add(media.getPath());
            }
            MediaPickerActivity.sCallBack = callBack;
            Intent intent = new Intent(mContext, MediaPickerActivity.class)
                    .putExtra(MediaPickerActivity.EXTRA_VIDEO, mVideo)
                    .putExtra(MediaPickerActivity.EXTRA_PREVIEW, mPreview)
                    .putExtra(MediaPickerActivity.EXTRA_LIMIT, mLimit)
                    .putStringArrayListExtra(MediaPickerActivity.EXTRA_SELECTED, paths);
            // Android requires this flag when an activity is started from a context that is not
            // itself an activity.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        public interface CallBack {
            void onPickerFinished(ArrayList<Media> results);
        }
    }

    public static class PreviewBuilder extends Builder {
        PreviewBuilder(Context context) {
            super(context, true);
        }

        @Override
        public PreviewBuilder video() {
            super.video();
            return this;
        }

        /**
         * The stand-in shows no pages, so the position changes nothing.
         */
        public PreviewBuilder currentPosition(int position) {
            return this;
        }
    }
}
