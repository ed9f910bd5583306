/*
 * Maps four action names to media handlers that the web page triggers through URLs whose query
 * parameters carry the arguments. The record, video and picture handlers read a callback name,
 * launch an activity with a fresh request code and, in onActivityResult, hand the resulting file
 * to uploadFile. uploadFile posts the file with OkHttp behind a progress dialog and returns the
 * server's data field to the named JavaScript callback on the main thread. The shake handler
 * registers an accelerometer listener and reports the first shake. Each handler is a single shared
 * instance, so its fields hold only the latest call's state, and call must run before
 * onActivityResult can match anything.
 */
package com.sohu.kuaizhan.wrapper.jsapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.sohu.kuaizhan.web_core.api.WardenApi;
import com.sohu.kuaizhan.web_core.api.WardenApiBase;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.jsapi.activity.RecordAudioActivity;
import com.sohu.kuaizhan.wrapper.jsapi.activity.RecordVideoActivity;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtil;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.sohu.kuaizhan.wrapper.utils.ShakeDetector;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.model.UploadFile;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MediaApi {
    /**
     * Built once in the static block below; each value is one shared handler instance keyed by its
     * action name.
     */
    public static Map<String, WardenApi> mMediaApis = new HashMap<>();
    /**
     * Bound to the main looper because OkHttp delivers responses on its own worker thread, and
     * sendResult is posted here instead.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    static {
        mMediaApis.put("record", new RecordApi());
        mMediaApis.put("videoOperate", new VideoOperateApi());
        mMediaApis.put("pictureOperate", new PictureApi());
        mMediaApis.put("openShake", new ShakeApi());
    }

    private static class RecordApi extends WardenApiBase {
        private int mRequestCode;
        private String mCallback;

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);
            Uri uri = Uri.parse(url);
            // Names the JavaScript function that receives the upload result; getQueryParameter
            // gives null when the parameter is absent.
            mCallback = uri.getQueryParameter("callback");
            Activity activity = mActivity.get();
            Intent intent = new Intent(activity, RecordAudioActivity.class);
            // Stored so onActivityResult can tell this launch's result apart from results for
            // other request codes.
            mRequestCode = getRequestCode();
            startActivityForResult(intent, mRequestCode);

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with other codes are ignored, and a cancelled recording sends nothing back
            // to the page.
            if (requestCode == mRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // The recorder returns the saved file's path under this extra key, which must
                    // match the key the recorder sets.
                    String audioPath = data.getStringExtra("extra_audio_path");
                    File audioFile = new File(audioPath);
                    uploadFile(mActivity.get(), mCallback, audioFile, "audio/*", this);
                }
            }
        }

    }

    /**
     * operateType 0 records a video, 1 picks one through the system picker, and any other value
     * lets the user choose in a two-button dialog.
     */
    private static class VideoOperateApi extends WardenApiBase {
        private static final int TAKE = 0;
        private static final int CHOOSE = 1;
        private static final int BOTH = 2;
        /**
         * Two codes are kept because both flows share this one instance and their results arrive
         * in the same onActivityResult.
         */
        private int mTakeVideoRequest, mChooseVideoRequest;
        private String mCallback;

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);
            Uri uri = Uri.parse(url);
            mCallback = uri.getQueryParameter("callback");
            // operateType must be numeric; parseInt throws NumberFormatException otherwise,
            // including when the parameter is missing.
            int operateType = Integer.parseInt(uri.getQueryParameter("operateType"));

            if (operateType == TAKE) {
                takeVideo();
            } else if (operateType == CHOOSE) {
                chooseVideo();
            } else {
                // Item order matters: the listener below maps index 0 to recording and every other
                // index to choosing.
                String[] items = {mActivity.get().getString(R.string.take_video), mActivity.get()
                        .getString(R.string.choose_video)};
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takeVideo();
                        } else {
                            chooseVideo();
                        }
                    }
                };
                DialogUtils.showDoubleSelectButtonDialog(mActivity.get(), items, listener);
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Recorded videos are uploaded directly, while picked videos pass the format and size
            // checks below first.
            if (requestCode == mTakeVideoRequest) {
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("extra_video_path");
                    File videoFile = new File(videoPath);
                    uploadFile(mActivity.get(), mCallback, videoFile, "video/*", this);
                }
            } else if (requestCode == mChooseVideoRequest) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // Turns the picker's content Uri into a file path; a null path falls into the
                    // unsupported branch below.
                    String videoPath = PathUtils.getPath(mActivity.get(), uri);
                    // The suffix check is case-sensitive, so a file ending in .MP4 is rejected as
                    // well.
                    if (videoPath == null || !videoPath.endsWith(".mp4")) { //暂时只支持mp4格式
                        ToastUtils.showMessage(mActivity.get().getString(R.string.unsupported_video));
                    } else {
                        File videoFile = new File(videoPath);
                        long contentLength = videoFile.length();
                        // The limit is 30 × 1024 × 1024 = 31,457,280 bytes; a file of exactly that
                        // size is uploaded, and one byte more shows the too-large toast.
                        if (contentLength > 30 * 1024 * 1024) { //暂时只支持30M以下大小
                            ToastUtils.showMessage(mActivity.get().getString(R.string.too_large_video));
                        } else {
                            uploadFile(mActivity.get(), mCallback, new File(videoPath), "video/*", this);
                        }
                    }
                }
            }
        }

        /**
         * A new request code on each launch means only the latest recording is matched in
         * onActivityResult.
         */
        private void takeVideo() {
            mTakeVideoRequest = getRequestCode();

            Intent intent = new Intent(mActivity.get(), RecordVideoActivity.class);
            startActivityForResult(intent, mTakeVideoRequest);
        }

        private void chooseVideo() {
            mChooseVideoRequest = getRequestCode();

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, mChooseVideoRequest);
        }

    }

    private static class PictureApi extends WardenApiBase {
        private static final int TAKE = 0;
        private static final int CHOOSE = 1;
        private static final int BOTH = 2;
        private String mCallback;
        private int mTakePhotoRequest, mChoosePhotoRequest;
        /**
         * Set in takePicture before the camera starts, because the capture result carries no file
         * and onActivityResult reads the photo from here.
         */
        private File mPhotoFile;

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            Uri uri = Uri.parse(url);
            mCallback = uri.getQueryParameter("callback");
            // A missing or non-numeric operateType throws NumberFormatException before anything is
            // launched.
            int operateType = Integer.parseInt(uri.getQueryParameter("operateType"));
            if (operateType == TAKE) {
                takePicture();
            } else if (operateType == CHOOSE) {
                chooseFromGallery();
            } else {
                String[] items = {mActivity.get().getString(R.string.take_picture), mActivity.get()
                        .getString(R.string.choose_picture)};

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture();
                        } else {
                            chooseFromGallery();
                        }
                    }
                };

                DialogUtils.showDoubleSelectButtonDialog(mActivity.get(), items, listener);
            }

        }

        /**
         * Either path runs the image through BitmapUtil.changePhotoDegree and uploads the File it
         * returns, with nothing sent back on a cancelled result.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == mTakePhotoRequest) {
                if (resultCode == Activity.RESULT_OK) {

                    // The camera wrote into mPhotoFile, so the path is taken from the field rather
                    // than from data.
                    File file = BitmapUtil.changePhotoDegree(mActivity.get(), mPhotoFile.getAbsolutePath());
                    uploadFile(mActivity.get(), mCallback, file, "image/*", this);
                }
            }
            if (requestCode == mChoosePhotoRequest) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // Gallery results arrive as a content Uri and are resolved to a path before
                    // the same processing as camera photos.
                    String imagePath = PathUtils.getPath(mActivity.get(), uri);
                    File file = BitmapUtil.changePhotoDegree(mActivity.get(), imagePath);
                    uploadFile(mActivity.get(), mCallback, file, "image/*", this);
                }
            }
        }

        private void takePicture() {
            // The request code is taken before the output file is created, so a camera result is
            // matched against the latest launch only.
            mTakePhotoRequest = getRequestCode();
            // The target file is created first so that its Uri can be passed to the camera as
            // EXTRA_OUTPUT.
            mPhotoFile = FileUtils.getOutputMediaFile(mActivity.get(), FileUtils.MEDIA_TYPE_IMAGE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定存储路径，这样就可以保存原图了
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            startActivityForResult(intent, mTakePhotoRequest);
        }

        private void chooseFromGallery() {
            mChoosePhotoRequest = getRequestCode();
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, mChoosePhotoRequest);
        }

    }

    /**
     * Shared by all three upload flows: it builds the upload request, shows a dialog while the
     * call runs and, on a 2xx response, passes the parsed data field to the caller's sendResult
     * under the given callback name.
     */
    private static void uploadFile(Activity activity, final String callback, File file, String mediaType,
                                   final WardenApiBase api) {
        Request request = OkRequestFactory.uploadFileRequest(file, mediaType);

        // The dialog is dismissed in both callbacks, so it never outlives the request whether it
        // fails or succeeds.
        final Dialog dialog = DialogUtils.createUploadDialog(activity, null);
        dialog.show();

        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();

                // isSuccessful covers 2xx codes only; any other status closes the dialog and the
                // response without notifying the page.
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // The body is read as a string and mapped by Gson onto UploadFile, whose data
                    // field becomes the callback result.
                    final UploadFile file = GsonHelper.getInstance().fromJson(data, UploadFile.class);
                    // sendResult runs on the main thread through mHandler, because this callback
                    // runs on an OkHttp worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            api.sendResult(callback, file.data);
                        }
                    });
                }
                // Closing releases the connection for every response that reaches this line,
                // successful or not.
                response.close();
            }
        });

    }

    /**
     * Listens for one shake, optionally vibrates or plays a short beep depending on ringer mode
     * and flags, then calls back with a null result.
     */
    private static class ShakeApi extends WardenApiBase {
        private String mCallback;

        @Override
        public void call(WebView view, String url) {
            super.call(view, url);

            PackageManager packageManager = mActivity.get().getPackageManager();

            // Without an accelerometer, the user only sees an informational dialog, and the method
            // returns with no listener registered and no callback sent.
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button only closes the dialog; nothing is reported to the page.
                        return;
                    }
                };

                DialogUtils.showSingleButtonDialog(mActivity.get(), mActivity.get().getString(R.string.tip), mActivity
                        .get().getString(R.string.no_accelerometer), mActivity.get().getString(R.string.sure),
                        listener);
                return;
            }

            Uri uri = Uri.parse(url);
            mCallback = uri.getQueryParameter("callback");
            // getBooleanQueryParameter returns false when the parameter is absent or equals false
            // or 0, and true for any other value.
            boolean voiceOpen = uri.getBooleanQueryParameter("voiceOpen", false);
            boolean vibrateOpen = uri.getBooleanQueryParameter("vibrateOpen", false);
            SensorManager sensorManager = (SensorManager) mActivity.get().getSystemService(Activity.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // One detector per call; it is unregistered on the first shake, so each call yields at
            // most one result.
            final ShakeDetector shakeDetector = new ShakeDetector();

            ShakeDetector.OnShakeListener listener = new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake(int count) {
                    // Only the first counted shake acts; the unregister that follows stops later
                    // readings from reaching the detector.
                    if (count == 1) {
                        sensorManager.unregisterListener(shakeDetector);

                        AudioManager am = (AudioManager) mActivity.get().getSystemService(Context.AUDIO_SERVICE);

                        // Silent mode gives no feedback, vibrate mode vibrates for 200 ms only
                        // when vibrateOpen is set, and normal mode adds the beep when voiceOpen is
                        // set.
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                if (vibrateOpen) {
                                    Vibrator vibrator = (Vibrator) mActivity.get().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(200);
                                }
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                if (vibrateOpen) {
                                    Vibrator vibrator = (Vibrator) mActivity.get().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(200);
                                }
                                if (voiceOpen) {
                                    // A new player per shake, which releases itself on completion
                                    // or on error.
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    try {
                                        AssetFileDescriptor file = mActivity.get().getResources()
                                                .openRawResourceFd(R.raw.beep);
                                        try {
                                            mediaPlayer.setDataSource(file.getFileDescriptor(),
                                                    file.getStartOffset(), file.getLength());
                                        } finally {
                                            // The asset descriptor is closed right after
                                            // setDataSource, whether or not that call succeeded.
                                            file.close();
                                        }
                                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                            public boolean onError(MediaPlayer player, int what, int extra) {
                                                if (player != null) {
                                                    player.release();
                                                }
                                                // Returning true marks the error as handled, so the
                                                // completion listener is not also called and the
                                                // player is not released twice.
                                                return true;
                                            }
                                        });
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                            public void onCompletion(MediaPlayer disposablePlayer) {
                                                disposablePlayer.release();
                                            }
                                        });
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        mediaPlayer.setLooping(false);
                                        // Plays at 10% volume on both channels from the music
                                        // stream, once.
                                        mediaPlayer.setVolume(0.1f, 0.1f);
                                        // prepare is synchronous, which keeps the setup
                                        // straight-line here for a small raw resource.
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                    } catch (IOException ex) {
                                        // On an I/O failure, the player is released and the method
                                        // returns before sendResult, so the page gets no callback
                                        // although the listener is already gone.
                                        mediaPlayer.release();
                                        return;
                                    }
                                }
                                break;
                        }
                        // Reached in every ringer mode, including silent, unless beep setup
                        // failed; the result passed is null.
                        sendResult(mCallback, null);
                    }
                }
            };
            shakeDetector.setOnShakeListener(listener);
            // SENSOR_DELAY_UI sets the sampling rate; the detector stays registered until the
            // first shake.
            sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

}
