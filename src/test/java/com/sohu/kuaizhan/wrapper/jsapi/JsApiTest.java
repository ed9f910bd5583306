package com.sohu.kuaizhan.wrapper.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.jsapi.activity.RecordAudioActivity;
import com.sohu.kuaizhan.wrapper.jsapi.activity.RecordVideoActivity;
import com.sohu.kuaizhan.wrapper.jsapi.activity.ViewPicturesActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.share.ShareItem;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

/**
 * Each warden://api/ call, sent by a page of a shown screen through its web view's
 * client as the WebView would, does its job; the page gets its answer as the script that the web
 * view loads. Screens that the app starts for a result answer it the way Android hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    /**
     * Site origin used for the cookie, the forum link that opens the club screen and the expected
     * callback targets; tests append paths to it.
     */
    private static final String HOME = "https://www.sitehub.example";
    /**
     * The Robolectric application; its shadow holds the queue of started activities read by
     * nextStarted, and it supplies the system services the shake and video tests configure.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Kept as a controller rather than a bare activity so the logout test can deliver the relaunch
     * intent to the running instance with newIntent.
     */
    private ActivityController<? extends Activity> mMain;

    @BeforeClass
    public static void startServers() throws IOException {
        // Run once for the whole class, not per test; stopServers in the @AfterClass method is the
        // matching shutdown.
        AppStart.startServers();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        AppStart.stopServers();
    }

    /** A later launch (guide seen) up to the main screen, with the shipped config. */
    @Before
    public void showMainScreen() throws Exception {
        // Clearing both cached fields makes each launch load the shipped config again instead of
        // reusing what an earlier test loaded into the singleton.
        ConfigManager.getInstance().mConfig = null;
        ConfigManager.getInstance().mNavInfo = null;
        // Reset so the casts on sLastReq in the WeChat tests can only see a request sent in the
        // current test.
        WXAPIFactory.sLastReq = null;
        SharedPreferencesUtils.putBoolean(mApp, "first_in", false);
        // Registered before launch so resolver calls on MediaStore.AUTHORITY reach a fresh
        // provider; with a new instance per test, the first scanned path always gets id 0.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AppStart.launch();
        // The launch's first started screen is the main one, because first_in was set to false
        // just above.
        mMain = AppStart.build(nextStarted());
    }

    @Test
    public void setCommNavSetsClubTopBarAndSearchCallsBack() throws Exception {
        Activity club = club();
        // A title longer than the bar allows, used to check truncation.
        call(club, "warden://api/setCommNav?pageType=1&pageTitle=" + Uri.encode("社区的一个很长很长的名字啊啊啊")
                + "&searchCallback=onSearch&drawerCallback=onDrawer");
        // The bar keeps only a prefix of the title and appends "...".
        assertEquals("社区的一个很长很长的名字...", ((TextView) club.findViewById(R.id.tv_comm_name)).getText());
        assertEquals(View.GONE, club.findViewById(R.id.iv_back_arrow).getVisibility());
        club.findViewById(R.id.iv_search).performClick();
        // The search button runs the searchCallback name plus "();" through evaluateJavascript,
        // unlike the upload and shake callbacks, which arrive as javascript: URLs loaded by the
        // web view.
        assertEquals("onSearch();", shadowOf(AppStart.webView(club)).getLastEvaluatedJavascript());

        // pageType 2 is the inner-page layout: back arrow shown and search hidden, with no
        // callbacks given.
        call(club, "warden://api/setCommNav?pageType=2&pageTitle=Topic");
        assertEquals(View.VISIBLE, club.findViewById(R.id.iv_back_arrow).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.iv_search).getVisibility());
    }

    @Test
    public void logoutClearsLoginAndMainScreenLoadsRedirect() throws Exception {
        // The login is planted in all three places logout must clear: the web cookie, the saved
        // preference and the Warden static.
        CookieManager.getInstance().setCookie(HOME, "access_token=t1");
        SharedPreferencesUtils.putString(mApp, "access_token", "t1");
        Warden.mAccessToken = "t1";
        call(mMain.get(), "warden://api/logout?redirect=www.sitehub.example/auth/me");
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertEquals("", SharedPreferencesUtils.getString(mApp, "access_token"));
        assertEquals("", Warden.mAccessToken);
        Intent intent = nextStarted();
        assertEquals(mMain.get().getClass().getName(), intent.getComponent().getClassName());
        // The relaunch names the main screen's own class, so it is handed to the existing instance
        // instead of being built anew.
        mMain.newIntent(intent); // singleTask: the running main screen gets it
        assertEquals("http://www.sitehub.example/auth/me", AppStart.webView(mMain.get()).getUrl());
    }

    @Test
    public void shareShowsSheetThatSendsPageToWeChat() throws Exception {
        call(mMain.get(), "warden://api/share?title=News&content=Today&link=" + Uri.encode(HOME + "/page/news"));
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        int wechat = 0;
        // Scans the sheet's adapter for the first entry whose shareType is 2, the entry that sends
        // to a WeChat chat (scene WXSceneSession below).
        while (((ShareItem) grid.getAdapter().getItem(wechat)).shareType != 2) {
            wechat++;
        }
        // A null view is enough, because the grid only passes the position and id on to its item
        // click listener.
        grid.performItemClick(null, wechat, wechat);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sLastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("News", req.message.title);
        assertEquals("Today", req.message.description);
        assertEquals(HOME + "/page/news", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Choosing a target also dismisses the share sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showPicturesPagesAndSavesLongPressedPicture() throws Exception {
        String a = "https://pic.sitehub.example/img/a.png", b = "https://pic.sitehub.example/img/b.png";
        // startPicIndex is zero-based, so index 1 opens on the second of the two comma-separated
        // URLs and the counter reads "2/2".
        call(mMain.get(), "warden://api/showPictures?startPicIndex=1&pictureUrls=" + a + "," + b);
        Activity viewer = AppStart.start(nextStarted());
        assertEquals(ViewPicturesActivity.class, viewer.getClass());
        TextView page = (TextView) viewer.findViewById(R.id.tv_page);
        assertEquals("2/2", page.getText());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The pager builds its current page first, so child 0 is the page for index 1 (image b),
        // not image a.
        final View shown = pager.getChildAt(0); // the start page, made first
        // The long press is only meaningful once Glide has replaced the placeholder with the
        // loaded bitmap.
        AppStart.runUntil(() -> ((ImageView) shown).getDrawable() instanceof GlideBitmapDrawable);
        shown.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The saved copy lands under the public Pictures directory, in a folder named after the
        // package, with a file name of Utils.hash of the picture URL plus ".png".
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mApp.getPackageName() + "/" + Utils.hash(b) + ".png");
        AppStart.runUntil(() -> mApp.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap bitmap = ((GlideBitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // Only the dimensions are compared, joined as "WxH" so a failure shows both sizes.
        assertEquals(bitmap.getWidth() + "x" + bitmap.getHeight(), file.getWidth() + "x" + file.getHeight());
        pager.setCurrentItem(0);
        // Moving the pager back to index 0 updates the counter to "1/2".
        assertEquals("1/2", page.getText());
    }

    @Test
    public void wxLoginAndWxPaySendTheirRequestsToWeChat() throws Exception {
        call(mMain.get(), "warden://api/wxLogin?redirect=" + Uri.encode(HOME + "/auth/me"));
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sLastReq).scope);
        // The redirect is not followed yet; it is stored on the application instance for later
        // use.
        assertEquals(HOME + "/auth/me", KZApplication.getInstance().mWxRedirectUrl);

        call(mMain.get(), "warden://api/wxPay?appid=wx1&partnerid=p1&prepayid=pp1&noncestr=n1&timestamp=99&sign=s1");
        PayReq pay = (PayReq) WXAPIFactory.sLastReq;
        // Each query parameter lands in the matching PayReq field, while packageValue is the fixed
        // "Sign=WXPay"; joining them into one string makes a failure show every field at once.
        assertEquals("wx1 p1 pp1 Sign=WXPay n1 99 s1", pay.appId + " " + pay.partnerId + " " + pay.prepayId + " "
                + pay.packageValue + " " + pay.nonceStr + " " + pay.timeStamp + " " + pay.sign);
    }

    @Test
    public void nativePostOpensPublishTopicForForum() throws Exception {
        Activity club = club();
        // postType 1 with a forumId opens the topic editor for that forum; placeholder is sent but
        // not checked here.
        call(club, "warden://api/nativePost?postType=1&forumId=f1&placeholder=x");
        Intent intent = nextStarted();
        assertEquals(PublishTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("f1", intent.getStringExtra("forum_id"));
    }

    @Test
    public void recordRecordsWhilePressedUploadsAndCallsBackWithUrl() throws Exception {
        call(mMain.get(), "warden://api/record?callback=onRecord");
        // The recorder is started for a result; Robolectric does not create it, so it is built
        // from that intent on the next line.
        IntentForResult started = startedForResult(mMain.get());
        ActivityController<RecordAudioActivity> record = Robolectric.buildActivity(RecordAudioActivity.class,
                started.intent).setup();
        View button = record.get().findViewById(R.id.btn_record);
        final TextView timer = (TextView) record.get().findViewById(R.id.tv_timer);
        // A press released at once is rejected: the "too short" toast appears, and 200 ms later
        // the screen is still open.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        AppStart.runUntil(() -> mApp.getString(R.string.time_too_short).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(record.get().isFinishing());
        touch(button, MotionEvent.ACTION_DOWN);
        // Holds the button until the timer shows at least 00:01; comparing strings works because
        // the timer text is zero-padded minutes and seconds.
        AppStart.runUntil(() -> timer.getText().toString().compareTo("00:01") >= 0);
        touch(button, MotionEvent.ACTION_UP);
        // Releasing after a long enough hold finishes the recorder with RESULT_OK and the audio
        // path as an extra.
        assertTrue(record.get().isFinishing());
        Intent result = shadowOf(record.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(record.get()).getResultCode());
        // ShadowMediaRecorder writes nothing: the recording the real recorder leaves at its path
        byte[] audio = "m4a audio".getBytes();
        Files.write(new File(result.getStringExtra("extra_audio_path")).toPath(), audio);
        // The main screen gets the result as Android would deliver it, uploads the file and calls
        // onRecord with its URL; uploaded() checks the served bytes match what was written.
        shadowOf(mMain.get()).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertArrayEquals(audio, uploaded(callback("onRecord")));
    }

    @Test
    public void videoOperateTakesOrChoosesMp4UploadsAndCallsBack() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "camera.Video";
        camera.activityInfo.applicationInfo = mApp.getApplicationInfo();
        // Registers an activity for ACTION_VIDEO_CAPTURE so the capture intent resolves to a
        // camera app during the test.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // operateType 0 records a new video: the main screen starts RecordVideoActivity, which in
        // turn starts the capture for a result.
        call(mMain.get(), "warden://api/videoOperate?operateType=0&callback=onVideo");
        IntentForResult started = startedForResult(mMain.get());
        Activity recorder = Robolectric.buildActivity(RecordVideoActivity.class, started.intent).setup().get();
        IntentForResult capture = startedForResult(recorder);
        byte[] video = "mp4 video".getBytes();
        camera(recorder, capture, video);
        // The recorder's own result code and intent are passed back to the main screen unchanged.
        shadowOf(mMain.get()).receiveResult(started.intent, shadowOf(recorder).getResultCode(),
                shadowOf(recorder).getResultIntent());
        assertArrayEquals(video, uploaded(callback("onVideo")));

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File large = new File(movies, "large.mp4");
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            // A sparse file of 31 * 1024 * 1024 = 32505856 bytes: setLength sets the size without
            // writing data, and this size is rejected as too large.
            out.setLength(31 * 1024 * 1024);
        }
        // operateType 1 picks an existing video; the provider has no row for this media uri, so
        // the choice is reported as unsupported.
        choose("videoOperate?operateType=1&callback=onChosen", Uri.parse("content://media/external/video/media/7"));
        assertEquals(mApp.getString(R.string.unsupported_video), ShadowToast.getTextOfLatestToast());
        choose("videoOperate?operateType=1&callback=onChosen", Uri.fromFile(large));
        assertEquals(mApp.getString(R.string.too_large_video), ShadowToast.getTextOfLatestToast());
        File clip = new File(movies, "clip.mp4");
        Files.write(clip.toPath(), video);
        // A small readable mp4 passes both checks, is uploaded and reaches the onChosen callback.
        choose("videoOperate?operateType=1&callback=onChosen", Uri.fromFile(clip));
        assertArrayEquals(video, uploaded(callback("onChosen")));
    }

    @Test
    public void pictureOperateRotatesTakenPhotoOrUploadsChosenOneAndCallsBack() throws Exception {
        // operateType 0 starts the camera straight from the main screen, with no chooser dialog.
        call(mMain.get(), "warden://api/pictureOperate?operateType=0&callback=onPhoto");
        IntentForResult capture = startedForResult(mMain.get());
        File photo = new File(mApp.getCacheDir(), "taken.jpg");
        writeJpeg(photo, 40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The 40x20 photo is tagged as needing a 90-degree turn, as a sideways camera shot would
        // be.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        camera(mMain.get(), capture, Files.readAllBytes(photo.toPath()));
        byte[] rotated = uploaded(callback("onPhoto"));
        Bitmap bitmap = BitmapFactory.decodeByteArray(rotated, 0, rotated.length);
        // The uploaded image decodes as 20x40, so the EXIF rotation was applied before upload and
        // width and height swapped.
        assertEquals("20x40", bitmap.getWidth() + "x" + bitmap.getHeight());

        call(mMain.get(), "warden://api/pictureOperate?operateType=2&callback=onPicked");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IntentForResult pick = startedForResult(mMain.get());
        assertEquals("image/*", pick.intent.getType());
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.jpg");
        writeJpeg(picture, 30, 10);
        shadowOf(mMain.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked file is uploaded byte for byte, with no re-encoding.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded(callback("onPicked")));
    }

    @Test
    public void openShakeVibratesBeepsAndCallsBackOnceOnShake() throws Exception {
        // The feature flag and the sensor must exist before openShake so it finds an accelerometer
        // to listen to.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 300 ms duration and no preparation delay, so the shake
        // sound can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Keeps the shadow of each player created, so the test can check that the sound was
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        call(mMain.get(), "warden://api/openShake?callback=onShake&voiceOpen=true&vibrateOpen=true");
        WebView web = AppStart.webView(mMain.get());

        // A reading near rest must not fire the callback.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 9, 1}).build());
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onShake"));
        // A strong jolt on the x axis counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 9, 1}).build());
        assertEquals("javascript:onShake();", shadowOf(web).getLastLoadedUrl());
        assertEquals(200, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // After one shake no sensor listener is left, so the callback fires only once per
        // openShake call.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** The page asks for the call: its link reaches the web view's client. */
    private static void call(Activity activity, String url) {
        WebView web = AppStart.webView(activity);
        // True means the client took the link as an API call, so the web view does not navigate to
        // it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /** The club screen, opened by a forum link on the main screen's page. */
    private Activity club() throws Exception {
        WebView web = AppStart.webView(mMain.get());
        // A forum path under the site is intercepted by the client and opens the native club
        // screen instead of loading in the web view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, HOME + "/clubv2/forums/f1"));
        Activity club = AppStart.start(nextStarted());
        assertEquals(ClubActivity.class, club.getClass());
        return club;
    }

    /** A content picker answers the call with the uri. */
    private void choose(String api, Uri uri) {
        call(mMain.get(), "warden://api/" + api);
        IntentForResult pick = startedForResult(mMain.get());
        // Both pick flows must use ACTION_GET_CONTENT; the result then carries the given uri as
        // its data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(mMain.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda store the intent, since locals used in a lambda must
        // be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the check both waits for
        // the start and takes it.
        AppStart.runUntil(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity that the screen started for a result (plain starts are skipped). */
    private static IntentForResult startedForResult(Activity activity) {
        IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode < 0);
        return started;
    }

    /** Waits for the script that calls the page's callback and returns it. */
    private String callback(final String name) throws Exception {
        final WebView web = AppStart.webView(mMain.get());
        // String.valueOf turns a null last URL into "null", so the wait keeps going until the web
        // view loads the named callback.
        AppStart.runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + name + "("));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the site serves at the URL that the callback script passes on. */
    private static byte[] uploaded(String script) throws IOException {
        // The whole script must be one call passing a single quoted URL under the files path;
        // group 1 is that URL.
        Matcher m = Pattern.compile("javascript:\\w+\\('(https://pic\\.sitehub\\.example/files/[^']+)'\\);").matcher(script);
        // The script itself is the failure message, so a mismatch shows what the page was sent.
        assertTrue(script, m.matches());
        try (InputStream in = new URL(m.group(1)).openStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    private static void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the point (10, 10) lies inside the
        // button, and meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10, 10, 0));
    }

    /**
     * The device's media store, as far as these calls meet it: Android hands a file:// camera output
     * of an app below SDK 30 to it to scan, and passes the camera the content uri that it answers,
     * which opens the file; a media uri that it does not hold has no row.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The position of a path in this list is its id in the content uri handed out, so call and
         * openFile must agree on it.
         */
        private final List<String> mFiles = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each scan request adds a new entry even for a path seen before, so the first path
            // gets .../file/0 and the second .../file/1.
            mFiles.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (mFiles.size() - 1)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri's last segment is parsed back into the list index, so only uris made by
            // call() can be opened.
            return ParcelFileDescriptor.open(new File(mFiles.get(Integer.parseInt(uri.getLastPathSegment()))),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows for any query, which is how a media uri the provider does not hold looks to
            // the app.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The camera app: writes what it took to the output that it was given and answers OK. */
    private void camera(Activity caller, IntentForResult capture, byte[] taken) throws IOException {
        try (OutputStream out = mApp.getContentResolver().openOutputStream(
                (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(taken);
        }
        // A null data intent with RESULT_OK matches a camera that wrote to EXTRA_OUTPUT, so the
        // caller must read the capture from there.
        shadowOf(caller).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        // The parent may be a public storage directory that does not exist yet in the test file
        // system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap of the given size is encoded at quality 90; only its
            // dimensions matter to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
