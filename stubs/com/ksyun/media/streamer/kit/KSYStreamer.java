/*
 * Stand-in for the KSYun live streamer SDK (libksylive: camera capture, encoder and RTMP push, all
 * native). No camera, encoder or RTMP connection exists here: of the settings only the encode
 * method is kept, to be read back; the preview, the stream and the filter do nothing; the
 * recording is a file written at the given path when the recording stops, holding its length.
 * Under Robolectric (the Android host here, whose media reader reads no file) the recording's
 * length is also handed to that host's media reader, so that MediaMetadataRetriever reports it as
 * a device's would.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

public class KSYStreamer {
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private OnErrorListener mOnErrorListener;
    private int mEncodeMethod;
    private String mRecordPath;
    private long mRecordStart;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** The GL renderer the filters draw with; nothing is drawn here. */
    public static class GLRender {
    }

    /** Where the image filter for a renderer is chosen; nothing is filtered here. */
    public static class ImgTexFilterMgt {

        public void setFilter(GLRender render, int filter) {
        }
    }

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView preview) {
    }

    public void setUrl(String url) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public void setAudioSampleRate(int rate) {
    }

    public void setCameraCaptureResolution(int resolution) {
    }

    public void setVideoCodecId(int codecId) {
    }

    public void setVideoEncodeScene(int scene) {
    }

    public void setVideoEncodeProfile(int profile) {
    }

    public void setAudioChannels(int channels) {
    }

    public void setAudioKBitrate(int kbitrate) {
    }

    public void setEncodeMethod(int method) {
        mEncodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return mEncodeMethod;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setEnableRepeatLastFrame(boolean enable) {
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
    }

    public void setCameraFacing(int facing) {
    }

    public void switchCamera() {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void startCameraPreview() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void startStream() {
    }

    public void startRecord(String path) {
        mRecordPath = path;
        mRecordStart = SystemClock.elapsedRealtime();
    }

    public void stopRecord() {
        if (mRecordPath == null) {
            return;
        }
        String duration = String.valueOf(SystemClock.elapsedRealtime() - mRecordStart);
        try (FileOutputStream out = new FileOutputStream(mRecordPath)) {
            out.write(("recording " + duration + " ms\n").getBytes("UTF-8"));
        } catch (IOException e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(-1, 0, 0);
            }
        }
        try {
            Class.forName("org.robolectric.shadows.ShadowMediaMetadataRetriever")
                    .getMethod("addMetadata", String.class, int.class, String.class)
                    .invoke(null, mRecordPath, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        } catch (ReflectiveOperationException e) {
            // 在设备上由系统的媒体读取器自己读取文件
        }
        mRecordPath = null;
    }

    public void release() {
        stopRecord();
    }
}
