/*
 * Stand-in for the KSYun player SDK's video view (a native decoder and renderer). It decodes and
 * draws nothing: prepareAsync answers on the main thread, onPrepared for a source and onError for
 * none; once started, the position runs with the clock until pause or stop. The length of what
 * plays is unknown here, so getDuration answers the position reached. The options the app sets
 * are kept.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KSYTextureView extends TextureView implements IMediaPlayer {
    private final Map<String, Object> mOptions = new HashMap<>();
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnMessageListener mOnMessageListener;
    private String mDataSource;
    private int mRawBuffers;
    private boolean mPlaying;
    private boolean mInBackground;
    private long mStartedAt;
    private long mPosition;

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mOnMessageListener = listener;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mOptions.put("screenOnWhilePlaying", screenOn);
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        mOptions.put("timeout", prepareTimeout + "/" + readTimeout);
    }

    public void setBufferTimeMax(float seconds) {
        mOptions.put("bufferTimeMax", seconds);
    }

    public void setBufferSize(int size) {
        mOptions.put("bufferSize", size);
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
        mOptions.put("decodeMode", mode);
    }

    public void setVideoScalingMode(int mode) {
        mOptions.put("videoScalingMode", mode);
    }

    public void shouldAutoPlay(boolean autoPlay) {
        mOptions.put("autoPlay", autoPlay);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    public void prepareAsync() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mDataSource)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(KSYTextureView.this, 1, 0);
                    }
                } else if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(KSYTextureView.this);
                }
            }
        });
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void addVideoRawBuffer(byte[] buffer) {
        mRawBuffers++;
    }

    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis() - mPosition;
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
        mPosition = 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        return mPlaying ? SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    public long getDuration() {
        return getCurrentPosition();
    }

    public void reload(String path, boolean flushBuffer) {
        mDataSource = path;
        mPosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public void runInForeground() {
        mInBackground = false;
    }

    public void runInBackground(boolean keepPlaying) {
        mInBackground = true;
        if (!keepPlaying) {
            pause();
        }
    }

    public void release() {
        stop();
        mDataSource = null;
    }
}
