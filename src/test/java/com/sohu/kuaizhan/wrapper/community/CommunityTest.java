package com.sohu.kuaizhan.wrapper.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Servers;

/**
 * Jobs D1-D3: a topic written on the publish screen that the club page's nativePost opens, with
 * its pictures, recorded audio, tag and location, reaches the replacement site server through
 * SendTopicService; the panel's rules for sending, media, tags and emoji.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityTest.FileWritingMediaRecorder.class)
public class CommunityTest {
    private static final String HOME = "https://www.sitehub.example";
    private static final byte[] CLIP = "recorded AAC audio".getBytes();
    private static File state;
    private static Closeable servers;

    /**
     * Robolectric's recorder writes no file; a device's recorder leaves the recording at its output
     * path when it stops, and so does this one.
     */
    @Implements(MediaRecorder.class)
    public static class FileWritingMediaRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), CLIP);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeClass
    public static void startServers() throws IOException {
        state = new File("target/stub-state/community-" + System.currentTimeMillis());
        new File(state, "forums").mkdirs();
        servers = Servers.launch(state, "site");
    }

    @AfterClass
    public static void stopServers() throws IOException {
        servers.close();
    }

    /** Loads the site config as the splash does: the URL rules read it. */
    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0); // the recording bar's minute passes at once

        final boolean[] ready = {ConfigManager.getInstance().mNavInfo != null};
        if (!ready[0]) {
            ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
                @Override
                public void onConfigReady() {
                    ready[0] = true;
                }
            });
            AppStart.runUntil(() -> ready[0]);
        }
    }

    @Test
    public void topicWithPicturesAudioTagAndLocationReachesTheSiteAndTheClubPageReloads() throws Exception {
        TencentLocationManager.setDevicePosition(31.23, 121.47, "上海市黄浦区");
        File[] pictures = {picture("a.png", 0xffcc3333), picture("b.png", 0xff3333cc)};
        Activity club = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), ClubActivity.class)
                .putExtra("url", HOME + "/clubv2/forums/main"));
        WebView web = AppStart.webView(club);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "warden://api/nativePost?postType=1&forumId=main");
        final PublishTopicActivity publish = (PublishTopicActivity) AppStart.startNext();
        final TextView location = (TextView) publish.findViewById(R.id.tv_location);
        AppStart.runUntil(() -> "上海市黄浦区".equals(location.getText().toString()));
        ((EditText) publish.findViewById(R.id.et_title)).setText("周末活动");
        ((EditText) publish.findViewById(R.id.et_content)).setText("大家来报名");

        publish.findViewById(R.id.layout_image).performClick();
        GridView grid = find(publish, GridView.class);
        grid.performItemClick(null, 0, 0);
        AppStart.startNext();
        assertEquals(3, grid.getAdapter().getCount());

        publish.findViewById(R.id.layout_record_audio).performClick();
        record(publish, true);
        AppStart.runUntil(() -> publish.findViewById(R.id.layout_play_audio).isShown());
        final View tagIndicator = publish.findViewById(R.id.tag_indicator);
        AppStart.runUntil(() -> tagIndicator.getVisibility() == View.VISIBLE);

        publish.findViewById(R.id.btn_send).performClick();
        assertTrue(publish.isFinishing());
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SendTopicService.class, send).create().startCommand(0, 1);
        AppStart.runUntil(() -> shadowOf(web).getReloadInvocations() == 1);

        JsonObject topic = Servers.readJson(new File(state, "forums/main.json")).getAsJsonObject()
                .getAsJsonArray("topics").get(0).getAsJsonObject();
        assertEquals("周末活动", topic.get("title").getAsString());
        assertEquals("大家来报名", topic.get("content").getAsString());
        assertEquals("[\"1\"]", topic.get("tag_ids").toString());
        assertEquals("上海市黄浦区", topic.get("geo_address").getAsString());
        assertEquals("121.47", topic.get("geo_longitude").getAsString());
        assertEquals("31.23", topic.get("geo_latitude").getAsString());
        JsonArray photos = topic.getAsJsonArray("attachment_urls");
        assertEquals(2, photos.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(Arrays.equals(Files.readAllBytes(pictures[i].toPath()), download(photos.get(i).getAsString())));
        }
        String audio = JsonParser.parseString(topic.getAsJsonArray("audios").get(0).getAsString())
                .getAsJsonObject().get("url").getAsString();
        assertTrue(Arrays.equals(CLIP, download(audio)));
    }

    /**
     * Presses the audio panel until the recording runs and its bar moves (and, for a whole clip,
     * the counter has counted a second down), then lifts the finger.
     */
    private static void record(Activity publish, boolean whole) throws Exception {
        View panel = (View) publish.findViewById(R.id.layout_audio_record).getParent();
        TextView counter = (TextView) publish.findViewById(R.id.tv_recorded_time);
        View bar = ((ViewGroup) publish.findViewById(R.id.recording_indicator)).getChildAt(1);
        long time = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppStart.runUntil(() -> bar.getLayoutParams().width > 0 && !(whole && "60“".equals(counter.getText().toString())));
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture in the device's public Pictures folder, where the picker finds it. */
    private static File picture(String name, int color) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first view of the type on the screen. */
    private static <T extends View> T find(Activity activity, Class<T> type) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
