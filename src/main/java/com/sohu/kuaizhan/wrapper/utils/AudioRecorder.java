/*
 * Records audio to a new media file with MediaRecorder, setting the recorder up on a short-lived
 * worker thread. It reports start, periodic elapsed time, finish and failure to an
 * OnAudioRecordListener. Some callbacks come through a Handler on the constructing thread's
 * looper, others straight from whichever thread runs stopHandle or the recorder's info callback. A
 * lock makes stopHandle wait for setup to finish, and a Timer counts elapsed time by adding the
 * interval on each tick. stopHandle cancels the timer, releases the recorder, resets the state and
 * can ask the media scanner to index the file.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecorder {

    private static final int MESSAGE_START = 1;//开始录制
    private static final int MESSAGE_UPDATE = 2;//实时更新状态
    private static final int MESSAGE_FINISH = 3;//结束录制
    private static final int MESSAGE_FAILED = 4;//录制失败

    private Context mContext;

    private MediaRecorder mMediaRecorder;

    private MediaScannerConnection mMediaScannerConnection;
    //录制的时间
    private long mTimeMills;
    //默认的音频源头，通常使用麦克风
    private int mAudioSource;
    //默认格式
    private int mOutputFormat;
    //默认编码
    private int mAudioEncoder;
    //实时更新CallBack 默认10
    private long mInterval;
    //文件的存储地址
    private String mFilePath;

    /**
     * Set only after prepare and start succeed, and cleared by stopHandle; stopHandle does nothing
     * while it is false.
     */
    private volatile boolean mIsRecording = false;
    /**
     * Held by the worker from tryLock through setup and by stopHandle, so a stop waits until setup
     * is done. startRecord uses tryLock and gives up rather than waiting.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Tells startRecord whether its worker took the lock; it is set before the latch is released.
     */
    private volatile boolean mTryRecordFlag = false;
    /**
     * Limits onRecordFailed to one call per startRecord, whether the failure comes through the
     * Handler or from stopHandle.
     */
    private volatile boolean mFailRecordFlag = false;

    private OnAudioRecordListener mListener;
    private Handler mHandler;
    private Timer mTimer;

    public interface OnAudioRecordListener {
        void onRecordStart(String filePath);

        void onRecordFinished(String filePath, long timeMills);

        void onRecordFailed(Exception e, long timeMills);

        void onTimeUpgrade(long timeMills);
    }

    public AudioRecorder(Context context) {
        mInterval = 10L;
        mContext = context;
        mAudioSource = MediaRecorder.AudioSource.DEFAULT;
        mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
        mAudioEncoder = MediaRecorder.AudioEncoder.AAC;

        // Created without a Looper argument, so it binds to the constructing thread's looper. The
        // constructor must run on a thread that has one, and callbacks delivered through the
        // Handler run there.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_START:
                        mListener.onRecordStart(mFilePath);
                        break;
                    case MESSAGE_FINISH:
                        mListener.onRecordFinished(mFilePath, mTimeMills);
                        break;
                    case MESSAGE_FAILED:
                        if (!mFailRecordFlag) {
                            mFailRecordFlag = true;
                            mListener.onRecordFailed((Exception) msg.obj, mTimeMills);
                        }
                        break;
                    case MESSAGE_UPDATE:
                        // After stopHandle resets the time to 0, updates still in the queue are
                        // dropped instead of reporting zero.
                        if (mTimeMills > 0) {
                            mListener.onTimeUpgrade(mTimeMills);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 音频的来源 默认使用麦克风
     *
     * @param audioSource AudioSource
     * @return AudioRecorder
     */
    public AudioRecorder setAudioSource(int audioSource) {
        mAudioSource = audioSource;
        return this;
    }

    /**
     * 音频记录文件的格式
     *
     * @param outPutFormat OutputFormat
     * @return AudioRecorder
     */
    public AudioRecorder setOutPutFormat(int outPutFormat) {
        mOutputFormat = outPutFormat;
        return this;
    }

    /**
     * 音频编码方式 默认使用AAC
     *
     * @param audioEncoder AudioEncoder
     * @return AudioRecorder
     */
    public AudioRecorder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    /**
     * 实时更新的时间间隔
     *
     * @param interval interval
     * @return AudioRecorder
     */
    public AudioRecorder setUpdateInterval(long interval) {
        mInterval = interval;
        return this;
    }

    /**
     * 开始录制
     */
    public boolean startRecord(@NonNull final OnAudioRecordListener listener) {
        //同步变量
        mTryRecordFlag = false;
        mFailRecordFlag = false;

        // The caller blocks until the worker decides. It returns false if a recording is active or
        // the lock is held, and true once the worker has taken the lock. True only means setup
        // began; a prepare or start failure arrives later through onRecordFailed. If the wait is
        // interrupted, the flag's value at that moment is returned.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The latch is released right after the lock is taken and before any setup, so
                // startRecord returns without waiting for prepare.
                if (!mIsRecording && lock.tryLock()) {
                    mTryRecordFlag = true;
                    latch.countDown();
                    mMediaRecorder = new MediaRecorder();
                    mFilePath = FileUtils.getOutputMediaFile(mContext, FileUtils.MEDIA_TYPE_AUDIO).getAbsolutePath();
                    // The listener is replaced only when this start wins the lock.
                    mListener = listener;
                    try {
                        // The setters run in the order MediaRecorder requires: source, format,
                        // output file, then encoder. A rejected value throws a RuntimeException
                        // that the outer catch reports as a failure.
                        mMediaRecorder.setAudioSource(mAudioSource);
                        mMediaRecorder.setOutputFormat(mOutputFormat);
                        mMediaRecorder.setOutputFile(mFilePath);
                        mMediaRecorder.setAudioEncoder(mAudioEncoder);
                        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed"))
                                        .sendToTarget();
                                stopHandle(false, false);
                            }
                        });
                        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                                //达到最大录制时长或文件大小，直接结束
                                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                                        ||
                                        what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                                    // Calls the listener directly on this callback's thread. It
                                    // then stops with release false, so stopHandle neither calls
                                    // stop nor reports finished again; scan true indexes the file.
                                    mListener.onRecordFinished(mFilePath, mTimeMills);
                                    stopHandle(false, true);
                                }
                            }
                        });

                        try {
                            mMediaRecorder.prepare();
                            mMediaRecorder.start();

                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Elapsed time is ticks times interval, not wall-clock time:
                                    // with the default 10 ms, 150 ticks report 1500.
                                    mTimeMills += mInterval;
                                    mHandler.obtainMessage(MESSAGE_UPDATE).sendToTarget();
                                }
                            };
                            mTimer = new Timer();
                            mTimer.schedule(timerTask, mInterval, mInterval);

                            // This is the only place the flag is set, so the finally block
                            // releases the recorder on every path that did not reach this line.
                            mIsRecording = true;
                            mHandler.obtainMessage(MESSAGE_START).sendToTarget();
                        } catch (IOException e) {
                            mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed")).sendToTarget();
                            stopHandle(false, false);
                        }
                    } catch (RuntimeException e) {
                        mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed")).sendToTarget();
                        stopHandle(false, false);
                    } finally {
                        if (!mIsRecording) {
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                        }
                        lock.unlock();
                    }
                } else {
                    latch.countDown();
                }
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException e) {
        }

        return mTryRecordFlag;
    }

    /**
     * onPause时候调用
     * 只清理缓存，停止录制
     */
    public void onPause() {
        // A live recording is stopped normally, which still reports onRecordFinished; otherwise a
        // recorder left over from setup is released.
        if (mIsRecording) {
            stopRecording();
        } else if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 停止录制，内部会戳抛出回调，onRecordFinish
     */
    public void stopRecording() {
        stopHandle(true, true);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * release true means a normal stop: MediaRecorder.stop is called, and onRecordFinished gets
     * the time before it is reset. Error and limit paths pass false and skip stop. Any exception
     * here, such as stop throwing when almost nothing was recorded, releases the recorder and
     * reports the failure at most once.
     */
    private void stopHandle(boolean release, boolean scan) {
        if (mIsRecording) {
            try {
                lock.lock();

                mTimer.cancel();
                if (release) {
                    mMediaRecorder.stop();
                    mListener.onRecordFinished(mFilePath, mTimeMills);
                }
                mMediaRecorder.release();

                //刷新系统媒体文件
                if (scan) {
                    // Scanning runs on its own thread. The connection asks to scan the file as
                    // audio once connected and disconnects when the scan completes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mMediaScannerConnection = new MediaScannerConnection(mContext.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    mMediaScannerConnection.scanFile(mFilePath, "audio/*");
                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    mMediaScannerConnection.disconnect();
                                    mMediaScannerConnection = null;
                                }
                            });
                            mMediaScannerConnection.connect();
                        }
                    }).start();
                }
            } catch (Exception e) {
                mMediaRecorder.release();
                if (!mFailRecordFlag) {
                    mFailRecordFlag = true;
                    mListener.onRecordFailed(e, mTimeMills);
                }
            } finally {
                // Reset on every path, so a later startRecord begins from zero with no recorder.
                mMediaRecorder = null;
                mIsRecording = false;
                mTimeMills = 0;
                lock.unlock();
            }
        }
    }
}
