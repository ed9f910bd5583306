/*
 * Drives the live module's screens under Robolectric (entry list, start form, host, player and end
 * screen) against local servers that Servers launches once for the class over JSON state files.
 * Each test picks a user through login and a site through ApplicationProxy, and seeds data through
 * the same LiveService the app calls. It then builds each activity by hand from the intent the
 * previous screen started. Network replies and timers only land while the paused main looper runs,
 * so waitFor, settle and elapse advance it between steps. Chat between the host and viewer screens
 * passes through the in-process IM client, which keeps one client per id for all screens.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.sohu.kuaizhan.wrapper.AppStart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveBeginActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveEndActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.PlayerActivity;
import lib.kuaizhan.sohu.com.livemodule.live.adapter.AvatarAdapter;
import lib.kuaizhan.sohu.com.livemodule.live.adapter.LiveAdapter;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;
import lib.kuaizhan.sohu.com.livemodule.live.util.NetState;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class LiveModuleTest {
    /**
     * The site whose live.json entry lists 13800000001, u1's mobile, as a phone; u2's number is
     * not listed there, and u2 gets no start button. setUp restores this site before every test.
     */
    private static final String SITE = "1000";
    /**
     * Handle for the servers started in startServers, closed once in stopServers after the last
     * test.
     */
    private static Closeable servers;
    /**
     * State directory the servers are given; aLoadMoreThatFailsIsAskedForAgain rewrites its
     * accounts.json in the middle of the test to add a user.
     */
    private static File state;
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        // The millisecond timestamp gives each run its own directory under target, so no state
        // from an earlier run is read back.
        state = new File("target/stub-state/live-" + System.currentTimeMillis());
        state.mkdirs();
        // Site 1000 allows u1's phone. Sites 1001 and 1002 start empty and belong to the two
        // paging tests, so their lists hold only what those tests create. A site missing from this
        // map, such as 999, is what the permission test uses to get a denial.
        Files.writeString(new File(state, "live.json").toPath(), """
                {"sites": {"1000": {"phones": ["13800000001"]}, "1001": {}, "1002": {}}}""");
        // u1 and u2 have mobiles and u3 has an empty one, which the permission test expects to
        // draw the live_mobile_null toast; u4 is absent, and aLoadMoreThatFailsIsAskedForAgain
        // depends on that.
        Files.writeString(new File(state, "accounts.json").toPath(), """
                {"codes": {}, "tokens": {}, "users": {%s, %s, %s}}""".formatted(
                user("u1", "主播一号", "13800000001"), user("u2", "观众二号", "13800000002"), user("u3", "无号", "")));
        // Comes after both files are written, since the servers are given this directory to read.
        servers = Servers.launch(state, "live", "site");
        AppStart.freshProcessState();
    }

    /**
     * Builds one entry of the users map: the key and _id are the id, the signature is 签名 plus the
     * id (the details dialog test expects 签名u1), and only the large avatar is set. For example,
     * user("u3", "无号", "") gives u3 an empty mobile.
     */
    private static String user(String id, String nick, String mobile) {
        return """
                "%1$s": {"_id": "%1$s", "nick": "%2$s", "signature": "签名%1$s", "mobile": "%3$s",
                "avatar": {"large": "https://pic.sitehub.example/img/%1$s.png", "mid": "", "tiny": ""}}""".formatted(id, nick, mobile);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the proxy is pointed at it again
        // each time. The site also goes back to SITE after tests that switched to 1001, 1002 or
        // 999.
        app = RuntimeEnvironment.getApplication();
        ApplicationProxy.getInstance().setApplication(app);
        ApplicationProxy.getInstance().setSiteId(SITE);
    }

    private void login(String userId) {
        // Signs a user in by writing the id under the user_id preference. Screens built afterwards
        // act as that user, so tests switch users by calling this again before building the next
        // screen.
        SharedPreferencesUtils.putString(app, "user_id", userId);
    }

    private static LiveService live() {
        // The same service the app's screens use, so tests can seed streams and read back what the
        // screens changed on the server.
        return LiveApi.getInstance().getLiveService();
    }

    /** Runs the main looper until the value is there (not null, not false). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // 1500 rounds with a 20 ms sleep give roughly 30 seconds before the AssertionError. The
        // looper is idled first in each round so that callbacks posted by finished requests run
        // before the check.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            // Boolean.FALSE counts as not ready, so a Callable<Boolean> condition can be waited
            // on; once it holds, Boolean.TRUE is returned.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // The sleep lets request threads make progress while the main looper is paused.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A playback of the owner's, made through the live server as the host screens make it. */
    private static String playback(String site, String owner, String title) throws Exception {
        // Creates the stream under a name the server assigns. It then sets the title with intro 简介
        // (checked by the playback test's content tab), opens the owner's chat room, and sets a
        // video URL built from the stream name.
        String name = live().createStream(site, "scene").execute().body().getStreamName();
        live().setSceneConfig(site, name, title, "简介").execute();
        live().createChatRoom(site, owner, name).execute();
        live().setVideoUrl(site, name, "https://api.livestore.example/cos/tj/x/video/" + name + ".mp4", 60).execute();
        return name;
    }

    /**
     * Looks only at attached children, so a row not laid out yet gives null, which waitFor treats
     * as not ready.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.live_list_item_title)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void liveListShowsOwnersAndTheOwnerDeletes() throws Exception {
        final String name = playback(SITE, "u1", "回放一");
        login("u1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kuaizhan://live"));
        assertEquals(LiveEnterActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class, intent).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        View row = waitFor(() -> row(recycler, "回放一"));

        row.performClick();
        // Robolectric does not start the activity the row asked for, so the player is built from
        // the recorded intent.
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The header reads 主播： followed by the owner's nick from accounts.json, so 主播一号 shows that
        // u1's profile was fetched.
        waitFor(() -> ((TextView) player.findViewById(R.id.tv_username)).getText().toString().equals("主播：主播一号"));

        // As the owner, u1 gets a confirm dialog on a long press; its positive button deletes the
        // stream.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_positive).performClick();
        waitFor(() -> row(recycler, "回放一") == null);
        // Reads back only the first page (index 0) from the server.
        for (LiveData data : live().getLiveList(SITE, 0).execute().body()) {
            assertTrue(!name.equals(data.getStreamName()));
        }
    }

    /** Runs the main looper until no request of the app is under way. */
    private static void settle() throws Exception {
        // The app's normal OkHttp client; only calls running on it are counted. The final idle
        // runs the callbacks posted by the last reply.
        final Dispatcher dispatcher = OkHttpManager.getInstance().getNormalClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the seconds pass on the main thread's clock, one by one. */
    private static void elapse(int seconds) {
        // Advances the paused main looper's clock one second at a time, running the tasks that
        // fall due in each step.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startFormCreatesTheStreamAndOpensTheHostScreen() throws Exception {
        login("u1");
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        final View start = list.findViewById(R.id.iv_start_live);
        // The start button shows only once the permission check for u1 has returned.
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        Activity form = Robolectric.buildActivity(LiveBeginActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("我的直播");
        ((EditText) form.findViewById(R.id.et_msg)).setText("直播简介");
        // The counter reads the title's length over its limit: 我的直播 is 4 characters, out of 30.
        assertEquals("4/30", text(form, R.id.tv_title_num));
        form.findViewById(R.id.btn_start).performClick();
        // The form starts the host screen only after its server calls return, hence the wait.
        Intent host = waitFor(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(LiveActivity.class.getName(), host.getComponent().getClassName());
        // The form closes itself and hands the host an rtmp push URL.
        assertTrue(form.isFinishing() && host.getStringExtra("pushUrl").startsWith("rtmp://"));
        // The title and intro typed in the form reached the server under the stream name passed to
        // the host.
        LiveData scene = live().getSceneConfig(SITE, host.getStringExtra("streamName")).execute().body();
        assertEquals("我的直播", scene.getSceneName());
        assertEquals("直播简介", scene.getSceneIntroduce());
    }

    @Test
    public void hostAndViewerChatThenTheEndScreenUploadsAndTheListReloads() throws Exception {
        // The stream is made here, and the host screen is opened directly with the extras the
        // start form would pass.
        String name = live().createStream(SITE, "scene").execute().body().getStreamName();
        live().setSceneConfig(SITE, name, "直播二", "").execute();
        Intent intent = new Intent(app, LiveActivity.class).putExtra("pushUrl", "rtmp://push/" + name)
                .putExtra("streamName", name).putExtra("liveTitle", "直播二");
        login("u1");
        ActivityController<LiveActivity> hostScreen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        final LiveActivity host = hostScreen.get();
        // Polls the server until the host screen has registered a chat room for the stream.
        waitFor(() -> live().getMemberList(SITE, name).execute().body().getRoomId());
        // Three seconds pass on the main clock before the server is expected to report
        // STATUS_LIVING.
        elapse(3);
        waitFor(() -> live().getLiveData(SITE, name).execute().body().getStatus() == LiveData.STATUS_LIVING);
        assertEquals(View.VISIBLE, host.findViewById(R.id.img_bt_share).getVisibility());

        // a viewer opens the live from the list, joins the chat room and says something
        login("u2");
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> row(recycler, "直播二")).performClick();
        ActivityController<PlayerActivity> viewerScreen = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        final PlayerActivity viewer = viewerScreen.get();
        final List<AVIMTextMessage> hostMessages = ((RoomMessagesView) host.findViewById(R.id.message_view)).messageList;
        // The viewer's entry reaches the host as a first message from u2, before any chat text.
        waitFor(() -> hostMessages.size() == 1 && "u2".equals(hostMessages.get(0).getFrom()));
        waitFor(() -> "观看人数 1".equals(text(host, R.id.tv_audience_num)));
        ((EditText) viewer.findViewById(R.id.edit_text)).setText("主播好");
        viewer.findViewById(R.id.btn_send).performClick();
        // The text typed by the viewer arrives at the host as the second message.
        waitFor(() -> hostMessages.size() == 2 && "主播好".equals(hostMessages.get(1).getText()));
        assertTrue(live().getMemberList(SITE, name).execute().body().getMembers().contains("u2"));

        // the viewer leaves and comes back; the host's count follows each time
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
        viewerScreen.pause().stop().destroy();
        waitFor(() -> "观看人数 0".equals(text(host, R.id.tv_audience_num)));
        // Only the host, u1, is left in the room once the viewer's screen is destroyed.
        assertEquals(Arrays.asList("u1"), live().getMemberList(SITE, name).execute().body().getMembers());
        // Reopening from the list is a second entry by u2, which the end screen counts below.
        final PlayerActivity again = openFromList("直播二");
        waitFor(() -> "观看人数 1".equals(text(host, R.id.tv_audience_num)));

        // Back asks first; ending tells the viewer and opens the end screen
        elapse(2);
        // A full press of Back on the host opens a confirm dialog instead of finishing.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!host.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_positive).performClick();
        // The viewer's second screen closes when the host ends the live.
        waitFor(() -> again.isFinishing());
        // The end screen's intent is taken here and built by hand below, as with the other
        // screens.
        Intent end = shadowOf(host).getNextStartedActivity();
        assertTrue(host.isFinishing());
        hostScreen.pause().stop().destroy();

        login("u1");
        // The owner's list is built before the end screen, so its reload after the upload can be
        // seen.
        Activity ownerList = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        final RecyclerView ownerRecycler = (RecyclerView) ownerList.findViewById(R.id.recyclerView);
        Activity endScreen = Robolectric.buildActivity(LiveEndActivity.class, end).setup().get();
        // Two viewer entries and one chat message came before this, matching 2 in tv_join and 1 in
        // tv_text.
        assertEquals("2", text(endScreen, R.id.tv_join));
        assertEquals("1", text(endScreen, R.id.tv_text));
        assertEquals("直播时长00:02", text(endScreen, R.id.tv_time));
        endScreen.findViewById(R.id.btn_upload).performClick();
        // The wait returns the latest dialog once it is a CommonDialog, or null until then; its
        // positive button then confirms the upload.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog ? ShadowDialog.getLatestDialog() : null).findViewById(R.id.live_dialog_positive).performClick();
        View row = waitFor(() -> row(ownerRecycler, "直播二"));
        // The reloaded row shows the second type marker for the uploaded live.
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_list_item_type_2).getVisibility());
        LiveData data = live().getLiveData(SITE, name).execute().body();
        // The server keeps the two seconds the end screen showed as 00:02.
        assertEquals(2, data.getDuration());
        byte[] recording = Files.readAllBytes(new File(end.getStringExtra("local_video_path")).toPath());
        // The bytes recorded on the device match those served at the video URL the server now
        // holds, so the whole file was uploaded.
        assertTrue(Arrays.equals(recording, new OkHttpClient().newCall(new Request.Builder().url(data.getVideoUrl()).build()).execute().body().bytes()));
    }

    private static void say(String from, String room, String type, String text) {
        // Opens a second client in this process as another user, outside any screen.
        AVIMClient client = AVIMClient.getInstance(from, "Mobile");
        // The callbacks do nothing. The in-process client marks itself open and adds the member
        // before posting each callback, so the send below works without waiting.
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        AVIMConversation conversation = client.getConversation(room);
        AVIMConversationCallback done = new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        };
        conversation.join(done);
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        HashMap<String, Object> attrs = new HashMap<>();
        // Type and sender nickname travel in the message attributes; the playback test sees only
        // the type "1" message listed, not the empty type "3" one.
        attrs.put("Live_Message_Type_KEY", type);
        attrs.put("Live_Message_Sender_Nickname", from);
        message.setAttrs(attrs);
        conversation.sendMessage(message, done);
    }

    private PlayerActivity openFromList(String title) throws Exception {
        // Builds a fresh list as whoever is logged in and opens the player for the row with that
        // title.
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> row(recycler, title)).performClick();
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void playbackPlaysByHandWithTheChatHistoryWhoseSendersShowTheirDetails() throws Exception {
        String name = playback(SITE, "u1", "回放三");
        // The chat room made by playback() is read back from the live data.
        String room = live().getLiveData(SITE, name).execute().body().getRoomId();
        // Both messages are sent before the player opens, so the player can only get them from the
        // history.
        say("u1", room, "3", "");
        say("u1", room, "1", "欢迎");
        login("u2");
        final PlayerActivity player = openFromList("回放三");
        final RoomMessagesView messages = (RoomMessagesView) player.findViewById(R.id.message_view);
        // Of the two messages, only the type 1 greeting is listed.
        waitFor(() -> messages.messageList.size() == 1 && "欢迎".equals(messages.messageList.get(0).getText()));
        assertEquals("回看时不能发言", ((EditText) player.findViewById(R.id.edit_text)).getHint().toString());
        assertEquals("回放", text(player, R.id.tv_live_status));

        KSYTextureView video = (KSYTextureView) player.findViewById(R.id.player_texture_view);
        // Playback does not start on its own; the play button starts it.
        assertTrue(!video.isPlaying());
        player.findViewById(R.id.btn_video_play).performClick();
        assertTrue(video.isPlaying());
        player.findViewById(R.id.bt_content_view).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.content_view).getVisibility());
        // The intro 简介 was set by playback().
        assertEquals("简介", text(player, R.id.tv_content));
        // Switches back to the message tab before the message list is clicked below.
        player.findViewById(R.id.bt_message_view).performClick();

        // Back in full screen only leaves full screen
        player.findViewById(R.id.bt_full_video).performClick();
        // Full screen turns the screen to landscape. A Back press then only restores portrait and
        // keeps the player open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(!player.isFinishing());

        ListView list = (ListView) messages.findViewById(R.id.listview);
        // A click on the first row, u1's greeting, opens the sender's details dialog fragment.
        list.performItemClick(null, 0, 0);
        DialogFragment details = waitFor(() -> (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog"));
        // The nick and signature are fetched for u1 from accounts.json.
        waitFor(() -> "主播一号".equals(((TextView) details.getDialog().findViewById(R.id.tv_username)).getText().toString()));
        assertEquals("签名u1", ((TextView) details.getDialog().findViewById(R.id.user_detail_sign)).getText().toString());
    }

    @Test
    public void permissionChecksCloseTheListOrKeepTheStartButtonHidden() throws Exception {
        login("u2");
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        // Uses settle rather than waitFor, since the check is that the button is still hidden
        // after every reply.
        settle();
        assertEquals(View.GONE, list.findViewById(R.id.iv_start_live).getVisibility());
        assertTrue(!list.isFinishing());

        login("u3");
        list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        // u3's empty mobile yields the live_mobile_null toast.
        waitFor(() -> app.getString(R.string.live_mobile_null).equals(ShadowToast.getTextOfLatestToast()));

        // Site 999 has no entry in live.json, so the list closes itself with the permission-denied
        // toast. setUp resets the site for the next test.
        ApplicationProxy.getInstance().setSiteId("999");
        final Activity closed = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        waitFor(() -> closed.isFinishing());
        assertEquals(app.getString(R.string.live_permission_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheOwnerMayDeleteAndMorePagesLoadAtTheEnd() throws Exception {
        ApplicationProxy.getInstance().setSiteId("1001");
        // Eleven playbacks by u1 on site 1001, one more than the ten the first page holds.
        for (int i = 0; i < 11; i++) {
            playback("1001", "u1", "第" + i + "场");
        }
        login("u2");
        Activity list = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The newest entry, 第10场, is on the first page. u2 is not its owner, so the long press
        // only shows a toast.
        waitFor(() -> row(recycler, "第10场")).performLongClick();
        assertEquals("你没有权限删除此直播活动", ShadowToast.getTextOfLatestToast());
        // Robolectric clears the latest dialog between tests, so null means no dialog opened here.
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(10, recycler.getAdapter().getItemCount());
        // Scrolling to the last of the ten rows and then reporting an idle scroll state asks for
        // the next page.
        recycler.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
    }

    @Test
    public void aFailedUploadOffersToRetry() throws Exception {
        // The recording goes into the app's files directory.
        String path = new File(app.getFilesDir(), "live.mp4").getPath();
        KSYStreamer recorder = new KSYStreamer(app);
        // Records for one second of the main clock, which the end screen shows as 00:01.
        recorder.startRecord(path);
        elapse(1);
        recorder.stopRecord();
        Intent end = new Intent(app, LiveEndActivity.class).putExtra("local_video_path", path)
                .putExtra("siteId", SITE).putExtra("streamName", "live-unknown").putExtra("title", "无此直播");
        Activity endScreen = Robolectric.buildActivity(LiveEndActivity.class, end).setup().get();
        assertEquals("直播时长00:01", text(endScreen, R.id.tv_time));
        endScreen.findViewById(R.id.btn_upload).performClick();
        Dialog retry = waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("直播上传失败！是否重新上传？", ((TextView) retry.findViewById(R.id.live_dialog_message)).getText().toString());
        retry.findViewById(R.id.live_dialog_positive).performClick();
        // The positive button retries: the old dialog goes and a new CommonDialog appears, while
        // the end screen stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog() != retry);
        assertTrue(!retry.isShowing() && !endScreen.isFinishing());
    }

    @Test
    public void anEmptyTitleWithNoStoredNumberStillStartsTheLive() throws Exception {
        login("u1");
        // Built with no intent extras and no title typed; the live still starts, under the default
        // title.
        Activity form = Robolectric.buildActivity(LiveBeginActivity.class).setup().get();
        form.findViewById(R.id.btn_start).performClick();
        Intent host = waitFor(() -> shadowOf(form).getNextStartedActivity());
        assertEquals("主播的直播活动", host.getStringExtra("liveTitle"));
    }

    @Test
    public void backBeforeThePlayerHasItsLiveClosesIt() {
        login("u2");
        // The intent carries no stream data.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup().get();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() throws Exception {
        // each page loads on this thread, so it is done once the looper is idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Site 1002, so this paging test sees only its own eleven entries.
        ApplicationProxy.getInstance().setSiteId("1002");
        // Made first, so u4's playback is the oldest and lands on the second page.
        playback("1002", "u4", "最早一场");
        for (int i = 0; i < 10; i++) {
            playback("1002", "u1", "场次" + i);
        }
        login("u2");
        RecyclerView recycler = (RecyclerView) Robolectric.buildActivity(LiveEnterActivity.class).setup().get().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls to the tenth row, the last of the first page.
        recycler.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // the owner of the eleventh entry has no profile yet, so that page fails
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        Path accounts = new File(state, "accounts.json").toPath();
        // Adds u4 to the users map by matching the exact "users": { text written in startServers.
        // A change in that spacing would leave the file unchanged and the page still failing.
        Files.writeString(accounts, Files.readString(accounts).replace("\"users\": {", "\"users\": {" + user("u4", "四号", "") + ", "));
        // A second idle scroll state asks for the failed page again.
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, recycler.getAdapter().getItemCount());
    }

    @Test
    public void wifiAndMobileTogetherCountAsConnected() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both wifi and mobile report connected, and NetState still answers NETWORK_WIFI.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
        assertEquals(NetState.NETWORK_WIFI, NetState.getNetWorkState(app));
    }

    @Test
    public void aNullListKeepsTheLiveListAsItIs() {
        LiveAdapter adapter = new LiveAdapter(app);
        // A LiveData read from an empty Parcel gives a one-item list.
        adapter.setData(Arrays.asList(LiveData.CREATOR.createFromParcel(Parcel.obtain())));
        // null leaves the earlier item in place.
        adapter.setData(null);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void aLateAvatarReplyLeavesTheRecycledRowAlone() throws Exception {
        AvatarAdapter avatars = new AvatarAdapter(app);
        // The raw Adapter type exposes createViewHolder and bindViewHolder, which drive binding
        // the way a RecyclerView would.
        RecyclerView.Adapter rows = avatars;
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(app), 0);
        avatars.setNamelist(Arrays.asList("u1"));
        // This first bind asks for u1's profile.
        rows.bindViewHolder(row, 0);
        // the row goes to a member with no profile before u1's reply is handled
        avatars.setNamelist(Arrays.asList("u9"));
        // u9 is in no users map, so the row's new member has no profile.
        rows.bindViewHolder(row, 0);
        // settle waits until both profile requests are done and their callbacks have run.
        settle();
        // Glide tags the image it loads a picture into
        assertNull(row.itemView.getTag());
    }
}
