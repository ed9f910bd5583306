/*
 * Shows the end-of-broadcast summary for a recorded live stream and lets the host upload the local
 * recording so it can be played back. onCreate reads the intent extras in initData and then fills
 * the views in initView; the upload button starts uploadFile. uploadFile chains three steps: fetch
 * a signature, put the file to COS, then register the resulting source URL with the server.
 * Background callbacks do not open or close dialogs themselves; they post FILE_UPDATE_TYPE_* codes
 * to fileUpdateHandler, which shows or dismisses the upload dialog and opens the success or
 * failure dialog. Leaving, whether by the back key or the list button, always passes through a
 * confirm dialog.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.StatusBarUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.common.Constants;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.event.VideoUploadSuccessEvent;
import lib.kuaizhan.sohu.com.livemodule.live.util.BlurTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;
import lib.kuaizhan.sohu.com.livemodule.live.widget.UploadDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LiveEndActivity extends AppCompatActivity {
    /**
     * Message codes for fileUpdateHandler. An upload attempt sends START first, then one of
     * SUCCESS, FAILED or CANCEL.
     */
    private static final  int FILE_UPDATE_TYPE_START = 199;
    private static final int FILE_UPDATE_TYPE_SUCCESS = 200;
    private static final int FILE_UPDATE_TYPE_CANCEL = 201;
    private static final int FILE_UPDATE_TYPE_FAILED = 202;
    private static final String TAG = "LiveEndActivity";
    private Button btnUplaod;

    private String siteId;
    private String roomId;
    private String streamName;
    private String mLocalVideoPath;
    private String time;
    private String title;
    private String avatar;
    private boolean isUplaoded = false;

    private int textSize;
    private int joinSize;

    private COSClient cosClient;

    private UploadDialog uploadDialog;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it runs on the main looper. For that reason, worker-thread upload callbacks route every
     * dialog change through it. FAILED dismisses the progress dialog and then offers a retry.
     */
    Handler fileUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FILE_UPDATE_TYPE_START:
                    uploadDialog.show();
                    Log.i(TAG,Thread.currentThread().toString()+"--");
                    break;
                case FILE_UPDATE_TYPE_SUCCESS:
                    uploadDialog.dismiss();
                    showUploadSuccessDialog();
                    isUplaoded = true;
                    break;
                case FILE_UPDATE_TYPE_FAILED:
                    uploadDialog.dismiss();
                    showUploadFailDialog();
                    break;
                case FILE_UPDATE_TYPE_CANCEL:
                    uploadDialog.dismiss();
                    Toast.makeText(LiveEndActivity.this,"上传已取消",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_end);

        // On KITKAT and later the status bar becomes translucent, so content would draw under it.
        // ll_layout's top margin is pushed down by the status-bar height to keep it clear. The
        // cast requires ll_layout's parent to be a FrameLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout llLayout = (LinearLayout)findViewById(R.id.ll_layout);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llLayout.getLayoutParams();
            params.topMargin = StatusBarUtil.getStatusBarHeight(this);
            llLayout.setLayoutParams(params);
        }

        // initData must run first, because initView displays time, title, avatar and the two
        // counts, and reads mLocalVideoPath for the size label.
        initData();
        initView();

    }

    /**
     * Both counts default to 0 when the extra is absent. The displayed time comes from the
     * recording's own metadata rather than from an extra, so it matches the file that will be
     * uploaded.
     */
    private void initData(){
        mLocalVideoPath =  getIntent().getStringExtra(Constants.EXTRA_KEY_LOCAL_VIDEO_PATH);
        LogUtils.i(TAG,mLocalVideoPath);
        textSize = getIntent().getIntExtra("textSize",0);
        joinSize = getIntent().getIntExtra("joinSize",0);
        streamName = getIntent().getStringExtra("streamName");
        siteId = getIntent().getStringExtra("siteId");
        roomId = getIntent().getStringExtra("roomId");
        long totalTime = getMediaDuration(mLocalVideoPath);
        time = LiveUtils.millisToString(totalTime);
        title = getIntent().getStringExtra("title");
        avatar = getIntent().getStringExtra("avatar");

        // A single client aimed at the COS_TJ endpoint is created once and reused by every upload
        // attempt, retries included.
        COSConfig config = new COSConfig();
        config.setEndPoint(COSEndPoint.COS_TJ);
        cosClient = new COSClient(this, "YOUR_COS_APP_ID", config, Constants.PERISTENCE_ID);
    }

    private void initView(){
        TextView tvJoin = (TextView)findViewById(R.id.tv_join);
        // Appending "" turns the int into a String; passing the bare int to setText would be read
        // as a string resource id.
        tvJoin.setText(joinSize+"");

        TextView tvText = (TextView)findViewById(R.id.tv_text);
        tvText.setText(textSize+"");

        TextView tvTime = (TextView)findViewById(R.id.tv_time);
        tvTime.setText("直播时长" + time);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(title);

        ImageView ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
        ImageView ivBackGround = (ImageView)findViewById(R.id.iv_background);
        // The avatar URL is loaded twice: blurred with radius 15 for the full-screen background,
        // and cropped to a circle for the avatar view.
        Glide.with(this).load(avatar).bitmapTransform(new BlurTransformation(this,15)).into(ivBackGround);
        Glide.with(this).load(avatar).bitmapTransform(new CropCircleTransformation(this)).into(ivAvatar);

        findViewById(R.id.bt_back_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnUplaod = (Button)findViewById(R.id.btn_upload);
        // The label has two lines. The first 7 characters (indices 0–6) get the first-line style.
        // Index 7 is the newline, so the second style runs from 8 to length-1, leaving the closing
        // bracket unstyled. Rewording the first line means changing these indices.
        SpannableString spanText = new SpannableString("上传视频可回放\n（文件大小"+getFileSize(mLocalVideoPath)+"）");
        spanText.setSpan(new TextAppearanceSpan(this,R.style.btn_upload_first_line), 0, 7,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new TextAppearanceSpan(this,R.style.btn_upload_second_line), 8, spanText.length()-1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        btnUplaod.setText(spanText);
        btnUplaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFile();
            }
        });

        // The dialog is created before any click can reach uploadFile. It is shared by the handler
        // and the progress callback.
        uploadDialog = new UploadDialog(this);

    }


    /**
     * Finishing needs confirmation because leaving without uploading means the broadcast has no
     * playback. The negative choice only closes the dialog and keeps the screen.
     */
    private void back(){
        LiveDialogUtil.showDoubleButtonDialog(this,
                "确定返回列表页？此直播将不可回放",
                "确定",
                "取消",
                new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }

        });
    }

    /**
     * The positive choice calls uploadFile again, which repeats the whole chain starting from the
     * signature request.
     */
    private void showUploadFailDialog(){
        LiveDialogUtil.showDoubleButtonDialog(this,
                "直播上传失败！是否重新上传？",
                "确定",
                "取消",
                new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog dialog) {
                        uploadFile();
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }

                });
    }

    /**
     * VideoUploadSuccessEvent is posted before finish, so a subscribed list screen can reload. The
     * negative callback is empty because this dialog has a single button.
     */
    private void showUploadSuccessDialog(){
        LiveDialogUtil.showSingleButtonDialog(this,
                "直播视频上传成功！稍后可观看回放",
                "确定",
                new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog dialog) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new VideoUploadSuccessEvent());
                        finish();
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog dialog) {

                    }

                });

    }

    /**
     * The steps run in order: get an AppSign, upload the file with that sign to bucket "video" at
     * siteId/streamName.mp4, then report the returned source_url and the duration. A failure at
     * any step sends FAILED. Only the last step's success sends SUCCESS, so the success dialog
     * means the server has recorded the URL, not merely that COS holds the file.
     */
    private void uploadFile(){

        // START also goes through the handler, so the dialog is shown on the main thread, queued
        // ahead of any later result code.
        fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_START);
        LiveRequestApi.getInstance().getAppSign(new ResultCallback<AppSign>() {
            @Override
            protected void onSuccess(AppSign data) {
                final PutObjectRequest putObjectRequest = new PutObjectRequest();
                putObjectRequest.setBucket(Constants.BUCKET);
                // The COS path depends only on siteId and streamName, so every retry for the same
                // stream addresses the same object.
                putObjectRequest.setCosPath(siteId+"/"+streamName+".mp4");
                putObjectRequest.setSrcPath(mLocalVideoPath);
                putObjectRequest.setSign(data.getSign());
                putObjectRequest.setInsertOnly("0");
                putObjectRequest.setSliceFlag(true);
                putObjectRequest.setListener(new IUploadTaskListener() {
                    @Override
                    public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                        // This runs on an upload thread, hence runOnUiThread for the text. The
                        // percent is computed in long before the int cast: 3,000 of 12,000 bytes
                        // gives 300,000 / 12,000 = 25.
                        final int progress = (int)(currentSize * 100 / totalSize);
                        final String text = "直播视频上传中("+progress+"%)";

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadDialog.setProgressText(text);
                            }
                        });

                        Log.i(TAG,Thread.currentThread().toString()+"---");

                    }

                    @Override
                    public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                        fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_CANCEL);
                        Log.w(TAG, "上传取消");
                    }

                    @Override
                    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                        // The cast holds because this listener is attached to a PutObjectRequest.
                        // The string pieces only feed the log line below.
                        PutObjectResult result = (PutObjectResult) cosResult;
                        String ret = " 上传结果： ret=" + result.code + "; msg =" + result.msg + "\n";
                        String source_url = " source_url= " + result.source_url + "\n";
                        String resource_path = " resource_path= " + result.resource_path + "\n";
                        String url = " url= " + result.url + "\n";
                        String room = " roomId = " + roomId + "\n";
                        String stream = " streamName = " + streamName;
                        LogUtils.i(TAG, ret + source_url + resource_path + url + room + stream );


                        // The duration is read from the file again and converted from milliseconds
                        // to whole seconds; for example, 95,400 ms becomes 95.
                        long duration = getMediaDuration(mLocalVideoPath)/1000;
                        // Registers the uploaded file's source_url with the server for this site
                        // and stream. The upload counts as done only when this call succeeds.
                        LiveRequestApi.getInstance().setVideoUrl(siteId, streamName, result.source_url,duration,new ResultCallback<Void>() {
                            @Override
                            protected void onSuccess(Void data) {
                                fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_SUCCESS);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_FAILED);
                            }

                            @Override
                            protected void onResponseFailure(Response<Void> response) {
                                fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_FAILED);
                            }
                        });

                    }

                    @Override
                    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                        fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_FAILED);
                        Log.w(TAG, "上传出错： ret =" + cosResult.code + "; msg =" + cosResult.msg);

                    }
                });

                cosClient.putObjectAsyn(putObjectRequest);
            }

            @Override
            public void onFailure(Call<AppSign> call, Throwable t) {
                // A failure here means nothing was sent to COS; FAILED still leads to the retry
                // dialog.
                super.onFailure(call, t);
                fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_FAILED);
                Log.w(TAG, "上传出错");
            }

            @Override
            protected void onResponseFailure(Response<AppSign> response) {
                fileUpdateHandler.sendEmptyMessage(FILE_UPDATE_TYPE_FAILED);
            }
        });



    }

    /**
     * Returns METADATA_KEY_DURATION parsed as a long, in milliseconds. If the key is missing,
     * Long.parseLong receives null and throws instead of returning 0.
     */
    private long getMediaDuration(String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Long.parseLong(duration);
    }

    /**
     * Formats the byte count from available() as whole megabytes, a dot, then the leftover
     * kilobytes (0–1023), not a decimal fraction. For example, 5,767,168 bytes gives 5, and
     * 524,288 / 1024 = 512, so the result is "5.512M". Any open or read error yields "0M".
     */
    private String getFileSize(String path){
        try{
            FileInputStream fis = new FileInputStream(path);
            int size = fis.available();
            fis.close();
            StringBuffer buffer = new StringBuffer();
            buffer.append(size/1024/1024);
            buffer.append(".");
            buffer.append(size%(1024*1024)/1024);
            buffer.append("M");
            return buffer.toString();
        }catch (FileNotFoundException e) {
            return "0M";
        } catch (IOException e){
            return "0M";
        }

    }

    /**
     * The system back key goes through the same confirm dialog as the list button instead of
     * finishing at once.
     */
    @Override
    public void onBackPressed() {
        back();
    }
}
