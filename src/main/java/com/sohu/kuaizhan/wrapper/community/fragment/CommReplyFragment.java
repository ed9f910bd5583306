/*
 * Builds the reply composer panel. The user can attach photos, record one voice clip, attach one
 * video (a recognised web URL or a local file), pick tags and insert emoji into a text field that
 * the host supplies. A row of bottom buttons switches between panels that are inflated from
 * ViewStubs the first time they are opened; changeButtonSelected hides the panel that was open
 * before. Each panel updates its mHas* flag and calls checkDataUpdated, which sets mCanSend and
 * restyles the send button; the send click then passes the collected state to OnSendListener.
 * Network callbacks post their UI work to mHandler on the main looper. The host should call
 * bindEditText, setOnSendListener and onActivityPause.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pngfi.mediapicker.MediaPicker;
import com.pngfi.mediapicker.entity.Media;
import com.sohu.kuaizhan.wrapper.Font;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.AudioPlayer;
import com.sohu.kuaizhan.wrapper.community.activity.PlayWebVideoActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.FlowTagAdapter;
import com.sohu.kuaizhan.wrapper.community.adapter.SelectedImageAdapter;
import com.sohu.kuaizhan.wrapper.community.widget.CommAudioIndicator;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.utils.AudioRecorder;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.communitymode.VideoInfo;
import lib.kuaizhan.sohu.com.baselib.communitymode.VideoPhoto;
import lib.kuaizhan.sohu.com.baselib.communitymode.VideoResult;
import lib.kuaizhan.sohu.com.baselib.communitymode.YoukuVideoInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 快站小组通用的回复fragment
 */

public class CommReplyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SelectedImageAdapter.OnPhotoDeletedListener {
    //小组id，forum_id
    private String mForumId;

    //腾讯视频的默认封面
    private static final String TENCENT_VIDEO_COVER_URL = "http://kzcdn.itc.cn/res/video/images/tencentD.png";

    /**
     * Recording limit in milliseconds: 60 * 1000 = 60000. onTimeUpgrade shows RECORD_MAX_DURATION
     * minus the elapsed time as a countdown, and stops the recorder once the elapsed time reaches
     * this value.
     */
    private static final long RECORD_MAX_DURATION = 60 * 1000;

    //当前点击的底部按钮位置
    private int mCurrentPosition = -1;

    //相关位置常量
    private static final int POSITION_PIC = 0;
    /**
     * These values index mSelectableViewArray, which onViewCreated fills in the same order (image,
     * audio, video, tag, emoji). changeButtonSelected highlights the icon at that index, so the
     * constants and the array order must stay matched.
     */
    private static final int POSITION_AUDIO = 1;
    private static final int POSITION_VIDEO = 2;
    private static final int POSITION_TAG = 3;
    private static final int POSITION_EMOJI = 4;
    //最大能上传的标签数量
    private static final int MAX_TAG_NUM = 3;

    //标签状态常量：加载标签、加载标签失败、加载标签成功
    private static final int STATUS_TAG_LOADING = 1;
    /**
     * updateTagUi stores one of these values in mTagStatus and shows either the status row or the
     * scrolling tag list to match it.
     */
    private static final int STATUS_TAG_LOAD_FAILED = 2;
    private static final int STATUS_TAG_LOAD_SUCCESS = 3;

    //视频类型常量：默认、上传url视频、预览视频
    private static final int STATUS_VIDEO_INIT = 1;
    /**
     * States for updateVideoUi. INIT shows the source chooser and wipes all video data, UPLOAD
     * swaps the chooser for the URL input, and PREVIEW shows the cover frame and marks a video as
     * attached.
     */
    private static final int STATUS_VIDEO_UPLOAD = 2;
    private static final int STATUS_VIDEO_PREVIEW = 3;

    //当前标签状态
    private int mTagStatus = -1;

    //展示图片的列表
    private GridView mPicGridView;

    /**
     * A ViewStub can be inflated only once. initPicLayout therefore inflates it only while
     * mPicGridView is still null, and later calls just make the grid visible again.
     */
    private ViewStub mPicStub;

    /**
     * Built over mSelectedPhotoList in initPicLayout. The picker callbacks rebuild that list and
     * call notifyDataSetChanged on this adapter; onPhotoDeleted is its callback when a photo is
     * removed.
     */
    private SelectedImageAdapter mImageAdapter;

    //当前要展示的标签列表
    private List<Tag> mTagList;

    //录音时间展示的textview
    private TextView mAudioTimeTextView;

    /**
     * 音频相关的属性
     */
    //音频布局的viewstub
    private ViewStub mAudioStub;
    //音频界面布局
    private View mAudioLayout;
    //录制音频type图片
    private ImageView mRecordAudioImageView;
    //提示信息
    private TextView mRecordHintTextView;
    //录音指示器
    private CommAudioIndicator mRecordAudioIndicator;
    //录音时间
    private TextView mRecordAudioTimeTextView;
    //播放音频指示器
    private GifImageView mAudioPlayIndicator;
    //播放音频的控件布局
    private View mPlayAudioLayout;
    //录制音频的控件布局
    private View mRecordAudioLayout;
    //播放音频的底部关闭按钮
    private ImageView mAudioClearView;
    //用于结束播放音频的图片
    private Drawable mStaticAudioDrawable;
    //播放时的动态图像
    private GifDrawable mGifAudioDrawable;

    //标签flowlayout
    private CommFlowLayout mTagFlowLayout;

    //音频的播放器
    private AudioPlayer mAudioPlayer;
    //音频的录制控件
    private AudioRecorder mAudioRecorder;

    //标签select的view
    private View mTagSelectLayout;

    //标签的状态view
    private View mTagStateLayout;

    //标签状态的imageview
    private ImageView mTagStateImageView;
    //标签状态的textview
    private TextView mTagStateTextView;

    //包含flowlayout的scrollView
    private View mTagScrollView;

    //请求视频信息时的loading框
    private Dialog mLoadingDialog;

    //tag的适配器
    private FlowTagAdapter mTagAdapter;

    //标签所在的布局文件
    private View mTagLayout;

    //标签的viewstub
    private ViewStub mTagStub;

    //视频录制相关view
    private ViewStub mVideoStub;

    /**
     * Root of the inflated video panel, null until the first video button click. updateVideoUi
     * uses child views found here, so it may only run after initVideoLayout has inflated them.
     */
    private View mVideoLayout;

    //视频选择类型布局
    private View mVideoSelectTypeLayout;
    //视频选择，选择网络视频布局
    private View mNetVideoLayout;
    /**
     * Clicking it opens MediaPicker for a single video; the chosen file becomes mRealUploadUrl
     * with mVideoType 200.
     */
    private View mLocalVideoLayout;

    //底部可以上传的button的布局
    private View mUploadVideoLayout;
    //设置提示语的title
    private TextView mUploadTitleTextView;
    //输入url的文本
    private EditText mUploadVideoEditText;
    //视频上传页面的取消按钮
    private View mCancelButton;
    //视频上传页面的完成按钮
    private View mConfirmButton;
    //视频预览的播放图标
    private CommTextView mPlayVideoView;
    //视频框
    private ImageView mVideoFrameImageView;
    //删除视频按钮
    private View mDeleteVideoButton;
    //播放视频的layout
    private View mPlayVideoLayout;
    //当前上传的url
    private String mCurrentUploadUrl;
    //实际发送的url
    private String mRealUploadUrl;
    //当前上传的url是否校验通过
    private boolean mCurrentUploadUrlValidated;
    //当前上传到服务器的视频类型
    private int mVideoType;

    //当前的录音状态
    private int mAudioStatus = STATUS_AUDIO_INIT;
    //音频的初始化状态
    private static final int STATUS_AUDIO_INIT = 1;
    //开始录制状态
    private static final int STATUS_AUDIO_RECORD = 2;
    //可播放状态
    private static final int STATUS_AUDIO_PLAY = 3;

    //当前的录制状态
    private int mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
    //状态，未开始：没有录音
    private static final int STATUS_RECORD_UNSTARTED = 1;
    //准备开始：准备录音的中间时期
    private static final int STATUS_RECORD_STARTING = 2;
    //开始状态：录音已经开始
    private static final int STATUS_RECORD_STARTED = 3;

    //录制的音频文件路径
    private String mAudioFilePath;
    //录制音频的时间，一般为0-60"
    private String mRecordTime;
    //底部的五个按钮view
    private CommTextView[] mSelectableViewArray;
    //选择图片的图标
    private View mImageIndicator;
    //选择音频的图标
    private View mAudioIndicator;
    //选择视频的图标
    private View mVideoIndicator;
    //选择标签的图标
    private View mTagIndicator;
    //选择emoji的图标
    private View mEmojiIndicator;
    //显示表情的布局
    private CommEmojiPanel mEmojiLayout;
    //表情的viewstub
    private ViewStub mEmojiStub;
    //绑定的EditText
    private EditText mBindedEditText;
    //选择的图片
    private List<Photo> mSelectedPhotoList = new ArrayList<>();
    //选择的标签
    private List<Tag> mSelectedTagList = new LinkedList<>();
    //最大录音时间，默认60秒
    private String mLastTime = "60“";
    //是否需要发送标签
    private boolean mNeedTagToSend;

    //发送按钮
    private View mSendButton;

    //录音开始前用户已经抬起手指，等录音开始后再停止录音
    private boolean mPendingStop = false;
    //是否禁止触摸事件
    private boolean mDisableTouch = false;
    //是否发生了down事件
    private boolean mHasActionDown = false;

    //标志录音是否已经停止
    private boolean mStopped = false;

    //当前输入的视频url类型
    private int mCurrentType = -1;
    //当前选择的视频信息的JSON
    private String mVideoInfo;

    //当前选择的本地视频，预览使用
    private VideoPhoto mVideoPhoto;
    /**
     * Parses the video info responses and serialises a VideoInfo into mVideoInfo, the JSON string
     * handed to the send listener.
     */
    private Gson mGson = new Gson();

    /**
     * Bound to the main looper. The OkHttp callbacks run on a background thread and post every UI
     * change through this handler, and the recorder callbacks use it to re-enable touch after a
     * 500 ms delay.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //当前是否具有内容
    private boolean mHasContent = false;
    //当前是否具有图片
    private boolean mHasPhoto = false;
    //当前是否含有音频
    private boolean mHasAudio = false;
    //当前是否含有视频
    private boolean mHasVideo = false;
    //当前是否含有tag
    private boolean mHasTag = false;
    //当前是否可以发送
    private boolean mCanSend = false;
    //当前正在编辑的内容
    private String mContent;

    /**
     * The fragment must be created with an arguments bundle. A missing or empty forum_id makes
     * requestTagInfo skip loading, so no tags are offered and none are required.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForumId = getArguments().getString("forum_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the bottom bar and the ViewStubs come from this layout. Every attachment panel is
     * inflated later, on demand.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reply, null);
    }

    /**
     * Wires the five bottom buttons and the send button to onClick and gives each icon its font
     * glyph. It creates the loading dialog used by the video lookups and starts the tag request.
     * No attachment panel is inflated here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSendButton = view.findViewById(R.id.btn_send);
        CommTextView imageIconView = (CommTextView) view.findViewById(R.id.tv_image);
        mImageIndicator = view.findViewById(R.id.image_indicator);
        CommTextView audioIconView = (CommTextView) view.findViewById(R.id.tv_record_audio);
        mAudioIndicator = view.findViewById(R.id.audio_indicator);
        CommTextView videoIconView = (CommTextView) view.findViewById(R.id.tv_record_video);
        mVideoIndicator = view.findViewById(R.id.video_indicator);
        CommTextView tagIconView = (CommTextView) view.findViewById(R.id.tv_add_tag);
        mTagIndicator = view.findViewById(R.id.tag_indicator);
        CommTextView emojiIconView = (CommTextView) view.findViewById(R.id.tv_emoji);
        mEmojiIndicator = view.findViewById(R.id.emoji_indicator);
        mPicStub = (ViewStub) view.findViewById(R.id.layout_pic);
        mAudioStub = (ViewStub) view.findViewById(R.id.layout_audio);
        mVideoStub = (ViewStub) view.findViewById(R.id.layout_video);
        mTagStub = (ViewStub) view.findViewById(R.id.layout_tag);
        mEmojiStub = (ViewStub) view.findViewById(R.id.layout_emoji);

        View imageLayout = view.findViewById(R.id.layout_image);
        View recordLayout = view.findViewById(R.id.layout_record_audio);
        View recordVideoLayout = view.findViewById(R.id.layout_record_video);
        mTagSelectLayout = view.findViewById(R.id.layout_selected_tag);
        View addEmojiLayout = view.findViewById(R.id.layout_add_emoji);

        imageIconView.setText(Font.COMM_PHOTO);
        audioIconView.setText(Font.COMM_RECORD_AUDIO);
        videoIconView.setText(Font.COMM_RECORD_VIDEO);
        tagIconView.setText(Font.COMM_TAG);
        emojiIconView.setText(Font.COMM_EMOJI);

        mSendButton.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordVideoLayout.setOnClickListener(this);
        mTagSelectLayout.setOnClickListener(this);
        addEmojiLayout.setOnClickListener(this);

        // The order here defines the index used by the POSITION_* constants and by
        // changeButtonSelected.
        mSelectableViewArray = new CommTextView[]{imageIconView, audioIconView, videoIconView, tagIconView, emojiIconView};

        // Shown by doClubVideoRequest and doYoukuVideoInfoRequest and dismissed in every OkHttp
        // callback branch.
        mLoadingDialog = DialogUtils.createUploadDialog(getActivity(), getString(R.string.processing));

        // The tag button is made visible only from the success callback of this request, and only
        // when at least one usable tag comes back.
        requestTagInfo();
    }

    /**
     * Handles every click: the bottom bar, plus the views inside the audio and video panels, which
     * register this fragment as their listener when they are inflated. Panel buttons first call
     * changeButtonSelected to hide the old panel, then the init method, which inflates or re-shows
     * the new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sending needs a listener, mCanSend, and a passing checkTagSelected. The tag check is
            // evaluated last, so its side effects (opening the tag panel and showing a toast)
            // happen only when the reply would otherwise be sent.
            case R.id.btn_send:
                //点击了发送按钮
                if (mListener != null && mCanSend && checkTagSelected()) {
                    List<Photo> photoList = new ArrayList<>(mSelectedPhotoList);
                    if (photoList.size() > 0) {
                        // Drops the trailing "add" placeholder Photo that initPicLayout and the
                        // picker callbacks always keep at the end, so the listener gets only real
                        // photos. A copy is trimmed, so the grid keeps its add tile.
                        photoList.remove(photoList.size() - 1);
                    }
                    // State is not cleared after sending. mSelectedTagList is passed as the live
                    // list, mContent is null if the bound field never changed, and mAudioFilePath
                    // is null when no clip is kept. mRealUploadUrl is a file path for local video
                    // and a play URL for web video; mVideoInfo is filled only by the web video
                    // paths.
                    mListener.onSendClick(mSelectedTagList, mContent, photoList, mRealUploadUrl, mAudioFilePath, mVideoType, mVideoInfo);
                } else {
                    return;
                }
                break;
            // If the image panel is already current, changeButtonSelected returns at once and
            // initPicLayout just makes the grid visible again.
            case R.id.layout_image:
                changeButtonSelected(POSITION_PIC);
                initPicLayout();
                break;
            case R.id.layout_record_audio://点击了录制音频
                changeButtonSelected(POSITION_AUDIO);
                initAudioLayout();
                break;
            case R.id.layout_record_video://点击了录制视频
                changeButtonSelected(POSITION_VIDEO);
                initVideoLayout();
                break;
            case R.id.layout_selected_tag://点击了添加标签
                changeButtonSelected(POSITION_TAG);
                initTagLayout();
                break;
            case R.id.layout_add_emoji:
                changeButtonSelected(POSITION_EMOJI);
                initEmojiLayout();
                break;
            // Any running playback is stopped first and the static icon restored. Nulling the path
            // and time and returning to INIT then clears mHasAudio, so the clip is no longer sent.
            case R.id.iv_close:
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                    mAudioPlayer.stopPlay();
                }
                //点击了音频界面清楚按钮
                mAudioFilePath = null;
                mRecordTime = "";
                updateAudioUi(STATUS_AUDIO_INIT);
                break;
            // Playback toggles only once a clip is kept (status PLAY with a path). The player is
            // created on the first play and reused for each later toggle.
            case R.id.layout_play_audio://开始播放音频
                if (mAudioStatus == STATUS_AUDIO_PLAY && mAudioFilePath != null) {
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new AudioPlayer();
                    }

                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                        mAudioPlayer.stopPlay();
                    } else {
                        if (mGifAudioDrawable != null) {
                            mAudioPlayIndicator.setImageDrawable(mGifAudioDrawable);
                        }
                        // On a play error the clip is dropped completely: the path is nulled and
                        // the panel returns to the record state. Finishing normally only restores
                        // the static icon.
                        mAudioPlayer.playAudio(mAudioFilePath, new AudioPlayer.PlayListener() {
                            @Override
                            public void onPlayFinished() {
                                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                            }

                            @Override
                            public void onPlayError() {
                                ToastUtils.showMessage(getString(R.string.play_error));
                                mAudioFilePath = null;
                                mRecordTime = "";
                                updateAudioUi(STATUS_AUDIO_INIT);
                            }
                        });
                    }
                }
                break;
            // This only swaps in the URL input. mHasVideo and the send state stay as they were.
            case R.id.layout_net_video:
                //点击了选择网络视频
                updateVideoUi(STATUS_VIDEO_UPLOAD);
                break;
            // The picker is limited to one video, and the callback reads results.get(0), so it
            // expects at least one result. The preview UI is switched first; then the path is
            // stored as mRealUploadUrl and its first frame is loaded into the cover view.
            case R.id.layout_local_video:
                //选择本地视频，如果选择了就直接跳转到预览
                MediaPicker.pikcer(getActivity()).video().selectLimit(1).show(new MediaPicker.Builder.CallBack() {
                    @Override
                    public void onPickerFinished(ArrayList<Media> results) {
                        Media media = results.get(0);
                        // The duration is turned into text by concatenation; for example, a
                        // duration of 15000 gives "15000".
                        mVideoPhoto = new VideoPhoto(media.getPath(), media.getDuration() + "");
                        mVideoType = 200;
                        //切换UI，预览
                        updateVideoUi(STATUS_VIDEO_PREVIEW);
                        mRealUploadUrl = mVideoPhoto.videoPath;
                        //刷新，展示第一帧
                        MediaPicker.imageLoader().loadImage(getActivity(), mVideoFrameImageView, mVideoPhoto.videoPath, 0, 0);
                    }
                });
                break;
            case R.id.btn_back:
                //点击了上传url取消了之后回到默认
                updateVideoUi(STATUS_VIDEO_INIT);
                break;
            // The confirm button acts only after afterTextChanged has validated the text.
            // mCurrentType picks the route: 1 and 2 use doClubVideoRequest, 3 uses
            // doYoukuVideoInfoRequest, and 4 is resolved locally with no request. Any other
            // validated value does nothing.
            case R.id.btn_confirm:
                //点击了上传视频url的完成按钮跳转到预览界面
                if (mCurrentUploadUrlValidated) {
                    //开始请求后台视频分享信息，开始上传
                    if (mCurrentType == 1 || mCurrentType == 2) {
                        doClubVideoRequest();
                    } else if (mCurrentType == 3) {
                        doYoukuVideoInfoRequest();
                    } else if (mCurrentType == 4) {
                        handleTencentVideoUrl();
                    }
                } else {
                    //显示错误
                    ToastUtils.showMessage(getString(R.string.wrong_video_url));
                }
                break;
            case R.id.iv_video_content:
                //点击了预览视频
                //如果是网络视频需要跳转到web界面观看，本地视频直接预览
                if (mVideoType == 100) {
                    // mVideoType 100 is set only by the web video paths, so this branch opens the
                    // play URL in PlayWebVideoActivity; local videos use the picker preview
                    // instead.
                    Intent intent = new Intent(getActivity(), PlayWebVideoActivity.class);
                    if (!mRealUploadUrl.startsWith("http")) {
                        mRealUploadUrl = "http://" + mRealUploadUrl;
                    }
                    intent.putExtra("video_url", mRealUploadUrl);
                    startActivity(intent);
                } else {
                    // Previews the local file. If the user unselects it, the result list is empty
                    // and the video is cleared through INIT; a kept or swapped video is stored
                    // again exactly as on the first pick.
                    ArrayList<Media> list = new ArrayList<Media>();
                    list.add(new Media(mVideoPhoto.videoPath));
                    MediaPicker.preview(getActivity()).video().currentPosition(0).selected(list).selectLimit(1).show(new MediaPicker.Builder.CallBack() {
                        @Override
                        public void onPickerFinished(ArrayList<Media> results) {
                            if (results == null || results.size() == 0) {
                                //未选择视频
                                updateVideoUi(STATUS_VIDEO_INIT);
                            } else {
                                Media media = results.get(0);
                                mVideoPhoto = new VideoPhoto(media.getPath(), media.getDuration() + "");
                                mVideoType = 200;
                                //切换UI，预览
                                updateVideoUi(STATUS_VIDEO_PREVIEW);
                                mRealUploadUrl = mVideoPhoto.videoPath;
                                //刷新，展示第一帧
                                MediaPicker.imageLoader().loadImage(getActivity(), mVideoFrameImageView, mVideoPhoto.videoPath, 0, 0);
                            }
                        }
                    });
                }
                break;
            // INIT also resets mVideoType, mVideoInfo, mVideoPhoto and the URL field, and hides
            // the video indicator.
            case R.id.iv_delete_video:
                //点击了删除了视频
                updateVideoUi(STATUS_VIDEO_INIT);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 and type 2 send different source names to the same lookup. The loading dialog stays
     * up until a callback arrives, and every failure (network error, HTTP error, parse error or
     * missing fields) ends in onVideoUploadFailed on the main thread. A success needs both a cover
     * image URL and a play URL.
     */
    private void doClubVideoRequest() {
        Request request = OkRequestFactory.getClubVideoInfoRequest(mCurrentType == 1 ? "sohu"
                : "tudou", mCurrentUploadUrl);
        mLoadingDialog.show();
        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVideoUploadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mLoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                    return;
                }
                try {
                    // Reading the body consumes it. A JSON error here or in the parse below goes
                    // to the catch block and is reported as an upload failure.
                    final String result = response.body().string();
                    VideoInfo info;
                    if (mCurrentType == 2) {
                        // For type 2 the VideoInfo is nested in the data field of a VideoResult;
                        // for type 1 the body itself is parsed as the VideoInfo.
                        info = mGson.fromJson(result, VideoResult.class).data;
                    } else {
                        info = mGson.fromJson(result, VideoInfo.class);
                    }
                    final VideoInfo videoInfo = info;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This check runs on the main thread, so a null or incomplete result
                            // is shown to the user as the same failure toast.
                            if (videoInfo == null || TextUtils.isEmpty(videoInfo.imageUrl) || TextUtils.isEmpty(videoInfo.playUrl)) {
                                onVideoUploadFailed();
                                return;
                            }
                            // mVideoInfo is re-serialised from the parsed object, so it holds only
                            // the fields VideoInfo maps, not the raw response.
                            mVideoInfo = mGson.toJson(videoInfo);
                            mVideoType = 100;
                            //更改界面现实
                            updateVideoUi(STATUS_VIDEO_PREVIEW);
                            mRealUploadUrl = videoInfo.playUrl;
                            Glide.with(getActivity()).load(videoInfo.imageUrl).into(mVideoFrameImageView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as doClubVideoRequest, but a valid reply needs an id and a cover image URL. The
     * play URL is built locally by appending the id to a fixed embed prefix, and a VideoInfo
     * carrying that URL, the cover and a type tag is serialised into mVideoInfo.
     */
    private void doYoukuVideoInfoRequest() {
        Request request = OkRequestFactory.getYoukuVideoInfoRequest(mCurrentUploadUrl);
        mLoadingDialog.show();


        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVideoUploadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mLoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                    return;
                }
                try {
                    final String result = response.body().string();
                    final YoukuVideoInfo info = mGson.fromJson(result, YoukuVideoInfo.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info == null || TextUtils.isEmpty(info.id) || TextUtils.isEmpty(info.imageUrl)) {
                                onVideoUploadFailed();
                                return;
                            }
                            mVideoType = 100;
                            //更改界面现实
                            updateVideoUi(STATUS_VIDEO_PREVIEW);
                            mRealUploadUrl = "http://player.youku.com/embed/" + info.id;

                            // The lookup reply has no play URL, so the VideoInfo for the listener
                            // is assembled here from the built URL and the reply's cover image.
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.playUrl = mRealUploadUrl;
                            videoInfo.imageUrl = info.imageUrl;
                            videoInfo.type = "youku";
                            mVideoInfo = mGson.toJson(videoInfo);
                            Glide.with(getActivity()).load(info.imageUrl).into(mVideoFrameImageView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes no request: the id is cut from the typed URL, and the cover is the constant
     * TENCENT_VIDEO_COVER_URL.
     */
    private void handleTencentVideoUrl() {
        //将http://v.qq.com/x/page/z0354oechk3.html[?vid=z0354oechk3]改为http://v.qq.com/iframe/player.html?vid=y00307eyr52[&tiny=0&auto=0]
        int index = mCurrentUploadUrl.indexOf("vid=");
        // Everything after the first "vid=" is taken, including any later query parameters; for
        // example "…?vid=abc&t=1" gives the id "abc&t=1". Fixed player parameters are then
        // appended after it.
        String vid = mCurrentUploadUrl.substring(index + 4, mCurrentUploadUrl.length());
        mRealUploadUrl = "http://v.qq.com/iframe/player.html?vid=" + vid + "&tiny=0&auto=1";
        mVideoType = 100;
        updateVideoUi(STATUS_VIDEO_PREVIEW);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.imageUrl = TENCENT_VIDEO_COVER_URL;
        videoInfo.type = "tencent";
        videoInfo.playUrl = mRealUploadUrl;
        mVideoInfo = mGson.toJson(videoInfo);
        Glide.with(getActivity()).load(TENCENT_VIDEO_COVER_URL).into(mVideoFrameImageView);
    }

    /**
     * Only INIT clears the stored video state. PREVIEW sets mHasVideo but leaves the URL and cover
     * to the caller, so each caller sets mRealUploadUrl and loads the frame right after this call.
     */
    private void updateVideoUi(int type) {
        switch (type) {
            case STATUS_VIDEO_INIT:
                mRealUploadUrl = "";
                // Clearing the field fires the URL TextWatcher, which runs validation again on the
                // empty text and restyles the confirm button.
                mUploadVideoEditText.setText("");
                mUploadVideoLayout.setVisibility(View.GONE);
                mVideoSelectTypeLayout.setVisibility(View.VISIBLE);
                mPlayVideoLayout.setVisibility(View.GONE);
                mVideoFrameImageView.setImageDrawable(null);
                mHasVideo = false;
                mVideoIndicator.setVisibility(View.INVISIBLE);
                checkDataUpdated();
                mVideoType = 0;
                mVideoInfo = "";
                mVideoPhoto = null;
                break;
            // The previous URL is dropped; the one sent later comes from the lookup that confirm
            // triggers.
            case STATUS_VIDEO_UPLOAD:
                mRealUploadUrl = "";
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mUploadVideoLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_VIDEO_PREVIEW:
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mPlayVideoLayout.setVisibility(View.VISIBLE);
                mUploadVideoLayout.setVisibility(View.GONE);
                mHasVideo = true;
                mVideoIndicator.setVisibility(View.VISIBLE);
                checkDataUpdated();
                break;
            default:
                break;
        }
    }

    /**
     * The one message shown for every failed video lookup.
     */
    private void onVideoUploadFailed() {
        ToastUtils.showMessage(getString(R.string.upload_failed));
    }

    /**
     * The recorder is created on the first use and kept afterwards. Returns the result of
     * AudioRecorder.startRecord; the touch handler switches to the recording UI only when it is
     * true. The listener copes with a finger lifted before recording really begins.
     */
    private boolean startRecord() {
        if (mAudioRecorder == null) {
            mAudioRecorder = new AudioRecorder(getActivity());
            mAudioRecorder.setUpdateInterval(1000);
        }
        return mAudioRecorder.startRecord(new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(String fileName) {
                // mPendingStop is set when the finger was lifted before the recorder reported its
                // start, so the recording is stopped at once and touch stays disabled until the
                // finish callback re-enables it.
                if (mPendingStop || mStopped) {
                    //已经结束
                    mDisableTouch = true;//禁止其他touch事件
                    mAudioRecorder.stopRecording();
                } else {
                    mAudioRecordStatus = STATUS_RECORD_STARTED;
                    mRecordAudioIndicator.startAnimation();
                }
            }

            @Override
            public void onTimeUpgrade(long time) {
                // Example at time = 15000: the countdown is handleTime(45000, true) = "45“" and
                // mRecordTime is "15“". At time = 60000, mRecordTime becomes "1'00”" and recording
                // is stopped.
                String currentTime = handleTime(RECORD_MAX_DURATION - time, true);
                mRecordTime = handleTime(time, false);
                mRecordAudioTimeTextView.setText(currentTime);
                if (time >= RECORD_MAX_DURATION) {
                    //必须在此处停止录制
                    mAudioRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String fileName, long duration) {
                // Resets the record state so the next ACTION_DOWN can start. For 500 ms
                // afterwards, onTouch ignores events through mDisableTouch.
                mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
                mPendingStop = false;
                mStopped = true;

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDisableTouch = false;
                    }
                }, 500);

                // Clips shorter than one second are dropped, for example 800 ms: mAudioFilePath is
                // left unset and the panel returns to the record state.
                if (duration < 1000) {
                    ToastUtils.showMessage(getString(R.string.record_time_too_short));
                    mRecordAudioIndicator.stopAnimation();
                    updateAudioUi(STATUS_AUDIO_INIT);//设置为初始化状态
                } else {
                    mAudioFilePath = fileName;
                    mRecordAudioIndicator.stopAnimation();
                    updateAudioUi(STATUS_AUDIO_PLAY);
                }
            }

            // Same reset as on finish, plus a failure toast and a return to the record state; no
            // file path is kept.
            @Override
            public void onRecordFailed(Exception e, long duration) {
                mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
                mStopped = true;
                ToastUtils.showMessage(getString(R.string.record_failed));
                updateAudioUi(STATUS_AUDIO_INIT);
                mRecordAudioIndicator.stopAnimation();
                mPendingStop = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDisableTouch = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * The first call appends an add tile (a Photo from a drawable) to the list. The placeholder
     * stays as the last element: the picker callbacks re-append it after each rebuild, and
     * checkHasImage and the send handler rely on it being there.
     */
    private void initPicLayout() {
        if (mPicGridView == null) {
            mPicGridView = (GridView) mPicStub.inflate();
            mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
            mImageAdapter = new SelectedImageAdapter(getActivity(), mSelectedPhotoList);
            mImageAdapter.setOnPhotoDeletedListener(this);
            mPicGridView.setAdapter(mImageAdapter);
            mPicGridView.setOnItemClickListener(this);
        } else {
            mPicGridView.setVisibility(View.VISIBLE);
        }
        if (mSelectedPhotoList.size() <= 1) {
        }
    }

    /**
     * The first call inflates the panel, caches its views and drawables, and installs a
     * press-and-hold touch handler that records while the finger is down. Later calls only show
     * the panel again.
     */
    private void initAudioLayout() {
        if (mAudioLayout == null) {
            mAudioLayout = mAudioStub.inflate();
            mRecordAudioIndicator = (CommAudioIndicator) mAudioLayout.findViewById(R.id.recording_indicator);
            mRecordAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_recorded_time);
            mRecordAudioImageView = (ImageView) mAudioLayout.findViewById(R.id.iv_record);
            mRecordHintTextView = (TextView) mAudioLayout.findViewById(R.id.tv_hint);
            mAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_time);
            mAudioPlayIndicator = (GifImageView) mAudioLayout.findViewById(R.id.iv_gif_audio);
            mPlayAudioLayout = mAudioLayout.findViewById(R.id.layout_play_audio);
            mRecordAudioLayout = mAudioLayout.findViewById(R.id.layout_audio_record);
            mAudioClearView = (ImageView) mAudioLayout.findViewById(R.id.iv_close);
            mStaticAudioDrawable = getResources().getDrawable(R.drawable.ic_audio_static);
            // This may give null, so it is checked both here and before it is set as the play
            // icon.
            mGifAudioDrawable = GifDrawable.createFromResource(getResources(), R.raw.ic_audio);

            if (mGifAudioDrawable != null) {
                mGifAudioDrawable.setLoopCount(65535);
            }

            mAudioClearView.setOnClickListener(this);
            mPlayAudioLayout.setOnClickListener(this);

            mAudioLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Touches are ignored while a kept clip is shown and during the 500 ms after a
                    // recording ends.
                    if (mAudioStatus == STATUS_AUDIO_PLAY || mDisableTouch) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://手指压下的时候开始录制声音
                            // A recording starts only when none is running and no stop is pending.
                            // Returning true keeps the rest of the gesture flowing to this
                            // listener; if startRecord fails, the method returns false.
                            if (mAudioRecordStatus == STATUS_RECORD_UNSTARTED && !mPendingStop) {
                                mHasActionDown = true;
                                //开始录制声音
                                mStopped = false;
                                if (startRecord()) {
                                    updateAudioUi(STATUS_AUDIO_RECORD);//修改ui为已经开始录制
                                    mAudioRecordStatus = STATUS_RECORD_STARTING;
                                    return true;
                                }
                            } else {
                                return false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moving past the left or top edge of the panel, where coordinates are
                            // negative, ends the recording. The right and bottom edges are not
                            // checked.
                            if (event.getX() < 0 || event.getY() < 0) {
                                //需要结束录音了
                                stopRecord();
                            }
                            break;
                        // Both cancel and lift go through stopRecord, which either stops at once
                        // or leaves a pending stop.
                        case MotionEvent.ACTION_CANCEL://手指已经离开屏幕，停止录音
                        case MotionEvent.ACTION_UP:
                            //手指抬起，恢复UI
                            stopRecord();
                            break;
                    }
                    return false;
                }
            });
        } else {
            mAudioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the video panel once, registers this fragment for its clicks, and sets up a URL
     * field whose text is validated after each edit. The upload title is the two strings joined,
     * with only the first string coloured.
     */
    private void initVideoLayout() {
        if (mVideoLayout == null) {
            mVideoLayout = mVideoStub.inflate();

            mVideoSelectTypeLayout = mVideoLayout.findViewById(R.id.layout_select_type);
            mNetVideoLayout = mVideoLayout.findViewById(R.id.layout_net_video);
            mLocalVideoLayout = mVideoLayout.findViewById(R.id.layout_local_video);
            mUploadVideoLayout = mVideoLayout.findViewById(R.id.layout_upload);
            mUploadTitleTextView = (TextView) mVideoLayout.findViewById(R.id.tv_upload_title);
            mUploadVideoEditText = (EditText) mVideoLayout.findViewById(R.id.et_video_url);
            mCancelButton = mVideoLayout.findViewById(R.id.btn_back);
            mConfirmButton = mVideoLayout.findViewById(R.id.btn_confirm);
            mPlayVideoLayout = mVideoLayout.findViewById(R.id.layout_video);
            mVideoFrameImageView = (ImageView) mVideoLayout.findViewById(R.id.iv_video_content);
            mPlayVideoView = (CommTextView) mVideoLayout.findViewById(R.id.tv_play);
            mDeleteVideoButton = mVideoLayout.findViewById(R.id.iv_delete_video);
            Resources resources = getResources();
            String firstLine = getString(R.string.net_video_first);
            String secondLine = getString(R.string.net_video_second);
            // The span covers [0, firstLine.length()). For a first line of 5 characters,
            // characters 0–4 take comm_second_text and the rest keep the default colour.
            SpannableString span = new SpannableString(firstLine + secondLine);
            span.setSpan(new ForegroundColorSpan(resources.getColor(R.color.comm_second_text)), 0
                    , firstLine.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mUploadTitleTextView.setText(span);
            mPlayVideoView.setText(Font.COMM_VIDEO_PLAY);
            mNetVideoLayout.setOnClickListener(this);
            mLocalVideoLayout.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
            mConfirmButton.setOnClickListener(this);
            mVideoFrameImageView.setOnClickListener(this);
            mDeleteVideoButton.setOnClickListener(this);

            mUploadVideoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_selected);
                    } else {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_unselected);
                    }
                }
            });
            mUploadVideoEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //更新mConfirmButton的背景
                    mCurrentType = UrlUtils.getVideoType(s.toString());
                    // UrlUtils.getVideoType returning -1 means the URL is not accepted. Any other
                    // value enables confirm and keeps the text as mCurrentUploadUrl; otherwise the
                    // stored URL is cleared.
                    mCurrentUploadUrlValidated = mCurrentType != -1;
                    if (mCurrentUploadUrlValidated) {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_selected);
                        ((TextView) mConfirmButton).setTextColor(getResources().getColor(R.color.white));
                        mCurrentUploadUrl = s.toString();
                    } else {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_unselected);
                        mCurrentUploadUrl = "";
                        ((TextView) mConfirmButton).setTextColor(getResources().getColor(R.color.comm_second_text));
                    }
                }
            });
        } else {
            mVideoLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * requestTagInfo calls this only to build the views, so the first inflation leaves the panel
     * GONE; later calls make it visible. The click handler toggles a tag, enforcing MAX_TAG_NUM
     * for new picks.
     */
    private void initTagLayout() {
        if (mTagLayout == null) {
            mTagLayout = mTagStub.inflate();
            mTagLayout.setVisibility(View.GONE);
            mTagStateLayout = mTagLayout.findViewById(R.id.layout_state);
            mTagStateImageView = (ImageView) mTagLayout.findViewById(R.id.iv_state);
            mTagStateTextView = (TextView) mTagLayout.findViewById(R.id.tv_state);
            mTagFlowLayout = (CommFlowLayout) mTagLayout.findViewById(R.id.layout_flow);
            mTagScrollView = mTagLayout.findViewById(R.id.layout_tag_scroll);
            mTagFlowLayout.setOnItemClickListener(new CommFlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Positions come from the FlowTagAdapter built over mTagList, so they index
                    // that filtered list.
                    Tag tag = mTagList.get(position);

                    //点击后需要改变状态
                    if (!tag.selected) {
                        // Up to MAX_TAG_NUM tags can be selected.
                        if (mSelectedTagList.size() == MAX_TAG_NUM) {
                            //已达到最大值
                            ToastUtils.showMessage(getString(R.string.max_tag));
                            return;
                        } else {
                            // Tags are kept in click order. The limit is checked before adding, so
                            // the list never grows past MAX_TAG_NUM through this handler.
                            mSelectedTagList.add(tag);
                        }
                    } else {
                        mSelectedTagList.remove(tag);
                    }
                    // The flag flips only after the list has been updated; a rejected add returns
                    // before this line, so the flag and the list stay in step.
                    tag.selected = !tag.selected;
                    mTagAdapter.notifyDataChanged(position);

                    // mHasTag drives only the indicator. checkDataUpdated ignores it, so tags
                    // alone never make a reply sendable.
                    if (mSelectedTagList.size() > 0) {
                        mHasTag = true;
                        mTagIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mHasTag = false;
                        mTagIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            mTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The emoji panel is bound to the text field only when it is first inflated, so bindEditText
     * must be called before the user first opens it.
     */
    private void initEmojiLayout() {
        if (mEmojiLayout == null) {
            mEmojiLayout = (CommEmojiPanel) mEmojiStub.inflate();
            if (mBindedEditText != null) {
                mEmojiLayout.bindEditText(mBindedEditText);
            }
        } else {
            mEmojiLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns at once when the same button is chosen again. Otherwise it recolours all five icons,
     * hides the panel that was current, and stops audio playback when leaving the audio panel.
     * With the starting value -1 nothing is hidden.
     */
    private void changeButtonSelected(int index) {
        if (mCurrentPosition == index) {
            return;
        }

        for (int i = 0; i < mSelectableViewArray.length; i++) {
            if (index == i) {
                mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_bridge_color));
            } else {
                mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_second_text));
            }
        }


        //隐藏当前layout
        if (mCurrentPosition == POSITION_PIC) {
            //隐藏所有的图片选择窗口
            mPicGridView.setVisibility(View.GONE);
        } else if (mCurrentPosition == POSITION_AUDIO) {
            // Playback is stopped because the panel that controls it disappears, and the static
            // icon is restored for when it is shown again.
            mAudioLayout.setVisibility(View.GONE);
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                mAudioPlayer.stopPlay();
            }
        } else if (mCurrentPosition == POSITION_VIDEO) {
            mVideoLayout.setVisibility(View.GONE);
        } else if (mCurrentPosition == POSITION_TAG) {
            //隐藏
            mTagLayout.setVisibility(View.GONE);
        } else if (mCurrentPosition == POSITION_EMOJI) {
            //隐藏选择emoji的那个控件
            mEmojiLayout.setVisibility(View.GONE);
        }

        // The panel being hidden on the next call is looked up from this value, so it must name a
        // panel that has been inflated.
        mCurrentPosition = index;
    }

    /**
     * Any item whose resId is not -1 is treated as the add tile and opens the picker; any other
     * item opens the preview at the tapped position. In both cases the current photos are passed
     * in as preselected items, and on return the list is rebuilt from the picker results with the
     * add tile last.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击了某一个item
        Photo photo = mSelectedPhotoList.get(position);
        if (photo.resId != -1) {
            //点击了最后一个加号按钮，调用相册
            ArrayList<Media> list = new ArrayList<Media>();
            //将已经存在的图片放到list中
            for (int i = 0; i < mSelectedPhotoList.size() - 1; i++) {
                list.add(new Media(mSelectedPhotoList.get(i).localUri));
            }

            MediaPicker.pikcer(getActivity()).image().selected(list).show(new MediaPicker.Builder.CallBack() {
                @Override
                public void onPickerFinished(ArrayList<Media> results) {
                    //删除前面所有图片，重新添加
                    mSelectedPhotoList.clear();
                    for (Media m : results) {
                        mSelectedPhotoList.add(new Photo(m.getPath()));
                    }
                    // The add tile goes back to the end on every rebuild, even when the user kept
                    // no photos, so the grid always offers it.
                    mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
                    mImageAdapter.notifyDataSetChanged();
                    checkHasImage();
                }
            });
        } else {
            //点击的是选中的图片,预览的同时带出该位置的图片
            ArrayList<Media> list = new ArrayList<Media>();
            for (int i = 0; i < mSelectedPhotoList.size() - 1; i++) {
                list.add(new Media(mSelectedPhotoList.get(i).localUri));
            }

            // Real photos sit at the same indexes in the grid and in the preview list, because the
            // add tile is last, so position can be passed on directly.
            MediaPicker.preview(getActivity()).currentPosition(position).image().selected(list).show(new MediaPicker.Builder.CallBack() {
                @Override
                public void onPickerFinished(ArrayList<Media> results) {
                    //删除前面所有图片，重新添加
                    mSelectedPhotoList.clear();
                    for (Media m : results) {
                        mSelectedPhotoList.add(new Photo(m.getPath()));
                    }
                    mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
                    mImageAdapter.notifyDataSetChanged();
                    checkHasImage();
                }
            });
        }
    }

    /**
     * 请求标签数据
     */
    private void requestTagInfo() {
        // Starts the option request only after filtering has left at least one tag, so the default
        // tag is matched against the filtered mTagList. When no tag survives, mNeedTagToSend stays
        // false and sending never demands a tag.
        if (!TextUtils.isEmpty(mForumId)) {
            SiteApi.getInstance().getTags(mForumId).enqueue(new ResultCallback<List<Tag>>() {
                @Override
                protected void onSuccess(List<Tag> data) {
                    if (data != null && data.size() != 0) {
                        mTagList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            Tag tag = data.get(i);
                            // A tag is kept only if it is marked used, is not locked, and has an
                            // id other than "ORDINARY".
                            if (tag.isUsed && !tag.isLocked) {
                                //去掉不支持的标签
                                if (!tag.tagId.equals("ORDINARY")) {
                                    mTagList.add(tag);
                                }
                            }
                        }

                        // initTagLayout must run before the adapter is set, because it creates
                        // mTagFlowLayout and the status views that updateTagUi changes.
                        if (mTagList.size() > 0) {
                            //显示标签界面
                            initTagLayout();

                            //显示标签布局，展示标签
                            mTagSelectLayout.setVisibility(View.VISIBLE);
                            mTagAdapter = new FlowTagAdapter(getActivity(), mTagList);
                            mTagFlowLayout.setAdapter(mTagAdapter);
                            updateTagUi(STATUS_TAG_LOAD_SUCCESS);

                            // The option reply decides whether a tag is required to send, and may
                            // preselect one default tag.
                            SiteApi.getInstance().getTagOption(mForumId).enqueue(new ResultCallback<TagOption>() {
                                @Override
                                protected void onSuccess(TagOption data) {
                                    if (data != null) {
                                        mNeedTagToSend = data.needChooseToSend;
                                        // Only the first tag whose id equals defaultTagId is
                                        // preselected; the loop stops at that match.
                                        if (data.selectDefault) {
                                            int position = -1;
                                            //设置默认选中项
                                            for (int i = 0; i < mTagList.size(); i++) {
                                                Tag tag = mTagList.get(i);
                                                if (tag.tagId.equals(data.defaultTagId)) {
                                                    tag.selected = true;
                                                    position = i;
                                                    // The default tag counts toward MAX_TAG_NUM like any
                                                    // tag the user clicked.
                                                    mSelectedTagList.add(tag);
                                                    break;
                                                }
                                            }

                                            // If no tag matches defaultTagId, position stays -1
                                            // and nothing is marked as chosen.
                                            if (position != -1) {
                                                mTagAdapter.notifyDataChanged(position);
                                                mHasTag = true;
                                                mTagIndicator.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The LOADING and FAILED cases change only the status icon and text. They do not touch the
     * visibility of the status row or of the tag list.
     */
    private void updateTagUi(int status) {
        mTagStatus = status;

        switch (status) {
            case STATUS_TAG_LOAD_SUCCESS:
                mTagStateLayout.setVisibility(View.GONE);
                //展示数据
                mTagScrollView.setVisibility(View.VISIBLE);
                break;
            case STATUS_TAG_LOADING:
                mTagStateTextView.setText(getString(R.string.tag_loading));
                mTagStateImageView.setImageResource(R.drawable.ic_tag_loading);
                break;
            case STATUS_TAG_LOAD_FAILED:
                mTagStateImageView.setImageResource(R.drawable.ic_tag_load_failed);
                mTagStateTextView.setText(getString(R.string.tag_load_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Called by the host with its text field. Each edit copies the text into mContent and updates
     * mHasContent. Text made only of spaces still counts as content, because TextUtils.isEmpty
     * tests only for null or zero length.
     */
    public void bindEditText(EditText editText) {
        mBindedEditText = editText;
        mBindedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mContent = editable.toString();
                if (TextUtils.isEmpty(mContent)) {
                    mHasContent = false;
                } else {
                    mHasContent = true;
                }

                // This restyles mSendButton, so text changes must only arrive after onViewCreated
                // has found it.
                checkDataUpdated();
            }
        });
    }

    /**
     * 更新音频UI
     */
    private void updateAudioUi(int status) {
        // mAudioStatus is also read by the touch handler and by the play click. INIT does not
        // clear mAudioFilePath; the close and play-error paths null it themselves before
        // switching.
        mAudioStatus = status;

        switch (status) {
            case STATUS_AUDIO_INIT:
                //初始化状态
                mPlayAudioLayout.setVisibility(View.GONE);
                mRecordAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioIndicator.setVisibility(View.INVISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.INVISIBLE);
                mRecordAudioImageView.setImageResource(R.drawable.audio_unclicked);
                mRecordHintTextView.setText(getString(R.string.press_start_record));
                mHasAudio = false;
                mAudioIndicator.setVisibility(View.INVISIBLE);
                mRecordAudioIndicator.reset();
                checkDataUpdated();
                break;
            // Shows mRecordTime, the elapsed time from the last onTimeUpgrade, as the clip length.
            case STATUS_AUDIO_PLAY:
                //录制完毕
                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                //可以播放录制的音频
                mPlayAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioLayout.setVisibility(View.GONE);
                mAudioTimeTextView.setText(mRecordTime);
                mHasAudio = true;
                mAudioIndicator.setVisibility(View.VISIBLE);
                mRecordAudioIndicator.reset();
                checkDataUpdated();
                break;
            // The countdown text is reset to the full limit here, before the first onTimeUpgrade
            // arrives.
            case STATUS_AUDIO_RECORD:
                //正在录制
                mRecordAudioIndicator.setVisibility(View.VISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.VISIBLE);
                //初始显示为1分钟
                mRecordAudioTimeTextView.setText("60“");
                mRecordAudioImageView.setImageResource(R.drawable.audio_clicked);
                mRecordHintTextView.setText(getString(R.string.drop_stop_record));
                mRecordAudioIndicator.reset();
                break;
            default:
                break;
        }
    }

    /**
     * Activity暂停时停止录制和播放音频
     */
    public void onActivityPause() {
        //结束正在录制音频
        if (mAudioRecordStatus == STATUS_RECORD_STARTED) {
            // Only a recording the recorder has reported as started is stopped. A press still in
            // the STARTING phase is not stopped here; the playback icon is also not reset.
            mAudioRecorder.stopRecording();
        }

        //结束正在播放音频
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.stopPlay();
        }
    }

    /**
     * 处理时间显示
     */
    private String handleTime(long time, boolean decTime) {
        //默认都是小于一小时的时间
        int second = (int) (time / 1000);
        // Seconds are truncated, for example 45999 → 45. With decTime true, exactly 60 gives
        // "60”"; under 60 gives "45“"; otherwise minutes and two-digit seconds are shown, so 65000
        // gives "1'05”" and 75000 gives "1'15”".
        String s;
        if (decTime && second == 60) {
            //录制时间为60s
            s = "60”";
        } else if (second < 60) {
            s = second + "“";
        } else {
            //大于1分钟
            int minutes = second / 60;
            int minSecond = second % 60;
            if (minSecond < 10) {
                s = minutes + "'" + 0 + minSecond + "”";
            } else {
                s = minutes + "'" + minSecond + "”";
            }
        }
        return s;
    }

    /**
     * videoType is 0 after a reset, 100 for a web video and 200 for a local file. imageList
     * excludes the add tile; audioUrl is null when no clip is kept.
     */
    public interface OnSendListener {
        void onSendClick(List<Tag> tagList, String content, List<Photo> imageList, String uploadVideoUrl, String audioUrl, int videoType, String videoInfo);
    }

    /**
     * Null until setOnSendListener is called; while null, the send click does nothing.
     */
    private CommReplyFragment.OnSendListener mListener;

    public void setOnSendListener(CommReplyFragment.OnSendListener listener) {
        mListener = listener;
    }

    /**
     * Adapter callback after a photo is removed from the shared list; the flags and send state are
     * recomputed from the new size.
     */
    @Override
    public void onPhotoDeleted() {
        //图片被删除了，需要设置还有没有图片
        checkHasImage();
    }

    /**
     * Uses size > 1 because of the trailing add tile: a list holding only the add tile gives
     * false, and one photo plus the tile gives true.
     */
    private void checkHasImage() {
        //当前删除完成
        mHasPhoto = mSelectedPhotoList.size() > 1;
        if (mHasPhoto) {
            mImageIndicator.setVisibility(View.VISIBLE);
        } else {
            mImageIndicator.setVisibility(View.INVISIBLE);
        }
        checkDataUpdated();
    }

    /**
     * Tags are not part of this check. mCanSend is read by the send click, so every change to
     * content, photo, audio or video state must end with a call here.
     */
    private void checkDataUpdated() {
        //每次更新数据，判断需不需要更新发送按钮的颜色
        mCanSend = mHasContent || mHasPhoto || mHasAudio || mHasVideo;
        if (mCanSend) {
            ((TextView) mSendButton).setTextColor(getResources().getColor(R.color.comm_main_text));
            mSendButton.setBackgroundResource(R.drawable.comm_send_clickable);
        } else {
            ((TextView) mSendButton).setTextColor(getResources().getColor(R.color.comm_second_text));
            mSendButton.setBackgroundResource(R.drawable.comm_send);
        }
    }

    /**
     * Public and not side-effect free: when a tag is required but none is chosen, it opens the tag
     * panel and shows a toast before returning false.
     */
    public boolean checkTagSelected() {
        if (mNeedTagToSend && mSelectedTagList.size() == 0) {
            //强制要求必须选择要给标签
            changeButtonSelected(POSITION_TAG);
            initTagLayout();
            ToastUtils.showMessage(getString(R.string.choose_tag_to_send));
            return false;
        }
        return true;
    }

    /**
     * Acts only once per press, because mHasActionDown is cleared afterwards, so repeated MOVE or
     * UP events in the same gesture do nothing. A running recording is stopped with touch disabled
     * until the finish callback; otherwise a pending stop is set for onRecordStart to carry out.
     */
    private void stopRecord() {
        if (mHasActionDown) {
            if (mAudioRecorder.isRecording()) {
                //正在录制，停止录制并且关闭开始按钮
                mDisableTouch = true;
                mAudioRecorder.stopRecording();
            } else {
                mPendingStop = true;//准备停止
            }
            mHasActionDown = false;
        }
    }
}
