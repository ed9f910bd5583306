/*
 * Runs the host side of a live broadcast. It reads the push URL, stream name and title from the
 * intent, configures a KSYStreamer camera preview, then looks up the user's info. With valid info
 * it creates the chat room and starts a countdown, after which streaming, local recording and a
 * 15-second ACK heartbeat begin. Creating the room goes through LiveRequestApi, then the
 * AVIMClient opens and joins the conversation, and only that join sets isLiving. The close button,
 * the back key and the offline callback all end in videoRecordEnd, which stops recording, reports
 * the stop, opens LiveEndActivity if the host had joined, and finishes. Room, site and user state
 * lives in inherited fields.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.bumptech.glide.Glide;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.common.Constants;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CountDownView;

import retrofit2.Response;

public class LiveActivity extends LiveBaseActivity {
    private static String TAG = "LiveActivity";

    /**
     * Status values for sendAckToServer: "1" is sent by the repeating heartbeat and "2" when the
     * broadcast ends.
     */
    private static String ACK_STATUS_NORMAL = "1";
    private static String ACK_STATUS_STOP = "2";
    private static String ACK_STATUS_PAUSE = "3";

    /**
     * Request code passed to requestPermissions when camera or audio permission is missing.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;

    private GLSurfaceView mCameraPreview;
    private KSYStreamer mStreamer;

    /**
     * Stays null until the countdown finishes; videoRecordEnd uses null to tell that streaming
     * never started, and otherwise passes this epoch-millisecond value to LiveEndActivity.
     */
    private Long startTime;

    private ImageView closeImg;
    private View shareImg;
    private TextView titleView;
    private ImageView switchCam;

    private String title;
    private CountDownView countDownView;
    /**
     * Becomes true only after the host has joined the IM conversation, and it decides whether
     * ending the broadcast notifies the room and opens the summary screen.
     */
    protected boolean isLiving = false;

    protected ImageView mIvAvatar;
    private String mLocalVideoPath;
    private String pushUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The host's message view is set to display only, so it takes no text input.
        messageView.setCanInput(false);
        // If no user info comes back, only a toast is shown and the broadcast never starts;
        // otherwise the chat room is requested, the owner and user info are stored, and the
        // countdown begins.
        LiveUtils.getUserInfo(LiveUtils.getUserId(this), new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo data) {
                if (data == null) {
                    ToastUtils.showToast(LiveActivity.this, R.string.live_no_user_info);
                } else {
                    // Creating the room is asynchronous, so the countdown below can finish before
                    // isLiving becomes true; the owner id sent to the server comes from LiveUtils,
                    // not from sOwnerId.
                    createLiveChatRoom(streamName);
                    sOwnerId = data.userId;
                    sUserinfo = data;
                    startLive();

                    // Loads the small avatar cropped to a circle and shows the placeholder
                    // drawable until it arrives.
                    Glide.with(LiveActivity.this)
                            .load(sUserinfo.avatar.tiny)
                            .placeholder(R.drawable.live_avatar)
                            .bitmapTransform(new CropCircleTransformation(LiveActivity.this))
                            .into(mIvAvatar);
                }
            }
        });
    }

    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_live);
        // The extras must be read before initView and initCameraView, because initView reads title
        // and initCameraView hands pushUrl to the streamer.
        pushUrl = getIntent().getStringExtra("pushUrl");
        streamName = getIntent().getStringExtra("streamName");
        title = getIntent().getStringExtra("liveTitle");
        LogUtils.e(pushUrl);
        initView();
        initCameraView();

        // The local recording always goes to live.mp4 in the app's external Movies directory, and
        // this path is later handed to LiveEndActivity.
        mLocalVideoPath = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), "live.mp4").getPath();
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        // A title longer than 11 characters keeps its first 10 plus an ellipsis. For example, a
        // 12-character title becomes 10 characters plus "…", 11 in all, while an 11-character
        // title is left whole.
        if (title.length() > 11) {
            title = title.substring(0, 10) + "…";
        }
        titleView.setText(title);
        closeImg = (ImageView) findViewById(R.id.img_bt_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming ends the broadcast through videoRecordEnd; cancelling only closes the
                // dialog.
                LiveDialogUtil.showDoubleButtonDialog(LiveActivity.this, "确定要结束直播?", "确定", "取消", new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog commonDialog) {
                        videoRecordEnd();
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog commonDialog) {

                    }
                });
            }
        });
        switchCam = (ImageView) findViewById(R.id.img_bt_switch_camera);
        switchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStreamer.switchCamera();
            }
        });
        shareImg = findViewById(R.id.img_bt_share);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current stream; this button is made visible only when the countdown
                // finishes.
                share(LiveActivity.this, streamName);
            }
        });
        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        // Hands initCallBack to the base class, which calls it on chat-room and connection events.
        setInitCallBack(initCallBack);
    }

    /**
     * Only onOffLine does any work; the room-created and joined callbacks are left empty.
     */
    private LiveBaseInitCallBack initCallBack = new LiveBaseInitCallBack() {
        @Override
        public void onCreateChatRoomSucc() {

        }

        @Override
        public void onJoinConversationSucc() {

        }

        @Override
        public void onOffLine() {
            // The host-leave message is sent first and videoRecordEnd runs only from its send
            // listener, so the room learns the host left before the screen closes; the toast below
            // shows at once.
            sendActionMessage(EMMessage.MESSAGE_TYPE_HOST_LEAVE, new MessageSendListener() {
                @Override
                public void onMessageSend() {
                    videoRecordEnd();
                }
            });
            ToastUtils.showToast(LiveActivity.this, R.string.live_user_login_other);
        }
    };

    private TimerTask timerTask;
    private Timer mTimer;

    /**
     * The timer and task are created only when missing and then reused. The ACK is sent at once
     * and repeats every 15 seconds until onDestroy cancels the timer.
     */
    private void startTimerAckTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; the request is enqueued
                    // asynchronously, and its reply is not acted on.
                    LiveRequestApi.getInstance().sendAckToServer(sSiteId, streamName, ACK_STATUS_NORMAL, new ResultCallback<AckResponse>() {
                    });
                }
            };
        }
        // Zero delay with a period of 1000 * 15 = 15000 ms, so ACKs go out at 0 s, 15 s, 30 s and
        // so on.
        mTimer.schedule(timerTask, 0, 1000 * 15);
    }

    private void startLive() {
        // When the countdown ends, the start time is recorded first and streaming starts before
        // recording; then the heartbeat starts and the share button appears.
        countDownView.setCallBack(new CountDownView.StartCallBack() {
            @Override
            public void callBack() {
                startTime = new Date().getTime();
                mStreamer.startStream();
                startRecord();
                Log.d("Live", "startStream");
                startTimerAckTask();
                Log.d("Live", "startAck");
                shareImg.setVisibility(View.VISIBLE);
            }
        });
        countDownView.start();
    }


    /**
     * Binds the streamer to the preview surface and push URL and sets resolution, frame rate,
     * bitrate, audio and encoder options. This must run after pushUrl has been read from the
     * intent.
     */
    private void initCameraView() {
        mCameraPreview = (GLSurfaceView) findViewById(R.id.camera_surface);
        mStreamer = new KSYStreamer(this);
        // 设置预览view
        mStreamer.setDisplayPreview(mCameraPreview);
        // 设置推流url
        mStreamer.setUrl(pushUrl);
        // 设置预览分辨率
        mStreamer.setPreviewResolution(720, 0);
        // 设置推流分辨率
        mStreamer.setTargetResolution(720, 0);
        // 设置预览帧率
        mStreamer.setPreviewFps(20.0f);
        // 设置推流帧率
        mStreamer.setTargetFps(20.0f);
        // 设置视频码率，分别为：初始平均码率、最高平均码率、最低平均码率，单位为kbps
        mStreamer.setVideoKBitrate(600, 800, 200);
        // 设置音频采样率
        mStreamer.setAudioSampleRate(44100);
        // 设置摄像头采集分辨率
        mStreamer.setCameraCaptureResolution(3);
        // 设置视频的编码方式
        mStreamer.setVideoCodecId(1);
        // 设置视频的编码场景
        mStreamer.setVideoEncodeScene(1);
        // 设置视频的编码规格
        mStreamer.setVideoEncodeProfile(2);

        // 设置音频声道数，1为单声道，2为立体声
        mStreamer.setAudioChannels(1);
        // 设置音频码率，单位为kbps
        mStreamer.setAudioKBitrate(48);
        // 设置编码方法
        mStreamer.setEncodeMethod(3);
        // The beauty filter and the image-buffer beauty are enabled only when the streamer reports
        // encode method 1 after the setting above.
        if (mStreamer.getVideoEncodeMethod() == 1) {
            // 设置美颜滤镜
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 19);
            mStreamer.setEnableImgBufBeauty(true);
        }
        // 设置屏幕的Orientation是横屏还是竖屏
        // 横屏 -- ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // 竖屏 -- ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 设置视频编码的旋转角度
        mStreamer.setRotateDegrees(90);

        // 设置是否开启推流状态监测
        mStreamer.setEnableStreamStatModule(false);
        // Info events are only logged, with what and msg1.
        mStreamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                LogUtils.e(TAG, what + "msg1:" + msg1);
            }
        });
        mStreamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
            }
        });

        mStreamer.setEnableRepeatLastFrame(false);
        // If the stream drops, the streamer restarts it on its own, with 3000 passed as the
        // interval.
        mStreamer.setEnableAutoRestart(true, 3000);
        mStreamer.setCameraFacing(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraPreviewWithPermCheck();
        mStreamer.startCameraPreview();
        mStreamer.onResume();
    }

    /**
     * If either the camera or the audio permission is missing, API 23 and later asks for camera,
     * audio and both storage permissions together, while older versions only log and show a toast.
     * Only when both permissions are granted does this method start the preview.
     */
    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED ||
                audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CAMERA_AUDIOREC);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this, "No CAMERA or AudioRecord permission, please check",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    /**
     * Records to mLocalVideoPath while pushing, so the broadcast is also saved on the device.
     */
    private void startRecord() {
        mStreamer.startRecord(mLocalVideoPath);
    }

    private void stopRecord() {
        mStreamer.stopRecord();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the streamer together with the activity; onResume resumes it.
        mStreamer.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LiveDialogUtil.showDoubleButtonDialog(this, "确定要结束直播?", "确定", "取消", new CommonDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick(CommonDialog commonDialog) {
                    videoRecordEnd();
                }

                @Override
                public void onNegtiveClick(CommonDialog commonDialog) {

                }
            });
            // Back only shows the confirm dialog; the screen closes through videoRecordEnd.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recording always stops, and the stop ACK goes out once the stream has started. The
     * end-of-live message and the summary screen happen only if the host had joined the
     * conversation (isLiving).
     */
    private void videoRecordEnd() {
        // Recording is stopped on every path before the end is reported.
        stopRecord();
        if (isLiving) {
            //1、通知房间直播结束
            sendActionMessage(EMMessage.MESSAGE_TYPE_HOST_LEAVE, null);
            //2、发送停止推流的ACK
            LiveRequestApi.getInstance().sendAckToServer(
                sSiteId, streamName, ACK_STATUS_STOP, new ResultCallback<AckResponse>() {
            });
            // Hands the summary screen the join and message counts from messageView, the start
            // time, the title, the large avatar, the ids and the local video path.
            Intent intent = new Intent(this, LiveEndActivity.class);
            intent.putExtra("joinSize", messageView.getJoinSize());
            intent.putExtra("textSize", messageView.getTextSize());
            intent.putExtra("startTime", startTime);
            intent.putExtra("title", title);
            intent.putExtra("avatar", sUserinfo.avatar.large);
            intent.putExtra("siteId", sSiteId);
            intent.putExtra("streamName", streamName);
            intent.putExtra("roomId", sRoomId);
            intent.putExtra(Constants.EXTRA_KEY_LOCAL_VIDEO_PATH, mLocalVideoPath);
            startActivity(intent);
        } else if (startTime != null) {
            LiveRequestApi.getInstance().sendAckToServer(
                sSiteId, streamName, ACK_STATUS_STOP, new ResultCallback<AckResponse>() {
            });
        }
        // Runs on every path, so the screen closes even when nothing was started.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the countdown callback keeps a late countdown from starting the stream after
        // destroy. The streamer is released, and cancelling the timer stops the ACK heartbeat.
        countDownView.setCallBack(null);
        mStreamer.release();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 创建直播间，需要推流名作为参数
     */
    private void createLiveChatRoom(final String streamName) {
        // Requests the room from the server, stores its roomId, opens the IM client, looks up the
        // conversation by that id and joins it. Only a successful join shows the member list and
        // sets isLiving. IM failures are only logged, while HTTP failures show the retry dialog.
        LiveRequestApi.getInstance().createChatRoom(sSiteId, LiveUtils.getUserId(LiveActivity.this), streamName, new ResultCallback<ChatRoomModel>() {
            @Override
            protected void onSuccess(ChatRoomModel data) {
                sRoomId = data.roomId;
                sAVIMClient.open(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (e == null) {
                            sConversation = avimClient.getConversation(sRoomId);
                            if (sConversation != null) {
                                sConversation.join(new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        if (e == null) {
                                            LogUtils.e("Host join conversation");
                                            showMemberList(streamName);
                                            // Set only after the join succeeds, so a failed join
                                            // leaves the host streaming without the end-of-live
                                            // message or the summary screen.
                                            isLiving = true;
                                        } else {
                                            Log.d("live", "未能加入虚拟房间" + e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                Log.d("live", "未查找到虚拟房间");
                            }
                        } else {
                            Log.d("live", "开启IM连接失败");
                        }
                    }
                });
            }

            @Override
            protected void onRequestFailure(Throwable t) {
                // The superclass handler runs first, then the failure is logged and the retry
                // dialog is shown.
                super.onRequestFailure(t);
                Log.d("live", "虚拟房间创建失败2");
                showCreateVideoErrorDialog();
            }

            @Override
            protected void onResponseFailure(Response<ChatRoomModel> response) {
                super.onResponseFailure(response);
                Log.d("live", "虚拟房间创建失败3");
                showCreateVideoErrorDialog();
            }
        });
    }

    /**
     * Retry calls createLiveChatRoom again with the same streamName. Exit calls finish directly,
     * skipping videoRecordEnd, so no stop ACK or room message is sent.
     */
    private void showCreateVideoErrorDialog() {
        LiveDialogUtil.showDoubleButtonDialog(
                LiveActivity.this, "直播发起失败，是否重试？", "重试", "退出", new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog commonDialog) {
                        createLiveChatRoom(streamName);
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog commonDialog) {
                        finish();
                    }
                });
    }

    /**
     * The share title is formatted from a string resource with the nickname and app name. The link
     * is built from the home URL, ApplicationProxy's site id and the stream name, then passed
     * through StringUtils.transformHttpsToHttp.
     */
    protected void share(Activity activity, String streamName) {
        String title = getResources().getString(R.string.live_share_title);
        title = String.format(title, sUserinfo.nickyName, ApplicationProxy.getInstance().mAppName);
        String content = getResources().getString(R.string.live_share_content);
        String shareUrl = ApplicationProxy.getInstance().mHomeUrl + "/app/live/" + ApplicationProxy.getInstance().mSiteId + "/scene/" + streamName + "/chatroom";
        shareUrl = StringUtils.transformHttpsToHttp(shareUrl);
        try {
            // The share helper is found by name at run time; if the class, method or constructor
            // is missing, or the call throws, the stack trace is printed and no dialog appears.
            Class<?> shareUtil = Class.forName("com.sohu.kuaizhan.wrapper.utils.ShareUtils");
            // The parameter types must match the declared ones exactly, including the Boolean
            // wrapper; the true passed to invoke below is boxed to match.
            Method method = shareUtil.getDeclaredMethod("showShareDialog", Context.class, String.class, String.class, String.class, Boolean.class);
            Object object = shareUtil.newInstance();
            method.invoke(object, activity, title, content, shareUrl, true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
