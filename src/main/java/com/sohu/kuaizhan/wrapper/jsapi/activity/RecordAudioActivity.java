/*
 * Press-and-hold audio recording screen: pressing the button starts an AudioRecorder, releasing
 * stops it, and a recording longer than SHORT_TIME is handed back to the caller as a file path in
 * the result intent. The touch handler and the recorder callbacks share mHasActionDown,
 * mPendingStop and mDisableTouch. Together they cover the gap between the press and the moment
 * recording really starts, and they block new presses until a finished recording has been dealt
 * with. While recording, a self-reposting Handler message cycles three dots every DELAY_MILLS.
 * Timer callbacks update a clock text and show a 10-to-1 countdown hint between 50 and 59 seconds.
 */
package com.sohu.kuaizhan.wrapper.jsapi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.AudioRecorder;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

/**
 * 录音Activity
 */
public class RecordAudioActivity extends BaseActivity implements View.OnTouchListener{
    //用于产生动画效果，切换小圆点
    private static final int SHOW_CIRCLE_2 = 1;
    /**
     * These values must stay consecutive because the handler advances with mIndex++: 1
     * (SHOW_CIRCLE_2) becomes 2, then 3, then 4 (HIDE_ALL), and HIDE_ALL resets to 1, so one full
     * cycle takes 4 × 125 = 500 ms.
     */
    private static final int SHOW_CIRCLE_3 = 2;
    private static final int SHOW_CIRCLE_4 = 3;
    private static final int HIDE_ALL = 4;
    //动画延时
    private static final int DELAY_MILLS = 125;
    /**
     * The only message type the handler acts on; any other what value is passed on by returning
     * false.
     */
    private static final int MESSAGE_RECORD = 5;

    private static final int REQUEST_RECORD_AUDIO = 1;

    /**
     * Minimum length in milliseconds; onRecordFinished returns a file only when timeMills is
     * strictly greater, so exactly 500 ms counts as too short.
     */
    private static final int SHORT_TIME = 500;

    //小圆点状态
    private int mIndex = SHOW_CIRCLE_2;

    /**
     * Circle 1 stays visible and only swaps between its grey and active images; circles 2 to 4 are
     * shown and hidden by the animation.
     */
    private ImageView mCircle1ImageView;
    private ImageView mCircle2ImageView;
    private ImageView mCircle3ImageView;
    private ImageView mCircle4ImageView;
    private TextView mTimerTextView;
    private ImageView mRecordImageView;
    private Button mRecordButton;
    private View mHintLayout;
    private TextView mHintTextView;

    //为true表示录音真正开始前按钮已松开，录音开始后需立即停止
    private boolean mPendingStop = false;
    //为true时阻塞按钮的触摸事件，防止录音结束前再次开始录音
    private boolean mDisableTouch = false;
    //标记每一秒的倒计时提示是否已经显示过
    private boolean[] mCountDownArray = new boolean[11];
    //UI线程动画切换
    private Handler mHandler;
    //录音封装类
    private AudioRecorder mAudioRecorder;
    //标记是否收到过ActionDown事件
    private boolean mHasActionDown = false;

    /**
     * Views are bound before the recorder and handler exist, because the handler and recorder
     * callbacks write straight into these view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        initView();
        initRecord();
    }

    private void initRecord() {
        mAudioRecorder = new AudioRecorder(this);

        // The Handler is built in onCreate, so it uses the UI thread's looper; the dot animation
        // and the 100 ms unblock runnables therefore run on the UI thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != MESSAGE_RECORD) {
                    return false;
                }

                //切换小圆点
                switch (mIndex) {
                    case SHOW_CIRCLE_2:
                        mCircle2ImageView.setVisibility(View.VISIBLE);
                        mIndex++;
                        break;
                    case SHOW_CIRCLE_3:
                        mCircle3ImageView.setVisibility(View.VISIBLE);
                        mIndex++;
                        break;
                    case SHOW_CIRCLE_4:
                        mCircle4ImageView.setVisibility(View.VISIBLE);
                        mIndex++;
                        break;
                    case HIDE_ALL:
                        mCircle2ImageView.setVisibility(View.INVISIBLE);
                        mCircle3ImageView.setVisibility(View.INVISIBLE);
                        mCircle4ImageView.setVisibility(View.INVISIBLE);
                        // Going back to the first state starts the next visible cycle from one
                        // dot.
                        mIndex = SHOW_CIRCLE_2;
                        break;
                    default:
                        break;
                }

                // Reposting is what keeps the animation running; startUpdateView sends only the
                // first message, and the loop ends only when stopUpdateView removes the pending
                // one.
                Message message = mHandler.obtainMessage();
                message.what = MESSAGE_RECORD;
                mHandler.sendMessageDelayed(message, DELAY_MILLS);
                return false;
            }
        });
    }

    private void initView() {
        mCircle1ImageView = (ImageView) findViewById(R.id.iv_circle1);
        mCircle2ImageView = (ImageView) findViewById(R.id.iv_circle2);
        mCircle3ImageView = (ImageView) findViewById(R.id.iv_circle3);
        mCircle4ImageView = (ImageView) findViewById(R.id.iv_circle4);
        mRecordImageView = (ImageView) findViewById(R.id.iv_record);
        mTimerTextView = (TextView) findViewById(R.id.tv_timer);
        mRecordButton = (Button) findViewById(R.id.btn_record);
        mHintLayout = findViewById(R.id.layout_hint);
        mHintTextView = (TextView) findViewById(R.id.tv_hint);
        //只监听onTouch事件
        mRecordButton.setOnTouchListener(this);
    }

    /**
     * Every path returns false except a blocked ACTION_DOWN, which returns true; consuming that
     * press means no recording starts while a previous one is still being finished.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止快速点击产生录音时长很短的录音(即过快按下抬起)
        if (!mDisableTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //标记已收到ActionDown事件
                    mHasActionDown = true;
                    // Clears any stale pending stop so that the new recording's onRecordStart does
                    // not stop it straight away.
                    mPendingStop = false;

                    //开始onDown事件
                    mRecordButton.setTextColor(getResources().getColor(R.color.preesed_text_color));
                    mRecordButton.setText(getString(R.string.release_to_stop));

                    // The button shows the pressed look first; if startRecord returns false, that
                    // look is reverted here.
                    if (!startRecord()) {
                        mRecordButton.setTextColor(getResources().getColor(R.color.text_white));
                        mRecordButton.setText(getString(R.string.press_to_record));
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // An UP whose DOWN was swallowed while touches were blocked, or never seen, is
                    // ignored, so it cannot stop anything or set mPendingStop.
                    if (!mHasActionDown) {
                        break;
                    }

                    //终止录音的事件
                    if (mAudioRecorder.isRecording()) {
                        // When recording is running, touches stay blocked until a finish or fail
                        // callback clears the flag 100 ms later; otherwise the release came before
                        // onRecordStart, and mPendingStop makes that callback stop the recording
                        // as soon as it begins.
                        mDisableTouch = true;
                        mAudioRecorder.stopRecording();
                    } else {
                        //还没有开始录音
                        mPendingStop = true;
                    }
                    mRecordButton.setTextColor(getResources().getColor(R.color.text_white));
                    mRecordButton.setText(getString(R.string.press_to_record));

                    mHasActionDown = false;
                    // The UP case has no break of its own and falls into default, which only
                    // breaks.
                    default:
                        break;
            }
        } else {
            //阻塞期间消费ActionDown事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * 录音开始
     */
    private boolean startRecord() {
        // The boolean comes straight from AudioRecorder.startRecord; the listener below resolves
        // the outcome of the recording.
        return mAudioRecorder.startRecord(new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(String filePath) {
                //真正开始录音的回调，与ActionDown之间有一段间隔

                //录音真正开始前按钮已松开，则立即停止
                if (mPendingStop) {
                    // Blocking touches before stopping keeps new presses out until
                    // onRecordFinished or onRecordFailed lifts the block.
                    mDisableTouch = true;
                    mAudioRecorder.stopRecording();
                    return;
                }

                startUpdateView();
            }

            @Override
            public void onTimeUpgrade(long timeMills) {
                //更新录音时间与倒计时
                if (timeMills > 0) {
                    // A time of zero or less is skipped, so the timer keeps its default text until
                    // real progress is reported.
                    mTimerTextView.setText(getTimeString(timeMills));
                    handleCountDown(timeMills);
                }
            }

            @Override
            public void onRecordFinished(String filePath, long timeMills) {
                //结束录音
                stopUpdateView();

                // A normal release longer than 500 ms returns the path with RESULT_OK and finishes
                // without lifting the touch block. A normal release of 500 ms or less shows the
                // too-short toast. A release before the start also shows it and clears
                // mPendingStop for the next press.
                if (!mPendingStop) {
                    if (timeMills > SHORT_TIME) {
                        //返回录音文件路径
                        Intent intent = new Intent();
                        // The caller reads the recorded file path from this extra key.
                        intent.putExtra("extra_audio_path", filePath);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        ToastUtils.showMessage(getString(R.string.time_too_short));
                    }
                }  else {
                    //有录音被取消
                    ToastUtils.showMessage(getString(R.string.time_too_short));
                    mPendingStop = false;
                }

                //延时100ms后解除触摸阻塞
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下次可以开始录音了
                        mDisableTouch = false;
                    }
                }, 100);
            }

            @Override
            public void onRecordFailed(Exception e, long timeMills) {
                //结束录音
                stopUpdateView();
                // A failure never returns a result. With no pending stop, the toast appears only
                // below 500 ms, so a failure at 500 ms or more ends silently.
                if (mPendingStop) {
                    //录音开始前已被取消
                    ToastUtils.showMessage(getString(R.string.time_too_short));
                    mPendingStop = false;
                } else if (timeMills < SHORT_TIME) {
                    //录音太短
                    ToastUtils.showMessage(getString(R.string.time_too_short));
                }

                //延时100ms后解除触摸阻塞
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下次可以开始录音了
                        mDisableTouch = false;
                    }
                }, 100);
            }
        });
    }

    /**
     * 开始更新录音View
     */
    private void startUpdateView() {
        // Resets the dot state so each recording starts its animation at circle 2, wherever the
        // previous one stopped.
        mIndex = SHOW_CIRCLE_2;

        mTimerTextView.setTextColor(getResources().getColor(R.color.timer_blue));
        mRecordImageView.setImageResource(R.drawable.ic_record_ing);
        mCircle1ImageView.setImageResource(R.drawable.img_circle1);

        //更新View
        Message message = mHandler.obtainMessage();
        message.what = MESSAGE_RECORD;
        mHandler.sendMessageDelayed(message, DELAY_MILLS);
    }

    /**
     * 结束录音View更新
     */
    private void stopUpdateView() {
        //此时无论Handler如何还有未结束的任务，全部删除
        if (mHandler.hasMessages(MESSAGE_RECORD))
            mHandler.removeMessages(MESSAGE_RECORD);

        // Puts the timer, icons, dots, countdown and button text back to idle, so the screen looks
        // the same after a release, a pending stop or a failure.
        mTimerTextView.setTextColor(getResources().getColor(R.color.timer_normal));
        mTimerTextView.setText(getString(R.string.default_time));
        mRecordImageView.setImageResource(R.drawable.ic_record_);
        mCircle1ImageView.setImageResource(R.drawable.img_circle_grey);
        mCircle2ImageView.setVisibility(View.INVISIBLE);
        mCircle3ImageView.setVisibility(View.INVISIBLE);
        mCircle4ImageView.setVisibility(View.INVISIBLE);
        mRecordButton.setTextColor(getResources().getColor(R.color.text_white));
        mRecordButton.setText(getString(R.string.press_to_record));
        mHintLayout.setVisibility(View.GONE);
        mCountDownArray = new boolean[11];
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAudioRecorder != null) {
            mAudioRecorder.onPause();
        }
    }

    /**
     * 获取显示用的时间
     */
    private String getTimeString(long timeMills) {
        // The cast to int applies before the divisions. For 65432 ms: 65432 / 10 % 100 = 43
        // hundredths, 65432 / 1000 % 60 = 5 seconds, 65 / 60 = 1 minute, giving "01:05:43".
        int millSeconds = (int) timeMills / 10 % 100;
        int seconds = (int) timeMills / 1000 % 60;
        int minutes = (int) timeMills / 1000 / 60;
        return formatTime(minutes) + ":" + formatTime(seconds) + ":" + formatTime(millSeconds);
    }

    private String formatTime(int time) {
        // Values 0 to 9 get a leading zero; 10 and above, and negative values, are printed as they
        // are.
        return time >= 0 && time <= 9 ? "0" + time : "" + time;
    }

    /**
     * 处理时间在50～60s之间显示的一秒一秒倒计时
     */
    private void handleCountDown(long timeMills) {
        //倒计时显示
        if (timeMills / 1000 == 50 && !mCountDownArray[0]) {
            mCountDownArray[0] = !mCountDownArray[0];
            mHintLayout.setVisibility(View.VISIBLE);
            // The large text size is set only at the first step and carries over to the later
            // numbers.
            mHintTextView.setTextSize(40);
            mHintTextView.setText("10");
        }

        if (timeMills / 1000 == 51 && !mCountDownArray[1]) {
            mCountDownArray[1] = !mCountDownArray[1];
            mHintLayout.setVisibility(View.VISIBLE);
            mHintTextView.setText("9");

        }

        if(timeMills / 1000 == 52 && !mCountDownArray[2]) {
            mCountDownArray[2] = !mCountDownArray[2];
            mHintTextView.setText("8");

        }

        if(timeMills / 1000 == 53 && !mCountDownArray[3]) {
            mCountDownArray[3] = !mCountDownArray[3];
            mHintTextView.setText("7");
        }

        if(timeMills / 1000 == 54 && !mCountDownArray[4]) {
            mCountDownArray[4] = !mCountDownArray[4];
            mHintTextView.setText("6");
        }

        if(timeMills / 1000 == 55 && !mCountDownArray[5]) {
            mCountDownArray[5] = !mCountDownArray[5];
            mHintTextView.setText("5");
        }

        if(timeMills / 1000 == 56 && !mCountDownArray[6]) {
            mCountDownArray[6] = !mCountDownArray[6];
            mHintTextView.setText("4");
        }

        if(timeMills / 1000 == 57 && !mCountDownArray[7]) {
            mCountDownArray[7] = !mCountDownArray[7];
            mHintTextView.setText("3");
        }

        if(timeMills / 1000 == 58 && !mCountDownArray[8]) {
            mCountDownArray[8] = !mCountDownArray[8];
            mHintTextView.setText("2");

        }

        if(timeMills / 1000 == 59 && !mCountDownArray[9]) {
            mCountDownArray[9] = !mCountDownArray[9];
            mHintTextView.setText("1");

        }
    }
}
