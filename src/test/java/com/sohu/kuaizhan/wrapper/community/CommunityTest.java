/*
 * Drives the community publish screen under Robolectric against a stub site server. Forum files in
 * a state directory seed the tags and tag options, and the server collects posted topics in them.
 * A recorder shadow leaves a fixed clip at the output path, so a recorded sound can be uploaded
 * and compared byte for byte. Tests reach PublishTopicActivity either through the club page's
 * nativePost route or by building it directly with a forum id. They check the send rules, tags,
 * pictures, audio, video, emoji and location, and the intent handed to SendTopicService. Where the
 * service is run by hand, they read the forum file back and download each uploaded file to
 * compare. setUp loads the site config once per process, before the first test that needs it.
 */
package com.sohu.kuaizhan.wrapper.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.FlowTagAdapter;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Emoji;
import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import okhttp3.Dispatcher;
import pl.droidsonroids.gif.GifDrawable;

import stubserver.Servers;

/**
 * A topic written on the publish screen that the club page's nativePost opens, with
 * its pictures, recorded audio, tag and location, reaches the replacement site server through
 * SendTopicService; the panel's rules for sending, media, tags and emoji.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
@Config(shadows = CommunityTest.FileWritingMediaRecorder.class)
public class CommunityTest {
    private static final String HOME = "https://www.sitehub.example";
    /**
     * The bytes every stopped recording leaves at its output path; the uploaded audio must match
     * them.
     */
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
            // The real stop runs first, then the clip is written. stop() cannot throw a checked
            // exception, so an IOException is wrapped.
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
        // A new directory under target for each run, so the forum files start from the two seeded
        // here.
        state = new File("target/stub-state/community-" + System.currentTimeMillis());
        new File(state, "forums").mkdirs();
        // Forum required: tag 1 in use but locked, tag 2 in use. choose_option is true, and the
        // test shows a tag is then needed to send.
        Files.writeString(new File(state, "forums/required.json").toPath(), """
                {"tags": [%s, %s], "option": {"default_tag_id": "", "choose_option": true, "default_option": false},
                "topics": []}""".formatted(tag("1", true, true), tag("2", true, false)));
        // Forum many: six tags, 3 unused and 4 locked, so the picker lists 1, 2, 5 and 6. Tag 2 is
        // the default and starts selected.
        Files.writeString(new File(state, "forums/many.json").toPath(), """
                {"tags": [%s, %s, %s, %s, %s, %s], "option": {"default_tag_id": "2", "choose_option": false,
                "default_option": true}, "topics": []}""".formatted(tag("1", true, false), tag("2", true, false),
                tag("3", false, false), tag("4", true, true), tag("5", true, false), tag("6", true, false)));
        // Starts only the site server, whose state is the forums directory above.
        servers = Servers.launch(state, "site");
        AppStart.freshProcessState();
    }

    private static String tag(String id, boolean used, boolean locked) {
        // The id fills name, title and tag_id through %1$s; for example, tag("2", true, false)
        // gives name 标签2, tag_id "2", is_used true, is_locked false.
        return """
                {"name": "标签%1$s", "title": "标签%1$s", "tag_id": "%1$s", "is_default_tag": false, "is_used": %2$s,
                "is_locked": %3$s, "states": []}""".formatted(id, used, locked);
    }

    @AfterClass
    public static void stopServers() throws IOException {
        servers.close();
    }

    /** Loads the site config as the splash does: the URL rules read it. */
    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0); // the recording bar's minute passes at once
        // A one-element array, so the listener can flip it. If nav info is already loaded from an
        // earlier test, init is skipped.
        final boolean[] ready = {ConfigManager.getInstance().mNavInfo != null};
        if (!ready[0]) {
            ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
                @Override
                public void onConfigReady() {
                    ready[0] = true;
                }
            });
            // Blocks until the listener reports the config ready, since the URL rules read it.
            AppStart.runUntil(() -> ready[0]);
        }
    }

    @Test
    public void topicWithPicturesAudioTagAndLocationReachesTheSiteAndTheClubPageReloads() throws Exception {
        // The location stub answers with these coordinates and address; the topic must carry them.
        TencentLocationManager.setDevicePosition(31.23, 121.47, "上海市黄浦区");
        File[] pictures = {picture("a.png", 0xffcc3333), picture("b.png", 0xff3333cc)};
        Activity club = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), ClubActivity.class)
                .putExtra("url", HOME + "/clubv2/forums/main"));
        WebView web = AppStart.webView(club);
        // The club page's route to the native publish screen: post type 1 in forum main.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "warden://api/nativePost?postType=1&forumId=main");
        final PublishTopicActivity publish = (PublishTopicActivity) AppStart.startNext();
        final TextView location = (TextView) publish.findViewById(R.id.tv_location);
        // The location is looked up when the screen opens; sending waits for the address.
        AppStart.runUntil(() -> "上海市黄浦区".equals(location.getText().toString()));
        ((EditText) publish.findViewById(R.id.et_title)).setText("周末活动");
        ((EditText) publish.findViewById(R.id.et_content)).setText("大家来报名");

        publish.findViewById(R.id.layout_image).performClick();
        // The first GridView in the window is the photo grid; item 0 is the add tile, which opens
        // the picker.
        GridView grid = (GridView) AppStart.all(publish.getWindow().getDecorView(), GridView.class).get(0);
        grid.performItemClick(null, 0, 0);
        AppStart.startNext();
        // The picker returns both pictures, so the grid holds two photos plus the add tile.
        assertEquals(3, grid.getAdapter().getCount());

        publish.findViewById(R.id.layout_record_audio).performClick();
        record(publish, true);
        AppStart.runUntil(() -> publish.findViewById(R.id.layout_play_audio).isShown());
        final View tagIndicator = publish.findViewById(R.id.tag_indicator);
        // Waits for the tag indicator to show before sending; the stored topic later carries tag
        // 1.
        AppStart.runUntil(() -> tagIndicator.getVisibility() == View.VISIBLE);

        publish.findViewById(R.id.btn_send).performClick();
        // Sending closes the screen at once and hands the topic to the started service.
        assertTrue(publish.isFinishing());
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SendTopicService.class, send).create().startCommand(0, 1);
        // When the service finishes, the club page's web view is reloaded exactly once.
        AppStart.runUntil(() -> shadowOf(web).getReloadInvocations() == 1);

        JsonObject topic = topics("main").get(0).getAsJsonObject();
        assertEquals("周末活动", topic.get("title").getAsString());
        assertEquals("大家来报名", topic.get("content").getAsString());
        assertEquals("[\"1\"]", topic.get("tag_ids").toString());
        assertEquals("上海市黄浦区", topic.get("geo_address").getAsString());
        // Coordinates are stored as strings: longitude 121.47, latitude 31.23.
        assertEquals("121.47", topic.get("geo_longitude").getAsString());
        assertEquals("31.23", topic.get("geo_latitude").getAsString());
        JsonArray photos = topic.getAsJsonArray("attachment_urls");
        assertEquals(2, photos.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(Arrays.equals(Files.readAllBytes(pictures[i].toPath()), download(photos.get(i).getAsString())));
        }
        // Each audios entry is itself a JSON string, parsed again to get the uploaded file's url.
        String audio = JsonParser.parseString(topic.getAsJsonArray("audios").get(0).getAsString())
                .getAsJsonObject().get("url").getAsString();
        assertTrue(Arrays.equals(CLIP, download(audio)));
    }

    @Test
    public void locationFailsThenRetriesAndClearsAndTheTopBarCloses() throws Exception {
        // A null address makes the lookup fail, and the screen shows the failure text.
        TencentLocationManager.setDevicePosition(0, 0, null);
        PublishTopicActivity publish = publish("main").get();
        assertEquals(KZApplication.getInstance().mThemeColor, ((ColorDrawable) publish.findViewById(R.id.top_bar).getBackground()).getColor());
        assertEquals(publish.getString(R.string.public_page_title), text(publish, R.id.tv_comm_name));
        assertEquals(publish.getString(R.string.location_failed), text(publish, R.id.tv_location));
        TencentLocationManager.setDevicePosition(39.9, 116.4, "北京市东城区");
        // Tapping the location row looks it up again; idling the main looper delivers the answer.
        publish.findViewById(R.id.layout_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市东城区", text(publish, R.id.tv_location));
        // Clearing restores the add-location prompt and hides the clear button.
        publish.findViewById(R.id.tv_clear).performClick();
        assertEquals(publish.getString(R.string.add_location), text(publish, R.id.tv_location));
        assertEquals(View.GONE, publish.findViewById(R.id.tv_clear).getVisibility());
        ((EditText) publish.findViewById(R.id.et_content)).setText("无位置");
        publish.findViewById(R.id.btn_send).performClick();
        Intent cleared = sent();
        // With the location cleared, none of the three location extras is put on the send intent.
        assertEquals(null, cleared.getStringExtra("address"));
        assertEquals(null, cleared.getStringExtra("latitude"));
        assertEquals(null, cleared.getStringExtra("longitude"));
        publish = publish("main").get();
        publish.findViewById(R.id.iv_back_arrow).performClick();
        assertTrue(publish.isFinishing());
    }

    @Test
    public void sendNeedsContentAndTheRequiredTag() throws Exception {
        PublishTopicActivity publish = publish("required").get();
        Dispatcher calls = OkHttpManager.getInstance().getNormalClient().dispatcher();
        // Waits for the tag row and for every OkHttp call to finish, then idles the looper so
        // their posted callbacks run.
        AppStart.runUntil(() -> publish.findViewById(R.id.layout_selected_tag).isShown() && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the tag option has come
        TextView send = (TextView) publish.findViewById(R.id.btn_send);
        send.performClick();
        // With no title or content, send stays in the secondary colour and does nothing.
        assertEquals(publish.getResources().getColor(R.color.comm_second_text), send.getCurrentTextColor());
        ((EditText) publish.findViewById(R.id.et_title)).setText("只有标题");
        send.performClick();
        // A title alone does not send; content is required.
        assertFalse(publish.isFinishing());
        ((EditText) publish.findViewById(R.id.et_content)).setText("内容");
        assertEquals(publish.getResources().getColor(R.color.comm_main_text), send.getCurrentTextColor());
        send.performClick();
        // Content is there but no tag is chosen, so sending shows a toast and opens the tag list
        // instead.
        assertEquals(publish.getString(R.string.choose_tag_to_send), ShadowToast.getTextOfLatestToast());
        ViewGroup tags = (ViewGroup) publish.findViewById(R.id.layout_flow);
        assertTrue(tags.isShown());
        assertFalse(publish.isFinishing());
        // Tag 1 is locked and left out, so only tag 2 can be chosen.
        assertEquals(1, tags.getChildCount()); // the locked tag is not offered
        tags.getChildAt(0).performClick();
        send.performClick();
        assertTrue(publish.isFinishing());
        assertEquals("2", ((List<Tag>) sent().getSerializableExtra("tag_list")).get(0).tagId);
    }

    @Test
    public void atMostThreeTagsWithTheDefaultOneChosen() throws Exception {
        PublishTopicActivity publish = publish("many").get();
        View indicator = publish.findViewById(R.id.tag_indicator);
        AppStart.runUntil(() -> indicator.getVisibility() == View.VISIBLE);
        publish.findViewById(R.id.layout_selected_tag).performClick();
        ViewGroup tags = (ViewGroup) publish.findViewById(R.id.layout_flow);
        // Tag 3 is unused and tag 4 locked, so both are missing; tag 2 at index 1 comes
        // preselected as the default.
        assertEquals("[标签1, 标签2, 标签5, 标签6]", texts(tags));
        assertTrue(tags.getChildAt(1).isSelected());
        // Adding 标签1 and 标签5 makes three with the default; a fourth, 标签6, is refused with the
        // max_tag toast.
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        tags.getChildAt(3).performClick();
        assertEquals(publish.getString(R.string.max_tag), ShadowToast.getTextOfLatestToast());
        assertFalse(tags.getChildAt(3).isSelected());
        // Deselecting the default frees a place, so 标签6 can then be chosen, and 1, 5 and 6 are
        // sent.
        tags.getChildAt(1).performClick();
        assertFalse(tags.getChildAt(1).isSelected());
        tags.getChildAt(3).performClick();
        assertTrue(tags.getChildAt(3).isSelected());
        ((EditText) publish.findViewById(R.id.et_content)).setText("内容");
        publish.findViewById(R.id.btn_send).performClick();
        List<String> ids = new ArrayList<>();
        for (Tag tag : (List<Tag>) sent().getSerializableExtra("tag_list")) {
            ids.add(tag.tagId);
        }
        assertEquals("[1, 5, 6]", ids.toString());
    }

    @Test
    public void picturesArePickedPreviewedAndDeletedBeforeTheAddTile() throws Exception {
        picture("a.png", 0xffcc3333);
        picture("b.png", 0xff33cc33);
        PublishTopicActivity publish = publish("").get();
        TextView send = (TextView) publish.findViewById(R.id.btn_send);
        publish.findViewById(R.id.layout_image).performClick();
        GridView grid = (GridView) AppStart.all(publish.getWindow().getDecorView(), GridView.class).get(0);
        grid.performItemClick(null, 0, 0);
        AppStart.startNext();
        AppStart.runUntil(() -> grid.getChildCount() == 3);
        // The add tile is always last, after the picked pictures: here at index 2.
        assertEquals(R.drawable.ic_add, ((Photo) grid.getAdapter().getItem(2)).resId);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.image_indicator).getVisibility());
        assertEquals(publish.getResources().getColor(R.color.comm_main_text), send.getCurrentTextColor());

        grid.performItemClick(null, 1, 1);
        // Tapping a picture opens the picker in preview mode instead of picking again.
        Intent preview = shadowOf(publish).peekNextStartedActivity();
        assertTrue(preview.getBooleanExtra("preview", false));
        AppStart.startNext();
        assertEquals(3, grid.getAdapter().getCount());

        // Deleting the first picture moves b.png to the front; deleting again leaves only the add
        // tile.
        grid.getChildAt(0).findViewById(R.id.tv_delete_photo).performClick();
        assertTrue(((Photo) grid.getAdapter().getItem(0)).localUri.endsWith("b.png"));
        grid.getChildAt(0).findViewById(R.id.tv_delete_photo).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.image_indicator).getVisibility());
        assertEquals(publish.getResources().getColor(R.color.comm_second_text), send.getCurrentTextColor());
    }

    @Test
    public void aSecondSendKeepsEveryPictureAndTheGridItsAddTile() throws Exception {
        picture("a.png", 0xffcc3333);
        PublishTopicActivity publish = publish("").get();
        publish.findViewById(R.id.layout_image).performClick();
        GridView grid = (GridView) AppStart.all(publish.getWindow().getDecorView(), GridView.class).get(0);
        grid.performItemClick(null, 0, 0);
        AppStart.startNext();
        // The grid's count less the add tile.
        int pictures = grid.getAdapter().getCount() - 1;
        publish.findViewById(R.id.btn_send).performClick();
        // Two sends start two services; the first intent is skipped and the second checked.
        publish.findViewById(R.id.btn_send).performClick();
        sent();
        assertEquals(pictures, ((List<Photo>) sent().getSerializableExtra("photo_list")).size());
        // The add tile must still be last after sending.
        assertEquals(R.drawable.ic_add, ((Photo) grid.getAdapter().getItem(pictures)).resId);
    }

    @Test
    public void aStoppedOrReplacedClipReleasesItsPlayerAndAnHourReadsHMmSs() {
        // Every clip reports 2000 ms, so 3 s of idling finishes any clip that is playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final int[] finished = {0};
        AudioPlayer.PlayListener listener = new AudioPlayer.PlayListener() {
            @Override
            public void onPlayFinished() {
                finished[0]++;
            }

            @Override
            public void onPlayError() {
            }
        };
        AudioPlayer audio = new AudioPlayer();
        audio.playAudio("/sdcard/clip.aac", listener);
        // Stopping must release the player, which moves its shadow to END.
        audio.stopPlay();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Playing again replaces the running clip. Only the second one finishes, so onPlayFinished
        // runs once.
        audio.playAudio("/sdcard/clip.aac", listener);
        audio.playAudio("/sdcard/clip.aac", listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, finished[0]);
        // 3725 s is 1 h, 2 min and 5 s, so the time reads 1:02:05.
        assertEquals("1:02:05", TimeUtils.getTime(3725));
    }

    @Test
    public void tagLayoutMeasuresWhenItsTagsGrowAfterSetAdapter() {
        List<Tag> tags = new ArrayList<>();
        tags.add(new Tag());
        tags.get(0).name = "标签1";
        CommFlowLayout layout = new CommFlowLayout(RuntimeEnvironment.getApplication());
        layout.setAdapter(new FlowTagAdapter(RuntimeEnvironment.getApplication(), tags));
        // The list grows after setAdapter, and measuring must still create and size the tags.
        tags.add(tags.get(0));
        // Exactly 1000 px wide; a height spec of 0 is UNSPECIFIED, so the layout picks its own
        // height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        layout.layout(0, 0, 1000, layout.getMeasuredHeight());
        assertTrue(layout.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void shortRecordingIsDiscardedAndAClipPlaysAndClears() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        PublishTopicActivity publish = publish("").get();
        TextView send = (TextView) publish.findViewById(R.id.btn_send);
        publish.findViewById(R.id.layout_record_audio).performClick();
        // Lifting as soon as the bar moves makes the clip too short, so it is discarded with a
        // toast.
        record(publish, false);
        assertEquals(publish.getString(R.string.record_time_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.findViewById(R.id.layout_play_audio).isShown());
        assertEquals(publish.getResources().getColor(R.color.comm_second_text), send.getCurrentTextColor());

        record(publish, true); // the bar moves again
        assertTrue(publish.findViewById(R.id.layout_play_audio).isShown());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.audio_indicator).getVisibility());
        assertEquals(publish.getResources().getColor(R.color.comm_main_text), send.getCurrentTextColor());
        ImageView playing = (ImageView) publish.findViewById(R.id.iv_gif_audio);
        publish.findViewById(R.id.layout_play_audio).performClick();
        // While playing, the icon is a GIF; once the 2 s clip has ended it is replaced.
        assertTrue(playing.getDrawable() instanceof GifDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(playing.getDrawable() instanceof GifDrawable);

        // Closing the clip resets the panel to the press-to-record hint and greys send again.
        publish.findViewById(R.id.iv_close).performClick();
        assertFalse(publish.findViewById(R.id.layout_play_audio).isShown());
        assertEquals(publish.getString(R.string.press_start_record), text(publish, R.id.tv_hint));
        assertEquals(publish.getResources().getColor(R.color.comm_second_text), send.getCurrentTextColor());
    }

    @Test
    public void networkVideoFromTheClubVideoInfoOrARewrittenQqUrlPlaysInAWebPlayer() throws Exception {
        PublishTopicActivity publish = publish("").get();
        publish.findViewById(R.id.layout_record_video).performClick();
        publish.findViewById(R.id.layout_net_video).performClick();
        EditText url = (EditText) publish.findViewById(R.id.et_video_url);
        url.setText("http://example.com/v/1");
        publish.findViewById(R.id.btn_confirm).performClick();
        // A URL from an unsupported host is refused with a toast.
        assertEquals(publish.getString(R.string.wrong_video_url), ShadowToast.getTextOfLatestToast());
        url.setText("http://tv.sohu.com/20170101/n1234.shtml");
        publish.findViewById(R.id.btn_confirm).performClick();
        View video = publish.findViewById(R.id.iv_video_content);
        AppStart.runUntil(() -> video.isShown());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.video_indicator).getVisibility());
        video.performClick();
        // A video page's id is turned into the site's own player page, opened in a web view.
        assertEquals(HOME + "/club/video/sohu/n1234", AppStart.webView(AppStart.startNext()).getUrl());

        publish.findViewById(R.id.iv_delete_video).performClick();
        assertFalse(video.isShown());
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.video_indicator).getVisibility());
        publish.findViewById(R.id.layout_net_video).performClick();
        url.setText("https://v.qq.com/x/page/z0354oechk3.html?vid=z0354oechk3");
        publish.findViewById(R.id.btn_confirm).performClick();
        // A QQ video page is rewritten to the QQ iframe player with the same vid.
        String player = "http://v.qq.com/iframe/player.html?vid=z0354oechk3&tiny=0&auto=1";
        video.performClick();
        assertEquals(player, AppStart.webView(AppStart.startNext()).getUrl());
        publish.findViewById(R.id.btn_send).performClick();
        Intent send = sent();
        // Network videos are sent as type 100 with the player URL and video info naming the
        // provider.
        assertEquals(100, send.getIntExtra("video_type", 0));
        assertEquals(player, send.getStringExtra("video"));
        assertTrue(send.getStringExtra("video_info").contains("\"tencent\""));
    }

    @Test
    public void localVideoIsPickedShownByItsFirstFrameDeletedAndUploaded() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File movie = new File(dir, "clip.mp4");
        Files.write(movie.toPath(), "an MPEG-4 video".getBytes());
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff3366cc);
        // Every file descriptor the retriever opens maps to the movie's path, so the frame and
        // duration registered for it are found.
        DataSource.setFileDescriptorTransform((fd, offset) -> movie.getPath());
        ShadowMediaMetadataRetriever.addFrame(movie.getPath(), 1, frame);
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        PublishTopicActivity publish = publish("video").get();
        publish.findViewById(R.id.layout_record_video).performClick();
        publish.findViewById(R.id.layout_local_video).performClick();
        AppStart.startNext();
        ImageView video = (ImageView) publish.findViewById(R.id.iv_video_content);
        assertTrue(video.isShown());
        // The first frame is loaded off the main thread, so the test waits for a drawable.
        AppStart.runUntil(() -> video.getDrawable() != null);
        video.performClick();
        assertTrue(shadowOf(publish).peekNextStartedActivity().getBooleanExtra("preview", false));
        AppStart.startNext();
        assertTrue(video.isShown());
        publish.findViewById(R.id.iv_delete_video).performClick();
        assertFalse(video.isShown());
        assertEquals(publish.getResources().getColor(R.color.comm_second_text),
                ((TextView) publish.findViewById(R.id.btn_send)).getCurrentTextColor());

        publish.findViewById(R.id.layout_local_video).performClick();
        AppStart.startNext();
        ((EditText) publish.findViewById(R.id.et_title)).setText("视频");
        publish.findViewById(R.id.btn_send).performClick();
        Intent send = sent();
        // Local videos are sent as type 200; the service uploads the file and stores its url in
        // video_urls.
        assertEquals(200, send.getIntExtra("video_type", 0));
        Robolectric.buildService(SendTopicService.class, send).create().startCommand(0, 1);
        AppStart.runUntil(() -> topics("video").size() == 1);
        String url = topics("video").get(0).getAsJsonObject().getAsJsonArray("video_urls").get(0).getAsString();
        assertTrue(Arrays.equals(Files.readAllBytes(movie.toPath()), download(url)));
    }

    @Test
    public void emojiKeyboardWritesBothSetsIntoTheContentAndDeletes() throws Exception {
        ActivityController<PublishTopicActivity> controller = publish("");
        PublishTopicActivity publish = controller.get();
        // Gives the window focus, as on a device, before the emoji data is loaded and counted.
        controller.windowFocusChanged(true);
        AppStart.runUntil(() -> EmojiManager.getInstance().getBigerLiEmoji().size() == 23);
        publish.findViewById(R.id.layout_add_emoji).performClick();
        ViewPager pager = (ViewPager) publish.findViewById(R.id.emoji_viewpager);
        EditText content = (EditText) publish.findViewById(R.id.et_content);
        AppStart.runUntil(() -> pager.getChildCount() > 0);
        // Four pages in the emoji pager.
        assertEquals(4, pager.getAdapter().getCount());
        GridView page = (GridView) pager.getChildAt(0);
        assertEquals(19, page.getAdapter().getCount()); // 18 of 35, then the delete key
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        Emoji first = EmojiManager.getInstance().getHuEmoji().get(0);
        Emoji second = EmojiManager.getInstance().getHuEmoji().get(1);
        assertEquals(first.text + second.text, content.getText().toString());
        // Position 18 is the delete key; it removes the last emoji and keeps the first one's image
        // span.
        page.performItemClick(null, 18, 18);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.text, content.getText().toString());
        assertEquals(1, content.getText().getSpans(0, content.length(), ImageSpan.class).length);

        // The second set's tab jumps to page 2; on page 3, the page 2 indicator takes the bridge
        // colour.
        publish.findViewById(R.id.tv_bigerli_emoji).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(publish.getResources().getColor(R.color.comm_bridge_color),
                ((ColorDrawable) ((ImageView) publish.findViewById(R.id.page_2_indicator)).getDrawable()).getColor());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView gifs = null;
        // The pager keeps several pages as children, so the GIF page is found by its 13 items.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter().getCount() == 13) {
                gifs = (GridView) pager.getChildAt(i);
            }
        }
        gifs.performItemClick(null, 0, 0);
        Emoji gif = EmojiManager.getInstance().getBigerLiEmoji().get(0);
        assertEquals(first.text + gif.text, content.getText().toString());
        ImageSpan[] spans = content.getText().getSpans(first.text.length(), content.length(), ImageSpan.class);
        // Emoji from the second set are shown as animated GIF spans.
        assertTrue(spans[0].getDrawable() instanceof GifDrawable);
        publish.findViewById(R.id.tv_default_emoji).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void sendRefusedBySiteIsReported() throws Exception {
        // The site has no file for this forum, so it refuses the topic and the service shows a
        // failure toast.
        Intent send = new Intent(RuntimeEnvironment.getApplication(), SendTopicService.class)
                .putExtra("forum_id", "no-such-forum").putExtra("title", "t");
        Robolectric.buildService(SendTopicService.class, send).create().startCommand(0, 1);
        String message = RuntimeEnvironment.getApplication().getString(R.string.send_topic_failed);
        AppStart.runUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ActivityController<PublishTopicActivity> publish(String forumId) {
        // setup runs create, start and resume; the forum id decides which forum file the screen
        // reads.
        return Robolectric.buildActivity(PublishTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishTopicActivity.class).putExtra("forum_id", forumId)).setup();
    }

    private static Intent sent() {
        // Each call takes the next recorded service start, so successive calls return the intents
        // in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static JsonArray topics(String forum) throws IOException {
        File file = new File(state, "forums/" + forum + ".json");
        // A forum with no file yet has no topics, so an empty array is returned.
        return file.exists() ? Servers.readJson(file).getAsJsonObject().getAsJsonArray("topics") : new JsonArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts.toString();
    }

    /**
     * Presses the audio panel until the recording runs and its bar moves (and, for a whole clip,
     * the counter has counted a second down), then lifts the finger.
     */
    private static void record(Activity publish, boolean whole) throws Exception {
        // The touch goes to the record view's parent panel, which handles press and release.
        View panel = (View) publish.findViewById(R.id.layout_audio_record).getParent();
        TextView counter = (TextView) publish.findViewById(R.id.tv_recorded_time);
        View bar = ((ViewGroup) publish.findViewById(R.id.recording_indicator)).getChildAt(1);
        long time = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // For a whole clip, also waits until the counter has left 60“, meaning a second has been
        // counted.
        AppStart.runUntil(() -> bar.getLayoutParams().width > 0 && !(whole && "60“".equals(counter.getText().toString())));
        // The release is stamped 100 ms after the press.
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // touch rests for half a second after a clip
    }

    /** A picture in the device's public Pictures folder, where the picker finds it. */
    private static File picture(String name, int color) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 16×16 PNG of one colour, so two pictures differ and each upload can be compared byte
        // for byte.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole response, for comparison with the local file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
