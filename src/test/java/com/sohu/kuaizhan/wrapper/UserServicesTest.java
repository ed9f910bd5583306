/*
 * Runs the app's user services under Robolectric against local stub servers that are started once
 * for the class and keep their state as JSON files in a temporary directory. The tests read those
 * files back to see what the app sent. Before the first test and after each one, process-wide
 * static state is cleared: the push client and its fields, and the crash handler. The helpers
 * launch the main screen through AppStart, build whichever activity was started next, and poll the
 * server state files while the servers may still be writing them. They also post pushes to the
 * push server's HTTP API and tap the notifications that result. A test can register with EventBus
 * so the subscriber methods record login and logout events in order.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.main.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.service.DownloadService;
import com.sohu.kuaizhan.wrapper.statistics.CrashHandler;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.ShareUtils;
import com.sohu.kuaizhan.z8293746761.wxapi.WXEntryActivity;
import com.sohu.kzpush.push.FsPush;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Servers;

/**
 * Against the replacement servers: settings (update download, cache,
 * push switch), the share sheet, launch statistics and the crash log, WeChat login and logout, and
 * a notification tap with the app running and from a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServicesTest {
    /**
     * Base address of the site the stub servers answer for; page URLs are built by appending a
     * path to it.
     */
    private static final String HOME = "https://www.sitehub.example";
    /**
     * Directory the servers persist their state in; tests also drop inputs there, such as
     * site/version.json and files/release.apk.
     */
    private static File sState;
    private static Closeable sServers;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Filled by the two subscribers in posting order, so index 0 and 1 can be checked as login
     * then logout.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // A fresh temporary directory per run, so no server state carries over from an earlier
        // run.
        sState = Files.createTempDirectory("servers").toFile();
        sServers = Servers.launch(sState);
        AppStart.freshProcessState();
        // Clears the same static fields here that tearDown clears later, so the first test starts
        // like every later one.
        newProcess();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Shuts the servers down once, after every test of the class has run.
        sServers.close();
    }

    /** Each test's app starts as a new process would: no push connection, no crash handler yet. */
    @After
    public void tearDown() throws Exception {
        newProcess();
    }

    /**
     * Resets FsPush and CrashHandler statics by reflection; the client's resources must be
     * unregistered before its field is nulled, or the reference to them is lost.
     */
    private static void newProcess() throws Exception {
        if (FsPush.client != null) {
            FsPush.client.unregisterResources();
        }
        // The names must match FsPush's static fields exactly, or ReflectionHelpers fails on the
        // missing field.
        for (String name : new String[]{"client", "listener", "callback", "authToken"}) {
            ReflectionHelpers.setStaticField(FsPush.class, name, null);
        }
        // The handler is switched off only while it is still the default handler; nulling
        // sInstance afterwards makes the next app start create a new one.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            ((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).enableCrashHanlder(false);
        }
        ReflectionHelpers.setStaticField(CrashHandler.class, "sInstance", null);
    }

    /**
     * Receives events only while a test has registered this instance with EventBus.
     */
    @Subscribe
    public void on(LogInEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void on(LogOutEvent event) {
        mEvents.add(event);
    }

    /** Launches the app as on a later day (no guide) and builds the main screen that it starts. */
    private static ActivityController<?> mainScreen() throws Exception {
        // With first_in false, the launch skips the guide and goes straight to the main screen.
        SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        AppStart.launch();
        return next();
    }

    /** Builds, starts and resumes the next activity of the app's own that was started. */
    private static ActivityController<?> next() throws Exception {
        return AppStart.build(AppStart.nextIntent());
    }

    /** A state file of the servers, read again while they are writing it. */
    private static JsonElement state(String name) throws Exception {
        // Reads up to 101 times, 10 ms apart (about one second). A missing file comes back as
        // null. A non-object or unparsable file counts as half written and is read again.
        for (int i = 0; ; i++) {
            try {
                JsonElement json = Servers.readJson(new File(sState, name));
                if (json == null || json.isJsonObject()) {
                    return json;
                }
            } catch (JsonParseException e) {
                // being written
            }
            // Fails the test after the 100th retry instead of waiting forever.
            assertTrue(i < 100);
            Thread.sleep(10);
        }
    }

    private static JsonObject device(String deviceToken) throws Exception {
        // The device's entry under devices, keyed by its token; the push tests read subscriptions
        // and userId from it.
        return state("push/state.json").getAsJsonObject().getAsJsonObject("devices").getAsJsonObject(deviceToken);
    }

    /** Waits until the app's own push start has registered the device and subscribed its channels. */
    private String pushRegistered() throws Exception {
        // First the token saved by the app's own push start, then the server's record of exactly
        // two subscriptions for that device.
        AppStart.runUntil(() -> SharedPreferencesUtils.getString(mApp, "device_token", null) != null);
        String device = SharedPreferencesUtils.getString(mApp, "device_token", null);
        AppStart.runUntil(() -> device(device).getAsJsonArray("subscriptions").size() == 2);
        return device;
    }

    /** The site sends a push to this device, as PushServer's api/v1/pushes takes it; answers the push id. */
    private static String push(String deviceToken, String message, String url) throws Exception {
        // The device token and message, then every kzParams entry as a string via String.valueOf,
        // as the server's pushes API expects.
        FormBody.Builder form = new FormBody.Builder().add("message", message).add("deviceToken", deviceToken);
        for (Map.Entry<String, Object> param : FsPush.kzParams().entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        // With no url, the field is left out altogether, which yields the linkless push the
        // receiver drops.
        if (url != null) {
            form.add("url", url);
        }
        Request request = new Request.Builder().url("http://push-host.example/api/v1/pushes").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The push id sits at data.pushId in the server's JSON answer; it is later used to
            // read that push's opened count.
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("pushId").getAsString();
        }
    }

    /** Waits for the notification that shows the message and taps it. */
    private void tap(String message) throws Exception {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        // Rescans every posted notification each round and keeps the last one whose text equals
        // the message; String.valueOf turns a missing text into "null" instead of throwing.
        AppStart.runUntil(() -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (message.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    shown[0] = notification;
                }
            }
            return shown[0] != null;
        });
        // Fires the notification's own content intent, as a tap would, then lets the started work
        // settle.
        shown[0].contentIntent.send();
        AppStart.settle();
    }

    private static int opened(String pushId) throws Exception {
        // How many times the server has recorded this push as opened.
        return state("push/state.json").getAsJsonObject().getAsJsonObject("pushes").getAsJsonObject(pushId).get("opened").getAsInt();
    }

    private static String route(WebView web, String api, String redirect) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "warden://api/" + api + "?redirect="
                + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
        // Returned unchanged so callers can compare it with the web view's URL later.
        return redirect;
    }

    @Test
    public void notificationTapLoadsItsUrlWhileRunningAndFromAColdStart() throws Exception {
        String device = pushRegistered();
        ActivityController<?> main = mainScreen();
        // Sent without a link, so it exercises the case the receiver drops.
        push(device, "No link", null);
        tap("No link"); // the receiver drops it
        String regatta = HOME + "/page/regatta";
        String running = push(device, "Regatta", regatta);
        push(device, "Fish market", HOME + "/page/fish-market");
        // Tapping the newer notification first, then the older, shows that each pending intent
        // keeps its own URL and push id instead of the latest one's.
        tap("Fish market"); // shown after the older one
        tap("Regatta"); // the older notification keeps its own link and push id
        assertEquals(regatta, AppStart.webView((Activity) main.get()).getUrl());
        // The tap must also be reported back, so the server's opened count for this push rises
        // above zero.
        AppStart.runUntil(() -> opened(running) > 0);

        main.pause().stop().destroy(); // the app has no screen, its config is not loaded: a cold start
        // Nulling the three config fields makes the tap find the app in the state of a fresh
        // process.
        ConfigManager.getInstance().mConfig = null;
        ConfigManager.getInstance().mNavInfo = null;
        ConfigManager.getInstance().mSiteInfo = null;
        String about = HOME + "/page/about";
        String cold = push(device, "About", about);
        tap("About");
        // The tap starts the app, which opens the same main screen class and loads the pushed
        // page.
        Activity opened = (Activity) next().get();
        assertEquals(main.get().getClass(), opened.getClass());
        assertEquals(about, AppStart.webView(opened).getUrl());
        AppStart.runUntil(() -> opened(cold) > 0);
    }

    @Test
    public void weChatLoginOnAnOtherPageLogsTheUserInAndLogoutLogsOut() throws Exception {
        String device = pushRegistered();
        BaseWebActivity main = (BaseWebActivity) mainScreen().get();
        // The login page opens in another activity, and the WeChat login route runs from there.
        main.loadLoginPage();
        ActivityController<?> other = next();
        WebView web = AppStart.webView((Activity) other.get());
        // Registered only for this test and unregistered in finally, so later tests collect no
        // events.
        EventBus.getDefault().register(this);
        try {
            String redirect = route(web, "wxLogin", HOME + "/page/news");
            SendAuth.Resp resp = new SendAuth.Resp(); // WeChat's answer to the app's request
            resp.code = "wx-user-1";
            // The answer carries the state of the request the app last sent through WXAPIFactory,
            // as WeChat's own answer would.
            resp.state = ((SendAuth.Req) WXAPIFactory.sLastReq).state;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            // The login screen pauses while WeChat's entry activity handles the answer, then
            // resumes, as when the user returns from WeChat.
            other.pause();
            Robolectric.buildActivity(WXEntryActivity.class, new Intent(mApp, WXEntryActivity.class).putExtras(answer)).setup();
            assertEquals("wx-user-1", KZApplication.getInstance().mWxResp.code);
            other.resume();
            // Waits for both results of the login: the web view reaching the redirect, and a
            // stored user id.
            AppStart.runUntil(() -> redirect.equals(web.getUrl()) && !SharedPreferencesUtils.getString(mApp, "user_id", "").isEmpty());
            String token = KZApplication.getInstance().mAccessToken;
            // The stub account server maps each token it issued to a user id; the app's id must
            // match it.
            String userId = state("accounts.json").getAsJsonObject().getAsJsonObject("tokens").get(token).getAsString();
            assertEquals(userId, SharedPreferencesUtils.getString(mApp, "user_id", ""));
            // The push library keeps its own preferences; the token and a cookie that contains it
            // must be there too.
            assertEquals(token, com.sohu.kzpush.utils.SharedPreferencesUtils.getString(mApp, "access_token"));
            assertTrue(com.sohu.kzpush.utils.SharedPreferencesUtils.getString(mApp, "cookie").contains("access_token=" + token));
            assertTrue(mEvents.get(0) instanceof LogInEvent);
            // After login, the push server must bind the device to that user id.
            AppStart.runUntil(() -> device(device).has("userId") && device(device).get("userId").getAsString().equals(userId));

            route(web, "logout", HOME);
            for (String key : new String[]{"cookie", "access_token", "user_id"}) {
                // Logout leaves each key as an empty string, so the null default would show if a
                // key were removed instead.
                assertEquals("", SharedPreferencesUtils.getString(mApp, key, null));
            }
            assertTrue(mEvents.get(1) instanceof LogOutEvent);
            // Logout opens a new screen on the site's home address.
            assertEquals(HOME, next().getIntent().getStringExtra("url"));
            // The push server drops the device's user binding after logout.
            AppStart.runUntil(() -> !device(device).has("userId"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void loginReadsTheTokenThatEndsTheCookie() {
        // The token is taken from the access_token pair at the end of the cookie: here t7.
        AccountUtils.logIn("uid=7; access_token=t7", "");
        assertEquals("t7", SharedPreferencesUtils.getString(mApp, "access_token", null));
        // Logs out again so the stored account does not leak into later tests.
        AccountUtils.logOut();
    }

    @Test
    public void settingsDownloadTheNewerVersionClearTheCacheAndSwitchPush() throws Exception {
        byte[] apk = "a newer release".getBytes(StandardCharsets.UTF_8);
        new File(sState, "files").mkdirs();
        Files.write(new File(sState, "files/release.apk").toPath(), apk);
        // Version 1.02 with code 19, downloadable from the file written just above; the settings
        // screen must offer it as a new version.
        Servers.writeJson(new File(sState, "site/version.json"), JsonParser.parseString("{version_name: '1.02', "
                + "version_code: 19, new_release_url: 'https://pic.sitehub.example/files/release.apk'}"));
        File cached = new File(mApp.getCacheDir(), "page.html");
        // 1536 KB, that is 1.5 MB, so the cache size shown ends in MB before it is cleared.
        Files.write(cached.toPath(), new byte[1536 * 1024]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = (TextView) settings.findViewById(R.id.tv_new_version);
        AppStart.runUntil(() -> version.getText().toString().equals(settings.getString(R.string.new_version, "1.02")));
        settings.findViewById(R.id.layout_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] download = new Intent[1], install = new Intent[1];
        AppStart.runUntil(() -> (download[0] = shadowOf(mApp).getNextStartedService()) != null);
        // Robolectric only records the started service, so the test builds it from that intent and
        // runs one start command.
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        AppStart.runUntil(() -> (install[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK must be saved under the app's external files directory with the served bytes,
        // and handed to an installer as an APK MIME type.
        assertTrue(install[0].getData().getPath().startsWith(mApp.getExternalFilesDir(null).getPath()));
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

        TextView cache = (TextView) settings.findViewById(R.id.tv_cache);
        AppStart.runUntil(() -> cache.getText().toString().endsWith("MB"));
        settings.findViewById(R.id.layout_clear_cache).performClick();
        // Clearing deletes the cached file and shows the size as 0KB.
        AppStart.runUntil(() -> cache.getText().toString().equals("0KB"));
        assertFalse(cached.exists());

        settings.findViewById(R.id.sw_push).performClick();
        // Each check uses the opposite default, so the assertion cannot pass just because the key
        // is missing.
        assertFalse(com.sohu.kzpush.utils.SharedPreferencesUtils.getBoolean(mApp, "show_push", true));
        settings.findViewById(R.id.sw_push).performClick();
        assertTrue(com.sohu.kzpush.utils.SharedPreferencesUtils.getBoolean(mApp, "show_push", false));

        // Code 18 is below the 19 offered earlier, so the screen must report the newest version
        // and a click only shows a toast.
        Servers.writeJson(new File(sState, "site/version.json"), JsonParser.parseString("{version_code: 18}"));
        SettingActivity current = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String newest = current.getString(R.string.is_newest_version);
        AppStart.runUntil(() -> ((TextView) current.findViewById(R.id.tv_new_version)).getText().toString().equals(newest));
        current.findViewById(R.id.layout_update).performClick();
        assertEquals(newest, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetHandsEachTargetItsRequestAndCopiesTheLink() throws Exception {
        Activity main = (Activity) mainScreen().get();
        String url = HOME + "/page/news";
        // Opens a new sheet for each of the six targets: 0 Moments, 1 WeChat chat, 2 Weibo, 3 QQ,
        // 4 QQ Zone, 5 copy link.
        for (int position = 0; position < 6; position++) {
            ShareUtils.showShareDialog(main, "Title", "Text", url, false);
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
            assertEquals(6, grid.getAdapter().getCount());
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            if (position < 2) { // Moments, then a WeChat chat
                SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sLastReq;
                assertEquals(position == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
                assertEquals("Title|Text|" + url, req.message.title + "|" + req.message.description + "|"
                        + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                // The thumbnail must be present and under 33 KB.
                assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length < 33 * 1024);
            } else if (position == 2) {
                WebpageObject page = ((SendMessageToWeiboRequest) WeiboShareSDK.sLastRequest).message.mediaObject;
                assertEquals("Title|Text|" + url, page.title + "|" + page.description + "|" + page.actionUrl);
                assertTrue(page.thumbData.length > 0);
            } else if (position < 5) { // QQ, then QQ Zone
                // Only position 4 shares to QQ Zone; position 3 must not.
                assertEquals(position == 4, Tencent.sLastShareToQzone);
                Bundle params = Tencent.sLastShareParams;
                assertEquals("Title|Text|" + url, params.getString("title") + "|" + params.getString("summary")
                        + "|" + params.getString("targetUrl"));
            } else {
                ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        }
    }

    @Test
    public void launchCountsTheInstallOnceAndTheActiveUserOncePerDayAndCrashesAreLogged() throws Exception {
        // counts gives [new for site, active for site, new in total, active in total].
        String site = KZApplication.getInstance().mSiteId;
        int[] before = counts(site);
        AppStart.launch();
        // The first launch adds one to each of the four counters.
        AppStart.runUntil(() -> counts(site)[1] == before[1] + 1 && counts(site)[3] == before[3] + 1
                && counts(site)[0] == before[0] + 1 && counts(site)[2] == before[2] + 1);
        new StatisticsHelper().onApplicationCreate(); // the same day: nothing is counted
        // a day later, after a reinstall that the install file remembers: only the active user counts
        FileUtils.writeLine(FileUtils.getActiveFile(), "utf-8", site + " " + (System.currentTimeMillis() - 86400000L));
        SharedPreferencesUtils.putBoolean(mApp, "new_install", true);
        new StatisticsHelper().onApplicationCreate();
        AppStart.runUntil(() -> counts(site)[1] == before[1] + 2 && counts(site)[3] == before[3] + 2);
        // Settles before the exact check, so any late count would show as a wrong total.
        AppStart.settle();
        assertArrayEquals(new int[]{before[0] + 1, before[1] + 2, before[2] + 1, before[3] + 2}, counts(site));

        // An uncaught exception on a thread named worker must reach the crash handler, which
        // writes the thread name followed by the exception to crash.log.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crashed");
        }, "worker");
        worker.start();
        worker.join();
        String log = new String(Files.readAllBytes(new File(mApp.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains(" worker\njava.lang.IllegalStateException: crashed"));
    }

    /** What the pv server counted: new and active users of the site, then of all sites. */
    private static int[] counts(String site) throws Exception {
        // Without a pv file every counter reads 0; each key pair names an object in the file and a
        // field within it.
        JsonElement stored = state("pv.json");
        JsonObject pv = stored != null ? stored.getAsJsonObject() : new JsonObject();
        String[][] keys = {{"new_android_wrapper", site}, {"active_android_wrapper", site},
                {"total_android_wrapper", "new"}, {"total_android_wrapper", "active"}};
        int[] counts = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            JsonObject trace = pv.getAsJsonObject(keys[i][0]);
            counts[i] = trace != null && trace.has(keys[i][1]) ? trace.get(keys[i][1]).getAsInt() : 0;
        }
        return counts;
    }
}
