/*
 * Stand-in for the KSYun live streamer SDK (libksylive: camera capture, encoder and RTMP push, all
 * native). No camera, encoder or RTMP connection exists here: the settings the app makes are kept,
 * the preview and the stream are states, and the recording is a file written at the given path
 * when the recording stops, holding its length. Under Robolectric (the Android host here, whose
 * media reader reads no file) the recording's length is also handed to that host's media reader,
 * so that MediaMetadataRetriever reports it as a device's would.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KSYStreamer {
    private final Map<String, Object> mSettings = new HashMap<>();
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private GLSurfaceView mPreview;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private boolean mPreviewing;
    private boolean mStreaming;
    private boolean mPaused;
    private int mCameraFacing;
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

    /** Keeps the image filter chosen for a renderer. */
    public static class ImgTexFilterMgt {
        private int mFilter;

        public void setFilter(GLRender render, int filter) {
            mFilter = filter;
        }
    }

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView preview) {
        mPreview = preview;
    }

    public void setUrl(String url) {
        mSettings.put("url", url);
    }

    public void setPreviewResolution(int width, int height) {
        mSettings.put("previewResolution", width + "x" + height);
    }

    public void setTargetResolution(int width, int height) {
        mSettings.put("targetResolution", width + "x" + height);
    }

    public void setPreviewFps(float fps) {
        mSettings.put("previewFps", fps);
    }

    public void setTargetFps(float fps) {
        mSettings.put("targetFps", fps);
    }

    public void setVideoKBitrate(int initial, int max, int min) {
        mSettings.put("videoKBitrate", initial + "/" + max + "/" + min);
    }

    public void setAudioSampleRate(int rate) {
        mSettings.put("audioSampleRate", rate);
    }

    public void setCameraCaptureResolution(int resolution) {
        mSettings.put("cameraCaptureResolution", resolution);
    }

    public void setVideoCodecId(int codecId) {
        mSettings.put("videoCodecId", codecId);
    }

    public void setVideoEncodeScene(int scene) {
        mSettings.put("videoEncodeScene", scene);
    }

    public void setVideoEncodeProfile(int profile) {
        mSettings.put("videoEncodeProfile", profile);
    }

    public void setAudioChannels(int channels) {
        mSettings.put("audioChannels", channels);
    }

    public void setAudioKBitrate(int kbitrate) {
        mSettings.put("audioKBitrate", kbitrate);
    }

    public void setEncodeMethod(int method) {
        mSettings.put("encodeMethod", method);
    }

    public int getVideoEncodeMethod() {
        Object method = mSettings.get("encodeMethod");
        return method == null ? 0 : (Integer) method;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public void setEnableImgBufBeauty(boolean enable) {
        mSettings.put("imgBufBeauty", enable);
    }

    public void setRotateDegrees(int degrees) {
        mSettings.put("rotateDegrees", degrees);
    }

    public void setEnableStreamStatModule(boolean enable) {
        mSettings.put("streamStatModule", enable);
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        mSettings.put("repeatLastFrame", enable);
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
        mSettings.put("autoRestart", enable ? interval : -1);
    }

    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public void switchCamera() {
        mCameraFacing = 1 - mCameraFacing;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void startCameraPreview() {
        mPreviewing = mPreview != null;
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void startStream() {
        mStreaming = mSettings.get("url") != null;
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
            out.write(("recording " + mSettings.get("targetResolution") + " " + duration + " ms\n").getBytes("UTF-8"));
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
        mStreaming = false;
        mPreviewing = false;
    }
}
