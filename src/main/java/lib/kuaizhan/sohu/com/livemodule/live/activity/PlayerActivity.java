/*
 * Plays either a live stream or a recorded replay, with a chat room and an introduction tab below
 * the video. onCreate builds the views, then initData asks for the current user's profile
 * asynchronously; only inside that callback is the LiveData extra read, the header filled, the
 * stream URL chosen by status, and the player and message area started. For live rooms the
 * messaging client is opened, the room conversation joined, the join reported to the server and a
 * join message broadcast; incoming text messages are routed by their type attribute to audience
 * updates or to closing the screen when the host leaves. The player prepares asynchronously: live
 * playback starts as soon as it is ready, while a replay waits for a tap and then drives a 100 ms
 * timer for the position label. mLiveData, mUserInfo and mConversation are all filled by
 * callbacks, so sendMessage and the listeners rely on those callbacks having run first.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.StatusBarUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.common.Constants;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.NetStateUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.Settings;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomUserDetailsDialog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity whose view fields are looked up in initView and whose data fields are filled later by
 * network and messaging callbacks.
 */
public class PlayerActivity extends KuaizhanBaseActivity {
    private static String TAG = PlayerActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TextView tvUsername;
    private TextView tvLiveStatus;
    private ImageButton mBtnPlayVideo;
    private TextView mTvEndText;
    private Button mBtnSwitchScreen;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCurrentTime;
    private TextView mTvToolBarTitle;
    private ImageView mIvAvatar;
    private RoomMessagesView messageView;
    private TextView tvAudienceNum;

    /**
     * Created in initAvimClient for the current user id; joinConversation and getMessages each
     * open it again before using it.
     */
    private AVIMClient mAVIMClient;
    /**
     * Set only in joinConversation, which runs only for live rooms; while it is null, sendMessage
     * still adds the message to the local list but sends nothing.
     */
    private AVIMConversation mConversation;

    private KSYTextureView mPlayerView;
    /**
     * Cover over the video, hidden when playback starts and shown again when a replay completes.
     */
    private View coverageView;

    private int mPlayerViewWidth;
    private int mPlayerViewHeight;
    private FrameLayout videoContainer;
    private SharedPreferences settings;


    private long current = 0;
    /**
     * Read from the intent inside the user-info callback, so it stays null until that callback
     * runs; the player and message listeners dereference it.
     */
    private LiveData mLiveData;
    private String mUserId;
    /**
     * Supplies the avatar and nickname attributes of every outgoing message; sendMessage returns
     * without doing anything while it is null.
     */
    private UserOtherInfo mUserInfo;
    /**
     * Toggled only by switchScreenOriention; onKeyDown reads it to decide whether back leaves
     * fullscreen or leaves the screen.
     */
    private boolean isLandscape = false;
    /**
     * The what value of the self-reposting timer message handled by mTimerHandler.
     */
    private static final int MESSAGE_TIME_UPDATE = 17;

    /**
     * dataSource is the URL chosen in initData and reused by the info listener for reloads; the
     * other three are string settings read in initPlayerView.
     */
    private String dataSource, chooseDecode, bufferTime, bufferSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.live_module_color_primary));
        setContentView(R.layout.activity_play_live);
        initView();
        initData();
    }

    /**
     * Looks up every view, wires the back, tab and fullscreen buttons, and sizes the video
     * container for portrait.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        tvUsername = ((TextView) findViewById(R.id.tv_username));
        tvLiveStatus = ((TextView) findViewById(R.id.tv_live_status));
        mBtnPlayVideo = (ImageButton) findViewById(R.id.btn_video_play);
        mTvEndText = (TextView) findViewById(R.id.tv_end_text);
        mBtnSwitchScreen = (Button) findViewById(R.id.bt_full_video);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvToolBarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        messageView = (RoomMessagesView) findViewById(R.id.message_view);
        tvAudienceNum = (TextView) findViewById(R.id.tv_audience_num);

        mPlayerView = (KSYTextureView) findViewById(R.id.player_texture_view);
        mTvCurrentTime = ((TextView) findViewById(R.id.tv_current_time));
        coverageView = findViewById(R.id.view_coverage);
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);


        //返回按钮点击事件监听
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a live room has joined the conversation, so only then is an exit message
                // sent before closing.
                if (mLiveData != null && mLiveData.getStatus() == LiveData.STATUS_LIVING) {
                    sendActionMessage(EMMessage.MESSAGE_TYPE_EXIT, null);
                }
                finish();
            }
        });

        findViewById(R.id.bt_message_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 1 shows the chat list; choice 2 below shows the introduction.
                switchView(1);
            }
        });

        findViewById(R.id.bt_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(2);
            }
        });

        mBtnSwitchScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchScreenOriention();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // Gives a 16:9 box; for a 1080-pixel-wide screen, 1080 * 0.5625 = 607.5, which the int
        // cast truncates to 607.
        int h_screen = (int) (w_screen * 0.5625);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.height = h_screen;
        videoContainer.setLayoutParams(layoutParams);
    }

    private void initData() {
        mUserId = LiveUtils.getUserId(this);
        // Asynchronous, so all remaining setup, including reading the intent extra, happens inside
        // this callback.
        LiveUtils.getUserInfo(mUserId, new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo userInfo) {
                mUserInfo = userInfo;
                // Runs before the LiveData check, so a client object exists even when the extra is
                // missing.
                initAvimClient();

                //获得传递过来的livedata
                mLiveData = getIntent().getParcelableExtra(Constants.EXTRA_KEY_LIVE_DATA);
                // Without the extra the method returns, leaving the player and message area
                // uninitialised.
                if (mLiveData == null) {
                    return;
                }

                String title = mLiveData.getSceneName();
                // Titles longer than 11 characters keep their first 10 plus an ellipsis; an
                // 11-character title is shown unchanged.
                if (title.length() > 11) {
                    title = title.substring(0, 10) + "…";
                }

                mTvContent.setText(mLiveData.getSceneIntroduce());
                mTvToolBarTitle.setText(title);
                tvUsername.setText("主播：" + mLiveData.getUserInfo().nickyName);

                int status = mLiveData.getStatus();
                //判断直播状态：直播中、回放
                dataSource = null; //点播地址
                // Live: no play button or time label, the RTMP pull URL is used, and the chat room
                // is joined.
                if (status == LiveData.STATUS_LIVING) {
                    mBtnPlayVideo.setVisibility(View.GONE);
                    mTvCurrentTime.setVisibility(View.GONE);

                    mTvTitle.setText(title);
                    tvLiveStatus.setText("直播中");

                    dataSource = mLiveData.getRTMPPullUrl();
                    joinConversation(); //加入通信群

                } else if (status == LiveData.STATUS_PLAYBACK) {

                    // The long literal makes the product a long; the created time is multiplied by
                    // 1000 to get milliseconds before formatting as year.month.day.
                    String date = LiveUtils.formatDate("yyyy.MM.dd", mLiveData.getCreatedAt() * 1000L);
                    mTvTitle.setText(date);
                    tvLiveStatus.setText("回放");


                    dataSource = mLiveData.getVideoUrl();
                    // The shown count is one less than the member count, floored at zero: 5 shows
                    // 4, 0 stays 0.
                    int audienceNum = mLiveData.getMemberCount();
                    if (audienceNum > 0) {
                        audienceNum--;
                    }
                    tvAudienceNum.setText(audienceNum + "人观看");
                } else {
                    // Any other status also plays the RTMP pull URL but sets no status text and
                    // joins no conversation.
                    dataSource = mLiveData.getRTMPPullUrl();
                }

                //用户头像
                Glide.with(PlayerActivity.this)
                        .load(mLiveData.getUserInfo().avatar.tiny)
                        .placeholder(R.drawable.live_avatar)
                        .bitmapTransform(new CropCircleTransformation(PlayerActivity.this))
                        .into(mIvAvatar);

                //初始化mPlayerView
                initPlayerView(dataSource);

                //初始化消息区
                initMessageView();


            }
        });

    }



    /**
     * Turning off the query cache makes getMessages read history from the server; the event
     * handler is set globally before the client instance is fetched, so an offline event for this
     * client reaches it.
     */
    private void initAvimClient() {
        AVIMClient.setMessageQueryCacheEnable(false);  //关闭消息缓存
        AVIMClient.setClientEventHandler(avimClientEventHandler); //监听client被踢下线的消息
        // 参数1:当前对象id, 参数2:初始客户端标识 客户端类型
        mAVIMClient = AVIMClient.getInstance(mUserId, "Mobile");
    }

    /**
     * Chain of callbacks: open the client, look up the room's conversation by room id, join it,
     * then report the join and broadcast a join message; an error at any step ends the chain
     * without notice.
     */
    protected void joinConversation() {
        mAVIMClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    mConversation = client.getConversation(mLiveData.getRoomId());
                    if (mConversation != null) {
                        mConversation.join(new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e == null) {
                                    LogUtils.e("Host join conversation");
                                    //直播过程人数统计
                                    onUserJoin(mLiveData.getSiteId(), mLiveData.getRoomId(), mUserId);
                                    //发送消息
                                    sendActionMessage(EMMessage.MESSAGE_TYPE_JOIN, null);


                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 发送行为消息(如加入、离开直播间等)
     *
     * @param messageType
     */
    protected void sendActionMessage(String messageType, final LiveBaseActivity.MessageSendListener messageSendListener) {
        // An action message carries empty text and is told apart from chat only by its type
        // attribute.
        sendMessage("", messageType, messageSendListener);
    }

    /**
     * 用户加入
     *
     * @param siteId
     * @param roomId
     * @param userId
     */
    protected void onUserJoin(String siteId, String roomId, final String userId) {
        // After the server's response the audience count is refreshed; the incoming-message
        // handler also calls this with other users' ids.
        LiveRequestApi.getInstance().userJoin(siteId, roomId, userId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                refreshAudienceNum(mLiveData.getStreamName());
            }

        });
    }

    /**
     * Mirrors onUserJoin for a departure and refreshes the count the same way.
     */
    private void onUserLeave(String siteId, String roomId, String userId) {
        LiveRequestApi.getInstance().userLeave(siteId, roomId, userId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                refreshAudienceNum(mLiveData.getStreamName());
            }
        });
    }

    /**
     * 获取历史消息，并设置消息过滤
     */
    private void getMessages() {
        // Opens the client again, then asks for the room's latest 100 messages and keeps only chat
        // text, so join and exit messages are never shown as history.
        mAVIMClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    final AVIMConversation conversation = client.getConversation(mLiveData.getRoomId());
                    conversation.queryMessages(100, new AVIMMessagesQueryCallback() {
                        @Override
                        public void done(List<AVIMMessage> list, AVIMException e) {
                            if (e == null) {
                                ArrayList<AVIMTextMessage> messages = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    // Each returned message is cast to a text message and its type
                                    // attribute compared with the chat text type.
                                    AVIMTextMessage tempMessage = (AVIMTextMessage) list.get(i);
                                    // 如果消息是普通的文本信息, 则显示
                                    if (tempMessage.getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY).
                                            equals(EMMessage.MESSAGE_TYPE_TXT)) {
                                        messages.add(tempMessage);
                                    }
                                }
                                // Replaces the whole list rather than appending, then scrolls to
                                // the newest entry.
                                messageView.setMessageList(messages);
                                messageView.refreshSelectLast();

                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //设备旋转时调用
    }

    /**
     * 播放器初始化
     *
     * @param dataSource
     */
    private void initPlayerView(String dataSource) {
        // Attaches all player listeners, sets timeouts and buffering from saved settings, sets the
        // source and starts asynchronous preparation; mPrepareListener continues once preparation
        // finishes.
        mPlayerView.setKeepScreenOn(true);
        mPlayerView.setOnCompletionListener(mCompletionListener);//监听播放完毕事件的回调函数
        mPlayerView.setOnPreparedListener(mPrepareListener);
        mPlayerView.setOnInfoListener(mInfoListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        mPlayerView.setOnMessageListener(mOnMessageListener);

        mPlayerView.setScreenOnWhilePlaying(true);//屏幕常亮
        // Read and receive timeouts, both 30 seconds.
        mPlayerView.setTimeout(30, 30);//读取超时时间设置，读取超时或接收超时（单位 秒）
        //获取配置参数
        settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // Defaults are used when a key is absent; hardware decoding is chosen only when the stored
        // decode value equals Settings.USEHARD, so the default leaves the decode mode unset.
        chooseDecode = settings.getString("choose_decode", "undefind");
        bufferTime = settings.getString("buffertime", "2");
        bufferSize = settings.getString("buffersize", "15");

        if (!TextUtils.isEmpty(bufferTime)) { // 设置缓冲
            // A non-numeric stored value makes parseInt throw NumberFormatException here.
            mPlayerView.setBufferTimeMax(Integer.parseInt(bufferTime));
            LogUtils.e(TAG, "palyer buffertime :" + bufferTime);
        }
        if (!TextUtils.isEmpty(bufferSize)) { // 设置缓冲
            mPlayerView.setBufferSize(Integer.parseInt(bufferSize));
            LogUtils.e(TAG, "palyer buffersize :" + bufferSize);
        }
        if (chooseDecode.equals(Settings.USEHARD)) {
            mPlayerView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            LogUtils.e(TAG, "硬解码!");
        }
        mPlayerView.setVideoScalingMode(2);
        // Autoplay is off, so playback begins only through the explicit start calls in
        // mPrepareListener.
        mPlayerView.shouldAutoPlay(false);//设置prepareAsync完成后是否自动播放
        mPlayerView.setOption(4, "overlay-format", 842225234L);
        try {
            // An IOException is only printed; prepareAsync is still called afterwards.
            mPlayerView.setDataSource(dataSource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayerView.prepareAsync();//异步准备


    }


    /**
     * Registers 10 raw frame buffers of width * height * 4 bytes each; at 1280x720 that is
     * 3,686,400 bytes per buffer, about 36.9 MB in all. A replay then waits for the play button,
     * while anything else starts at once.
     */
    private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // 先分配存储空间，然后addVideoRawBuffer()
            ByteBuffer[] buffers = new ByteBuffer[10];
            for (int i = 0; i < buffers.length; i++) {
                buffers[i] = ByteBuffer.allocate(mPlayerView.getVideoWidth() * mPlayerView.getVideoHeight() * 4);
                mPlayerView.addVideoRawBuffer(buffers[i].array());
            }


            //回放：手动开始
            if (mLiveData.getStatus() == LiveData.STATUS_PLAYBACK) {
                // The play button gets its listener only here, after preparation; the same
                // listener restarts the replay after completion shows the button again.
                mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerView.start();
                        coverageView.setVisibility(View.GONE);
                        mBtnPlayVideo.setVisibility(View.GONE);
                        // Resets the label to zero and starts the timer loop that mTimerHandler
                        // keeps reposting.
                        mTvCurrentTime.setText(LiveUtils.millisToString(0L));
                        mTimerHandler.sendEmptyMessage(MESSAGE_TIME_UPDATE);
                    }
                });
            } else {
                //自动播放
                coverageView.setVisibility(View.GONE);
                mPlayerView.start();
            }

        }
    };


    /**
     * 播放时间刷新
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TIME_UPDATE) {
                long cur_time = mPlayerView.getCurrentPosition();
                //当前播放时间不超过总时长时刷新显示
                if (mPlayerView.getCurrentPosition() <= mPlayerView.getDuration()) {
                    mTvCurrentTime.setText(LiveUtils.millisToString(cur_time));
                    mTimerHandler.sendEmptyMessageDelayed(MESSAGE_TIME_UPDATE, 1000 / 10);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 视频播放结束的回调函数
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Clearing the timer first stops it from overwriting the reset label.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTvCurrentTime.setText("00:00");
            //显示背景, 切换播放按钮
            coverageView.setVisibility(View.VISIBLE);
            // Showing the cover and play button lets the user start the replay again through the
            // listener set in mPrepareListener.
            mBtnPlayVideo.setVisibility(View.VISIBLE);

        }
    };
    /**
     * 视频播放错误的回调函数
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // what and extra are both ints, so they are added before the string is joined; what 1
            // and extra -1004 log "-1003live play end". Returning false leaves the error unhandled
            // by this listener.
            LogUtils.e(TAG, what + extra + "live play end");
            return false;
        }
    };


    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The cases only log, except 40020, which reloads the saved dataSource, and 50001,
            // which returns early and skips the trailing log.
            switch (what) {
                case 701:
                    LogUtils.d(TAG, "Buffering Start.");
                    break;
                case 702:
                    LogUtils.d(TAG, "Buffering End.");
                    break;
                case 40020:
                    // Reloads the same URL chosen in initData, passing true as the second
                    // argument.
                    mPlayerView.reload(dataSource, true);
                    break;
                case 50001:
                    LogUtils.d(TAG, "Succeed to mPlayerReload video.");
                    return false;
                case 3:
                    LogUtils.d(TAG, "Video Rendering Start");
                    break;
                case 10002:
                    LogUtils.d(TAG, "Audio Rendering Start");
                    break;
                default:
                    break;
            }
            // As in the error listener, the two ints are summed before concatenation.
            Log.d(TAG, what + extra + "live play end");
            return false;
        }
    };

    private IMediaPlayer.OnMessageListener mOnMessageListener = new IMediaPlayer.OnMessageListener() {
        @Override
        public void onMessage(IMediaPlayer iMediaPlayer, String name, String info, double number) {
            // Logs every player message and takes no other action.
            LogUtils.e(TAG, "name:" + name + ",info:" + info + ",number:" + number);
        }
    };


    /**
     * 网络状态监测接口监听
     */
    private NetStateUtil.NetChangeListener netChangeListener = new NetStateUtil.NetChangeListener() {
        @Override
        public void onNetStateChange(int netStateCode) {
            // Every state code returns at once, so registering this listener changes no behaviour.
            switch (netStateCode) {
                default:
                    return;
            }

        }
    };

    /**
     * 实时消息监听
     */
    private AVIMTypedMessageHandler<AVIMTextMessage> avimTypedMessageHandler = new AVIMTypedMessageHandler<AVIMTextMessage>() {
        @Override
        public void onMessage(AVIMTextMessage avimMessage, AVIMConversation conversation, AVIMClient client) {
            try {
                Log.d(TAG, "avimMessage");
                messageView.addMessage(avimMessage);
                messageView.refreshSelectLast();
                switch (((String) avimMessage.getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY))) {
                    case EMMessage.MESSAGE_TYPE_JOIN:
                        if (!(avimMessage.getFrom()).isEmpty()) {
                            // Reports the sender's id, not the current user's, then refreshes the
                            // audience count.
                            onUserJoin(mLiveData.getSiteId(), mLiveData.getRoomId(), avimMessage.getFrom());
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_EXIT:
                        if (!(avimMessage.getFrom()).isEmpty()) {
                            onUserLeave(mLiveData.getSiteId(), mLiveData.getRoomId(), avimMessage.getFrom());
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                        // The host leaving ends the room, so the viewer is told and the screen
                        // closes.
                        ToastUtils.showToast(PlayerActivity.this, R.string.live_over);
                        finish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    };

    private AVIMClientEventHandler avimClientEventHandler = new AVIMClientEventHandler() {
        @Override
        public void onConnectionPaused(AVIMClient avimClient) {

        }

        @Override
        public void onConnectionResume(AVIMClient avimClient) {

        }

        @Override
        public void onClientOffline(AVIMClient avimClient, int code) {
            // Raised when the client is forced offline; a toast is shown and the screen closes.
            ToastUtils.showToast(PlayerActivity.this, R.string.live_user_login_other);
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            // Paired with runInBackground in onPause; the handler registered here is unregistered
            // in onPause, so live messages are handled only while the screen is in the foreground.
            mPlayerView.runInForeground();
        }
        //注册
        AVIMMessageManager.registerMessageHandler(AVIMTextMessage.class, avimTypedMessageHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            // The net-state listener registered below is unregistered only in onDestroy.
            mPlayerView.runInBackground(true);
        }

        //开启网络监测
        NetStateUtil.registerNetState(this, netChangeListener);
        //注销
        AVIMMessageManager.unregisterMessageHandler(AVIMTextMessage.class, avimTypedMessageHandler);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除handler
        mTimerHandler.removeCallbacksAndMessages(null);
        // Pause, stop and then release, after which the field is cleared; onResume and onPause
        // null-check it.
        if (mPlayerView != null) {
            mPlayerView.pause();
            mPlayerView.stop();
            mPlayerView.release();
        }
        mPlayerView = null;
        //关闭网络监测
        NetStateUtil.unregisterNetState(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape only returns to portrait; otherwise it does what the back button does,
        // and either way the key is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isLandscape) {
                switchScreenOriention();
            } else {
                if (mLiveData != null && mLiveData.getStatus() == LiveData.STATUS_LIVING) {
                    sendActionMessage(EMMessage.MESSAGE_TYPE_EXIT, null);
                }
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Choice 1 shows the chat, choice 2 the introduction, highlighting the chosen tab in blue and
     * greying the other; any other value does nothing.
     */
    private void switchView(int choice) {
        if (choice == 1) {
            messageView.setVisibility(View.VISIBLE);
            findViewById(R.id.content_view).setVisibility(View.GONE);
            findViewById(R.id.content_item).setVisibility(View.INVISIBLE);
            findViewById(R.id.message_item).setVisibility(View.VISIBLE);

            ((Button) findViewById(R.id.bt_message_view)).setTextColor(0xff68aeff);
            ((Button) findViewById(R.id.bt_content_view)).setTextColor(0xffc6c6c6);

        } else if (choice == 2) {
            messageView.setVisibility(View.GONE);
            findViewById(R.id.content_view).setVisibility(View.VISIBLE);
            findViewById(R.id.content_item).setVisibility(View.VISIBLE);
            findViewById(R.id.message_item).setVisibility(View.INVISIBLE);

            ((Button) findViewById(R.id.bt_message_view)).setTextColor(0xffc6c6c6);
            ((Button) findViewById(R.id.bt_content_view)).setTextColor(0xff68aeff);
        }

    }

    /**
     * 初始化消息模块
     */
    private void initMessageView() {
        // Needs mLiveData, which initData has checked for null; live rooms get an input box, other
        // rooms get input disabled, and then history is loaded.
        messageView.setUserId(mUserId);
        messageView.init();
        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(String content) {
                // Chat text goes through the same sendMessage path as action messages, with the
                // text type.
                sendMessage(content, EMMessage.MESSAGE_TYPE_TXT, null);
            }

            @Override
            public void onItemClickListener(AVIMTextMessage avimTextMessage) {
                // Tapping your own message does nothing; for anyone else the profile is fetched
                // and shown in a dialog when it arrives.
                if (!avimTextMessage.getFrom().equals(LiveUtils.getUserId(PlayerActivity.this))) {
                    LiveRequestApi.getInstance().getUserExtraInfo(avimTextMessage.getFrom(), new ResultCallback<UserOtherInfo>() {
                        @Override
                        protected void onSuccess(UserOtherInfo data) {
                            if (data != null) {
                                showUserDetailsDialog(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onHiderBottomBar() {

            }
        });


        if (mLiveData.getStatus() == LiveData.STATUS_LIVING) {
            messageView.setShowInputView(true);
        } else {
            messageView.setCanInput(false);
        }
        getMessages();

    }

    /**
     * Flips isLandscape and switches window flags, orientation, toolbar, lower layout, container
     * height and button icon together, so the two branches must stay mirror images.
     */
    private void switchScreenOriention() {
        isLandscape = !isLandscape;

        if (isLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolbar.setVisibility(View.GONE);
            findViewById(R.id.other_layout).setVisibility(View.GONE);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            // In landscape the container height is set to the width in pixels read at the moment
            // of the call.
            layoutParams.height = w_screen;
            videoContainer.setLayoutParams(layoutParams);

            mBtnSwitchScreen.setBackgroundResource(R.drawable.live_full_video_exit);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.other_layout).setVisibility(View.VISIBLE);

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int w_screen = outMetrics.widthPixels;
            // Back in portrait the height is again 9/16 of the width, this time read from the
            // window manager's display.
            int h_screen = (int) (w_screen * 0.5625);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            layoutParams.height = h_screen;
            videoContainer.setLayoutParams(layoutParams);

            mBtnSwitchScreen.setBackgroundResource(R.drawable.live_full_video);
        }
    }

    public void showUserDetailsDialog(UserOtherInfo userInfo) {
        final RoomUserDetailsDialog dialog = RoomUserDetailsDialog.newInstance(userInfo);
        dialog.setUserDetailsDialogListener(new RoomUserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMentionClick(String username) {
                // A mention click only closes the dialog.
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "RoomUserDetailsDialog");
    }

    /**
     * Builds a text message whose attributes carry the type, sender avatar and nickname, shows it
     * locally, then sends it if a conversation exists; the listener is called once the send
     * finishes, whether or not it failed.
     */
    protected void sendMessage(String content, String messageType, final LiveBaseActivity.MessageSendListener messageSendListener) {
        if (mUserInfo == null) {
            return;
        }

        final AVIMTextMessage msg = new AVIMTextMessage();  //创建新的消息为text
        msg.setText(content);

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put(EMMessage.LIVE_MESSAGE_TYPE_KEY, messageType);
        attrs.put(EMMessage.LIVE_MESSAGE_AVATAR_KEY, mUserInfo.avatar.tiny);
        attrs.put(EMMessage.LIVE_MESSAGE_SENDER_NICKNAME_KEY, mUserInfo.nickyName);
        msg.setAttrs(attrs);


        // 在界面上显示自己发送的内容
        messageView.addMessage(msg);
        messageView.refreshSelectLast();

        if (mConversation != null) {  //发送聊天到信箱
            mConversation.sendMessage(msg, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (messageSendListener != null) {
                        messageSendListener.onMessageSend();
                    }
                    if (e == null) {
                        LogUtils.e("message succ");
                    } else {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Fetches the room's member list by stream name and site; with 3 members it shows 2, and a
     * null or empty list shows 0.
     */
    protected void refreshAudienceNum(String streamName) {
        LiveRequestApi.getInstance().getChatRoomMember(streamName, mLiveData.getSiteId(), new ResultCallback<LiveRoomInfo>() {
            @Override
            protected void onSuccess(LiveRoomInfo data) {
                if (data != null && data.getMembers() != null && data.getMembers().size() > 0) {
                    List<String> members = data.getMembers();
                    setAudienceTextViewNum(members.size() - 1);
                } else {
                    setAudienceTextViewNum(0);
                }
            }
        });
    }

    private void setAudienceTextViewNum(int num) {
        // The highlight covers just the digits: "观看人数 12" has 7 characters, so the span runs from
        // 7 - 2 = 5 to 7.
        String text = "观看人数 " + String.valueOf(num);
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(0xfffbe373),
                text.length() - String.valueOf(num).length(),
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAudienceNum.setText(span);
    }
}
