/*
 * Runs the push SDK end to end under Robolectric against a stub "push" server kept in a temporary
 * directory. The server's app.json supplies the credentials, config.json (rewritten by the tests)
 * decides which channels the site opens, and state.json is read back to see the devices,
 * subscriptions, user ids and receive counts the server recorded. Each test clears FsPush's static
 * state in setUp, calls KzPush.initPush and polls with waitFor until the server or the preferences
 * show the result. It then publishes messages as the site does and runs SendAckService by hand,
 * because Robolectric only records started services.
 */
package com.sohu.kzpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.push.FsPush;
import com.sohu.kzpush.service.PushService;
import com.sohu.kzpush.service.SendAckService;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Servers;

/** KzPush through KzPush.initPush, as KZApplication starts it, against the replacement push server and its broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone: KZApplication would start a push registration of its own
public class KzPushTest {
    /**
     * The stub server's files for the whole class; tests both rewrite them and read them back.
     */
    private static File stateDir;
    private static Closeable servers;
    private static JsonObject pushApp;

    private Application app;
    /**
     * accessId names the site-wide topic "kzapp/<accessId>/#", next to each device's own topic.
     */
    private long accessId;

    @BeforeClass
    public static void startServers() throws Exception {
        stateDir = Files.createTempDirectory("push-state").toFile();
        servers = Servers.launch(stateDir, "push");
        pushApp = Servers.readJson(new File(stateDir, "push/app.json")).getAsJsonObject();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void setUp() throws Exception {
        // Both vendor channels are closed by default, so the FS channel is chosen unless a test
        // rewrites the config before it starts push.
        setPushConfig("{open_xm: false, open_hw: false}");
        // FsPush keeps its client, listener and token for the process: each test starts a new one
        if (FsPush.client != null) {
            // The previous test's client is released before the fields are cleared; otherwise the
            // reference to it would be lost.
            FsPush.client.unregisterResources();
        }
        for (String name : new String[]{"client", "listener", "callback", "authToken"}) {
            // Each name must match a static field declared in FsPush, or getDeclaredField throws
            // and every test fails in setUp.
            Field field = FsPush.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        accessId = pushApp.get("accessId").getAsLong();
    }

    /**
     * Starts push without waiting; used where a vendor channel is chosen and the FS subscriptions
     * are never made.
     */
    private void initPushOnly() {
        KzPush.enableDebug(false);
        KzPush.initPush(app, accessId, pushApp.get("accessKey").getAsString(),
                pushApp.get("requestToken").getAsString(), pushApp.get("siteId").getAsString());
    }

    private String initPush() throws Exception {
        initPushOnly();
        // The token read under "device_token" is the one whose server record is then polled.
        final String device = waitFor(() -> SharedPreferencesUtils.getString(app, "device_token"));
        // Two subscriptions are recorded once the device has joined both its site topic and its
        // own topic.
        waitFor(() -> device(device).getAsJsonArray("subscriptions").size() == 2);
        return device;
    }

    private static void setPushConfig(String json) throws Exception {
        Servers.writeJson(new File(stateDir, "push/config.json"), JsonParser.parseString(json));
    }

    private static JsonObject state(String name, String id) throws Exception {
        // state.json is keyed by collection and then by id. A missing key throws inside the
        // caller, which waitFor treats as not yet there.
        return Servers.readJson(new File(stateDir, "push/state.json")).getAsJsonObject().getAsJsonObject(name).getAsJsonObject(id);
    }

    private static JsonObject device(String deviceToken) throws Exception {
        return state("devices", deviceToken);
    }

    /** Sends a push as the site does, to all its devices or to one. */
    private static String publish(String deviceToken, String message) throws Exception {
        // The site request carries the message, the same parameters FsPush sends (each value
        // turned into a string), and a deviceToken only when one device is targeted; a null token
        // sends to the whole site.
        FormBody.Builder form = new FormBody.Builder().add("message", message);
        for (Map.Entry<String, Object> param : FsPush.kzParams().entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        if (deviceToken != null) {
            form.add("deviceToken", deviceToken);
        }
        Request request = new Request.Builder().url("http://push-host.example/api/v1/pushes").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The push id comes from data.pushId in the reply and is the key under "pushes" in the
            // server state.
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("pushId").getAsString();
        }
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // Up to 1500 tries with a 20 ms sleep between them give about 30 seconds before the
        // timeout. Each try first runs the main looper's pending tasks.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T result = condition.call();
                // A null or Boolean.FALSE result means not ready, so a condition can return either
                // a value, such as the device token, or a boolean.
                if (result != null && !Boolean.FALSE.equals(result)) {
                    return result;
                }
            } catch (Exception | AssertionError e) {
                // not there yet
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the receive ack that the message starts, runs SendAckService as the system would. */
    private void ack(String pushId) throws Exception {
        // The next started service must be the ack for this push. Each publish must therefore be
        // acked before the next one, or the intents come out of order and the push_id check fails.
        Intent start = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(pushId, start.getStringExtra("push_id"));
        Robolectric.buildService(SendAckService.class, start).create().startCommand(0, 1);
        // The server must have counted exactly one receive for this push.
        waitFor(() -> state("pushes", pushId).get("receive").getAsInt() == 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void initPushRegistersTheDeviceConnectsAndSubscribes() throws Exception {
        String device = initPush();
        assertEquals(device, SharedPreferencesUtils.getString(app, "deviceToken"));
        assertEquals(device, KzPush.getClientId());
        // This JSON array comparison is order-sensitive: the site topic must come before the
        // device topic.
        assertEquals(JsonParser.parseString("['kzapp/" + accessId + "/#', 'kzapp/" + device + "/#']"),
                device(device).get("subscriptions"));
        assertTrue(FsPush.client.isConnected());
    }

    @Test
    public void siteAndDeviceMessagesShowNotificationsAndAreAcked() throws Exception {
        String device = initPush();
        String sitePush = publish(null, "Hello site");
        ack(sitePush);
        String devicePush = publish(device, "Hello device");
        ack(devicePush);
        // A message containing '|' must still reach the notification whole, as the third text
        // check shows.
        ack(publish(device, "Tickets | prices"));
        // The notifications are read in posting order, which matches the order of publishing.
        waitFor(() -> notifications().size() == 3);
        assertEquals("Hello site", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello device", notifications().get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Tickets | prices", notifications().get(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pausedPushShowsNoNotificationUntilResumed() throws Exception {
        initPush();
        KzPush.pausePush();
        // While paused, a message is still received and acked, but no notification is posted.
        ack(publish(null, "Hidden"));
        assertTrue(notifications().isEmpty());
        KzPush.resumePush();
        ack(publish(null, "Shown"));
        // Only the message sent after resumePush shows, so the count is exactly one.
        waitFor(() -> notifications().size() == 1);
    }

    @Test
    public void aMessageForAnotherSiteShowsNoNotification() {
        // Stored credentials stand in for a full start. The broadcast's channel names accessId + 1
        // (for an id of 10 it would be kzapp/11), which the test expects to be ignored.
        FsPush.saveToSP(app, accessId, "key", "device-1");
        app.sendBroadcast(new Intent("com.sohu.kzpush.action.NOTIFICATION_RECEIVED")
                .putExtra("com.sohu.kzpush.Channel", "kzapp/" + (accessId + 1)).putExtra("com.sohu.kzpush.Data", "Other site"));
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void userIdIsBoundAndUnbound() throws Exception {
        String device = initPush();
        KzPush.registerUserId("u42");
        waitFor(() -> device(device).get("userId").getAsString().equals("u42"));
        KzPush.unRegisterUserId("u42");
        // Unbinding removes the userId key from the device record rather than blanking it.
        waitFor(() -> !device(device).has("userId"));
    }

    @Test
    public void pushServiceReconnectsALostConnection() throws Exception {
        String device = initPush();
        // The wait blocks until the client is really disconnected, so the reconnect below starts
        // from a lost connection.
        FsPush.client.disconnect().waitForCompletion();
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        // Starting PushService reconnects the client; the publish after it shows that messages
        // flow again.
        waitFor(() -> FsPush.client.isConnected());
        ack(publish(device, "Back"));
    }

    @Test
    public void xiaomiChannelIsChosenWhenTheSiteOpensIt() throws Exception {
        // With the xm channel open, push_type becomes 3, and the same two topics are stored as a
        // set, so their order does not matter.
        setPushConfig("{open_xm: true, open_hw: false, xm_id: '2882303761517', xm_key: '5411751'}");
        initPushOnly();
        waitFor(() -> SharedPreferencesUtils.getInt(app, "push_type") == 3);
        String device = SharedPreferencesUtils.getString(app, "device_token");
        assertEquals(new HashSet<>(Arrays.asList("kzapp/" + accessId + "/#", "kzapp/" + device + "/#")),
                app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getStringSet("topics", null));
        KzPush.pausePush();
        // pausePush sets the pause flag in both vendor preference files, even for the channel the
        // site closed. The defaults used here make a missing key fail the check.
        assertTrue(app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getBoolean("paused", false));
        assertFalse(app.getSharedPreferences("hwpush", Context.MODE_PRIVATE).getBoolean("receive_notify", true));
    }

    @Test
    public void huaweiTokenIsDroppedWhenTheSiteClosesHuawei() throws Exception {
        // With this system property set and open_hw true, the test expects push_type 2.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_4.1");
        setPushConfig("{open_xm: false, open_hw: true}");
        initPushOnly();
        waitFor(() -> SharedPreferencesUtils.getInt(app, "push_type") == 2);
        SharedPreferences hw = app.getSharedPreferences("hwpush", Context.MODE_PRIVATE);
        assertEquals(hw.getString("token", null), SharedPreferencesUtils.getString(app, "hw_push_token"));
        // The hw channel is given two tags.
        assertEquals(2, hw.getStringSet("tags", null).size());
        // next start: the site has closed Huawei, so its token is dropped and FS takes over
        setPushConfig("{open_xm: false, open_hw: false}");
        // The full initPush is used here because, once hw is closed, the FS channel must subscribe
        // before the dropped token is checked.
        initPush();
        assertNull(hw.getString("token", null));
        // The property is reset so that later tests in the same process do not see it.
        ShadowSystemProperties.override("ro.build.version.emui", "");
    }
}
