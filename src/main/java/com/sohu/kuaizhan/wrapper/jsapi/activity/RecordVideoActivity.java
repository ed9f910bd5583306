/*
 * Works as a screenless bridge: it creates an output file, starts the camera app with that file as
 * EXTRA_OUTPUT, and turns the camera's result into its own result for the caller. The planned path
 * is saved across recreation, so a restored instance waits for the pending camera result instead
 * of starting a second capture.
 */
package com.sohu.kuaizhan.wrapper.jsapi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;

import java.io.File;

/**
 * 录像：交给系统相机(MediaStore.ACTION_VIDEO_CAPTURE)录到文件里，
 * 成功时以RESULT_OK返回，extra_video_path为视频文件路径
 */
public class RecordVideoActivity extends Activity {
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final String KEY_VIDEO_PATH = "video_path";

    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the capture is already under way, so only the path is restored and the
        // camera is not started again.
        if (savedInstanceState != null) {
            mVideoPath = savedInstanceState.getString(KEY_VIDEO_PATH);
            return;
        }
        File videoFile = FileUtils.getOutputMediaFile(this, FileUtils.MEDIA_TYPE_VIDEO);
        mVideoPath = videoFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            // 没有相机应用
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO_PATH, mVideoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts from the planned file. If PathUtils has to resolve a returned Uri, its result may
        // be null, which the check below handles.
        String path = mVideoPath;
        // 有的相机不写指定文件，而是返回视频的Uri
        if (!new File(path).isFile() && data != null && data.getData() != null) {
            path = PathUtils.getPath(this, data.getData());
        }
        // Success needs RESULT_OK and a non-empty file, so a cancelled capture, an unresolved path
        // or a zero-length file all return RESULT_CANCELED.
        if (resultCode == RESULT_OK && path != null && new File(path).length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("extra_video_path", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
