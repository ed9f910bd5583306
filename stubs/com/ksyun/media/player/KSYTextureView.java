/*
 * Stand-in for the KSYun player SDK's video view (a native decoder and renderer). It decodes and
 * draws nothing: prepareAsync answers on the main thread, onPrepared for a source and onError for
 * none; once started, the position runs with the clock until pause or stop. The length of what
 * plays is unknown here, so getDuration answers the position reached. The options the app sets,
 * the completion, info and message listeners and the raw buffers go unused: nothing is decoded.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView implements IMediaPlayer {
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private String mDataSource;
    private boolean mPlaying;
    private long mStartedAt;
    private long mPosition;

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnMessageListener(OnMessageListener listener) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void shouldAutoPlay(boolean autoPlay) {
    }

    public void setOption(int category, String name, long value) {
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
    }

    public void runInBackground(boolean keepPlaying) {
        if (!keepPlaying) {
            pause();
        }
    }

    public void release() {
        stop();
        mDataSource = null;
    }
}
