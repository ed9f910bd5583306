/*
 * Stand-in for the pngfi media picker's picker and preview screens: a device's gallery with a user
 * choosing in it cannot run here. It shows nothing and finishes at once, handing its result to
 * the CallBack given to MediaPicker.Builder.show:
 * - preview: the given list unchanged (the user confirmed it);
 * - pick: the given list, then the device's files in the public Pictures folder (images) or Movies
 *   folder (videos), in name order, up to the select limit. A run or test supplies picked media by
 *   putting files there (Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES/MOVIES)).
 *   A pick that ends with nothing chosen counts as cancelled: no CallBack.
 */
package com.pngfi.mediapicker;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import com.pngfi.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaPickerActivity extends Activity {
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_PREVIEW = "preview";
    static final String EXTRA_LIMIT = "limit";
    static final String EXTRA_SELECTED = "selected";

    static MediaPicker.Builder.CallBack sCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        int limit = getIntent().getIntExtra(EXTRA_LIMIT, 9);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        boolean preview = getIntent().getBooleanExtra(EXTRA_PREVIEW, false);
        if (!preview) {
            File[] files = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES
                    : Environment.DIRECTORY_PICTURES).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (paths.size() < limit && file.isFile() && !paths.contains(file.getAbsolutePath())) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        ArrayList<Media> results = new ArrayList<>();
        for (String path : paths) {
            Media media = new Media(path);
            if (video) {
                media.setDuration(readDuration(path));
            }
            results.add(media);
        }
        MediaPicker.Builder.CallBack callBack = sCallBack;
        sCallBack = null;
        finish();
        // a pick with nothing chosen is a cancel: no CallBack
        if (callBack != null && (preview || !results.isEmpty())) {
            callBack.onPickerFinished(results);
        }
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
