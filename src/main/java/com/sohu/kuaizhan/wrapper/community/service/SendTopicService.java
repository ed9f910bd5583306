/*
 * Posts a new topic on the IntentService worker thread, handling one intent at a time. Each photo
 * is uploaded in turn, then the audio file, then the video file when it is local, and each local
 * path is replaced by the returned URL before the topic request is sent. Every call blocks on
 * OkHttp, and any failure, whether in an upload or the post, stops the whole send. Success posts a
 * RefreshEvent on EventBus; failure shows a toast through a main-thread Handler.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.model.UploadFile;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台发帖：先上传图片、录音和本地视频，再提交帖子；成功后发RefreshEvent刷新小组页面，失败时提示用户
 */
public class SendTopicService extends IntentService {

    //本地视频类型，见CommReplyFragment.OnSendListener
    private static final int VIDEO_TYPE_LOCAL = 200;

    /**
     * Bound to the main looper because onHandleIntent runs on a worker thread, and the failure
     * toast is posted through this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Gson mGson = new Gson();

    public SendTopicService() {
        super("SendTopicService");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        List<Tag> tagList = (List<Tag>) intent.getSerializableExtra("tag_list");
        List<Photo> photoList = (List<Photo>) intent.getSerializableExtra("photo_list");
        String video = intent.getStringExtra("video");
        String audio = intent.getStringExtra("audio");
        // Defaults to 0 when the extra is missing, which never equals VIDEO_TYPE_LOCAL, so the
        // video value is then sent unchanged.
        int videoType = intent.getIntExtra("video_type", 0);
        try {
            if (photoList != null) {
                for (Photo photo : photoList) {
                    // Photos upload in list order, and each upload sets remoteUrl on its own
                    // Photo. A failure partway through stops the loop, and the photos uploaded
                    // before it are left on the server.
                    photo.remoteUrl = upload(photo.localUri, "image/*");
                }
            }
            if (!TextUtils.isEmpty(audio)) {
                audio = upload(audio, "audio/*");
            }
            // Only local videos are uploaded; for every other type the video string goes into the
            // request as given.
            if (videoType == VIDEO_TYPE_LOCAL && !TextUtils.isEmpty(video)) {
                video = upload(video, "video/*");
            }
            Request request = OkRequestFactory.getSendTopicRequest(intent.getStringExtra("forum_id"), tagList,
                    intent.getStringExtra("title"), intent.getStringExtra("content"), photoList, video, audio,
                    intent.getStringExtra("longitude"), intent.getStringExtra("latitude"),
                    intent.getStringExtra("address"), videoType, intent.getStringExtra("video_info"));
            Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute();
            // The response body is never read, so the response is closed at once; isSuccessful
            // below only checks the status code.
            response.close();
            if (!response.isSuccessful()) {
                throw new IOException("send topic: " + response.code());
            }
            EventBus.getDefault().post(new RefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMessage(getString(R.string.send_topic_failed));
                }
            });
        }
    }

    /**
     * 上传文件，返回服务器给出的地址
     */
    private String upload(String path, String fileType) throws IOException {
        // Blocks until the upload finishes. The finally block closes the response on every path,
        // including a failed status or a JSON parse error.
        Request request = OkRequestFactory.uploadFileRequest(new File(path), fileType);
        Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("upload: " + response.code());
            }
            // The data field of the JSON reply holds the uploaded file's URL. A null reply or
            // empty data is treated as a failure, never returned as an empty URL.
            UploadFile file = mGson.fromJson(response.body().string(), UploadFile.class);
            if (file == null || TextUtils.isEmpty(file.data)) {
                throw new IOException("upload: no url");
            }
            return file.data;
        } finally {
            response.close();
        }
    }
}
