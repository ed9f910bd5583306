/*
 * Drives each main-screen variant the app chooses from a nav config, under Robolectric, against
 * stub servers that are launched once per class into a temporary directory. Each test builds a
 * config with nav(). mainScreen() then puts that config in the app cache, reloads ConfigManager,
 * rebuilds UrlUtils' menu list and starts the activity that
 * BaseMainActivity.findActivityByConfig() returns. Every controller started through show() is kept
 * in sShown and torn down after each test. open() plays a page load through the WebView's clients,
 * and frames() draws and advances the main looper so that animations run to their end.
 */
package com.sohu.kuaizhan.wrapper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.main.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.NoneNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.navi.SelectableView;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveEnterActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.Servers;

/**
 * Each main screen, started as the app starts it for a nav config of its type,
 * against the replacement site server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Root URL of the site the tests expect; menu links and expected WebView URLs are this root
     * with a path appended, such as HOME + "/page/news".
     */
    static final String HOME = "https://www.sitehub.example";
    /**
     * Directory given to Servers.launch; the version-check test edits site/version.json inside it
     * and writes the original bytes back.
     */
    static File sState;
    /**
     * Handle from Servers.launch, closed once after the last test of the class.
     */
    private static Closeable sServers;
    /**
     * Every controller built by show(), in start order. It is static so that the static helpers
     * can reach it; closeAll() empties it and controller() searches it.
     */
    private static final List<ActivityController<?>> sShown = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // A new temporary directory on each run, so server state left by earlier runs is not read
        // here.
        sState = Files.createTempDirectory("servers").toFile();
        sServers = Servers.launch(sState, "site");
        AppStart.freshProcessState();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        sServers.close();
    }

    /** Destroys the screens that a test started, so that none of them hears the next test's events. */
    @After
    public void closeScreens() {
        closeAll();
    }

    /**
     * Walks each screen back through pause, stop and destroy, the order Android uses. Clearing the
     * list afterwards keeps the next test from tearing down the same controllers a second time.
     */
    static void closeAll() {
        for (ActivityController<?> controller : sShown) {
            controller.pause().stop().destroy();
        }
        sShown.clear();
    }

    /** The shipped nav config with the given type, login header and extra menu links. */
    static String nav(String type, String... links) throws Exception {
        // The path is relative, so the tests must run with the module directory as the working
        // directory; otherwise readAllBytes throws NoSuchFileException.
        JsonObject nav = JsonParser.parseString(new String(Files.readAllBytes(
                new File("src/main/res/raw/nav.json").toPath()), "UTF-8")).getAsJsonObject();
        JsonObject detail = nav.getAsJsonObject("data").getAsJsonObject("nav");
        // The type picks the screen, as the tests show: "1" to "3" give DrawerActivity, "4"
        // BottomBarActivity, "5" PopUpGridActivity, "6" PopUpListActivity, and "9" falls back to
        // OldNaviActivity.
        detail.addProperty("type", type);
        // Forced on so that the drawer shows its login header whatever the shipped file says.
        detail.addProperty("show_login", true);
        // Extra links go after the shipped menus, so their indices continue from there. With the
        // four shipped menus, the bottom-bar test's two links become menu(4) and menu(5).
        JsonArray menus = detail.getAsJsonArray("menus");
        for (String link : links) {
            JsonObject item = new JsonObject();
            item.addProperty("icon", "");
            item.addProperty("title", link.substring(link.lastIndexOf('/') + 1));
            item.addProperty("link", link);
            menus.add(item);
        }
        return nav.toString();
    }

    /** Loads the configs as the splash does (the nav config from the app's cache) and starts the main screen they select. */
    static Activity mainScreen(String navConfig) throws Exception {
        // Mirrors the splash: the config goes into the cache under the key ConfigManager reads,
        // and the test waits for init to call back.
        KZApplication app = KZApplication.getInstance();
        // Clearing mNavInfo stops the previous test's menus from surviving, so the menu objects
        // that menu() reads are the ones loaded from this config.
        ConfigManager.getInstance().mNavInfo = null;
        ACache.get(app).put("nav_info", navConfig);
        CountDownLatch ready = new CountDownLatch(1);
        ConfigManager.getInstance().init(ready::countDown);
        // Fails the test if init has not called back within ten seconds.
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        // UrlUtils reads the menu once per process: here as a new process with this config does
        List<String> mainUrls = ReflectionHelpers.getStaticField(UrlUtils.class, "mHomeUrlList");
        // Keeps only the list's first entry, which does not come from the menu, and drops the last
        // test's menu URLs. The list must already hold at least one entry, or subList(1, 0)
        // throws.
        mainUrls.subList(1, mainUrls.size()).clear();
        // An unreadable or data-less config leaves mNavInfo or its data null, and then only the
        // first entry stays.
        if (ConfigManager.getInstance().mNavInfo != null && ConfigManager.getInstance().mNavInfo.data != null) {
            for (MenuItem item : ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList) {
                mainUrls.add(StringUtils.handleUrl(item.jumpUrl));
            }
        }
        // The class comes from the config loaded above, so this starts exactly the screen the app
        // would open for it.
        Activity main = show(new Intent(app, BaseMainActivity.findActivityByConfig()));
        shadowOf(app).clearNextStartedActivities(); // its permission request
        return main;
    }

    static Activity show(Intent intent) throws Exception {
        // The controller is recorded before anything else uses it, so closeAll() destroys it even
        // if an assertion fails later in the test.
        ActivityController<? extends Activity> controller = AppStart.build(intent);
        sShown.add(controller);
        return controller.get();
    }

    /** Lets the screen run for ms, drawing a frame each 16 ms at the frame's time as the display does (view animations move as they are drawn). */
    static void frames(Activity activity, int ms) {
        // The bitmap is sized to the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per started 16 ms. For ms = 1000 that is t = 0..992, so 63 frames and 1008 ms
        // of looper time; for 500 it is 32 frames and 512 ms.
        for (int t = 0; t < ms; t += 16) {
            // The attach info's drawing time is hidden, so it is set by reflection to the clock's
            // current time before each draw. View animations then compute their progress from a
            // time that moves with idleFor.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            // Advances the paused main looper's clock by one frame and runs whatever falls due,
            // such as drawer settle steps and posted callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Matches by identity and returns null for an activity not started through show().
     */
    static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : sShown) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    static Intent nextStarted() {
        // Each call removes the next recorded started intent, so a second call sees the one after
        // it, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // screen has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drawer variants: the left icon, the right icon and a floating button each open the same
     * drawer panel, and menu items, the login header and the shortcuts all act through it.
     */
    @Test
    public void drawerOpensFromItsIconListsMenusShortcutsAndTheSiteUser() throws Exception {
        final Activity main = mainScreen(nav("1"));
        assertEquals(DrawerActivity.class, main.getClass());
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        View panel = main.findViewById(R.id.layout_drawer);
        // The drawer slides in over several frames, so a second of drawing is needed before
        // isDrawerOpen reports true.
        main.findViewById(R.id.tv_left_drawer).performClick();
        frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(panel));

        ListView menus = main.findViewById(R.id.drawer_menu_list);
        // Four rows, the shipped menu count, since nav("1") adds no links.
        assertEquals(4, menus.getAdapter().getCount());
        // Position 1 is menu(1), the news page; choosing it loads in place, marks that menu
        // selected and closes the drawer.
        menus.performItemClick(null, 1, 1);
        frames(main, 1000);
        assertEquals(HOME + "/page/news", AppStart.webView(main).getUrl());
        assertTrue(menu(1).selected);
        assertFalse(drawer.isDrawerOpen(panel));

        // the login header: the user that the site's WeChat login made, fetched with the cookie
        String token = SiteApi.getInstance().loginFromWX(KZApplication.getInstance().mSiteId, "drawer-code").execute().body();
        // Logs in with the cookie string and token the stub site returned; runUntil then waits for
        // the header to fetch and show that user's name.
        AccountUtils.logIn("access_token=" + token + "; Path=/", token);
        AppStart.runUntil(() -> text(main, R.id.tv_user_name).startsWith("微信用户"));
        AccountUtils.logOut();
        // After logout the header goes back to the string that asks the user to log in.
        assertEquals(main.getString(R.string.please_login), text(main, R.id.tv_user_name));

        // shortcuts act once the drawer has closed
        main.findViewById(R.id.tv_left_drawer).performClick();
        frames(main, 1000);
        main.findViewById(R.id.setting).performClick();
        frames(main, 1000);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.tv_left_drawer).performClick();
        frames(main, 1000);
        main.findViewById(R.id.share).performClick();
        frames(main, 1000);
        // The share shortcut opens a dialog holding the share grid.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gv_share));

        // type 2 opens it from the right icon, type 3 from a floating button without the top bar
        Activity right = mainScreen(nav("2"));
        // The first screen is still in sShown; all three are destroyed together after the test.
        right.findViewById(R.id.tv_right_drawer).performClick();
        frames(right, 1000);
        assertTrue(((DrawerLayout) right.findViewById(R.id.drawer)).isDrawerOpen(right.findViewById(R.id.layout_drawer)));
        Activity floating = mainScreen(nav("3"));
        assertEquals(View.GONE, floating.findViewById(R.id.layout_top_bar).getVisibility());
        floating.findViewById(R.id.iv_navi_drawer).performClick();
        frames(floating, 1000);
        assertTrue(((DrawerLayout) floating.findViewById(R.id.drawer)).isDrawerOpen(floating.findViewById(R.id.layout_drawer)));
    }

    /**
     * Bottom bar with six menus: the shipped four plus a club link and an external link, so that
     * the overflow holds two items.
     */
    @Test
    public void bottomBarShowsFourItemsAndMoreAndMarksWhatLoadsInPlace() throws Exception {
        Activity main = mainScreen(nav("4", HOME + "/clubv2/forums/2", "https://elsewhere.example/page"));
        assertEquals(BottomBarActivity.class, main.getClass());
        List<View> bar = AppStart.all(main.findViewById(R.id.bottom_frame), SelectableView.class);
        // Four menu items plus the "more" item make five selectable views.
        assertEquals(5, bar.size());
        bar.get(1).performClick();
        assertEquals(HOME + "/page/news", AppStart.webView(main).getUrl());
        assertTrue(menu(1).selected && !menu(0).selected);
        bar.get(2).performClick();
        // A club link starts ClubActivity instead of loading in place, so the selection stays on
        // menu 1 and menu 2 stays unselected.
        assertEquals(ClubActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(menu(1).selected && !menu(2).selected);

        bar.get(4).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        List<View> rows = AppStart.all(more.getContentView(), SelectableView.class);
        // Menus 4 and 5, the ones that do not fit in the bar.
        assertEquals(2, rows.size());
        int[] anchor = new int[2];
        bar.get(4).getLocationOnScreen(anchor);
        // The popup's window rectangle is read by reflection; its bottom must not be lower than
        // the anchor's top y.
        assertTrue(((Rect) ReflectionHelpers.getField(more, "mWindowRect")).bottom <= anchor[1]); // above the "more" item
        // Row 1 is menu(5), the external link.
        rows.get(1).performClick();
        assertFalse(more.isShowing());
        // a menu link loads in place whatever its host
        assertEquals("https://elsewhere.example/page", AppStart.webView(main).getUrl());
        // The intent queue is empty because the club intent was already taken on the line after
        // the club click.
        assertNull(nextStarted());
        assertTrue(menu(5).selected && !menu(1).selected);
    }

    /**
     * The grid variant: a horizontal strip of menus, and a button that swaps the strip for a
     * four-column grid of the same menus.
     */
    @Test
    public void stripOpensPagesAndShowAllTogglesTheGrid() throws Exception {
        Activity main = mainScreen(nav("5"));
        assertEquals(PopUpGridActivity.class, main.getClass());
        RecyclerView strip = main.findViewById(R.id.rv_menus);
        assertEquals(4, strip.getAdapter().getItemCount());
        // A view holder exists for position 3 only when the strip has laid out that item; menu(3)
        // is the about page.
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(HOME + "/page/about", AppStart.webView(main).getUrl());
        assertTrue(menu(3).selected);

        View grid = main.findViewById(R.id.parent_frame);
        main.findViewById(R.id.iv_show_all).performClick();
        frames(main, 500);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // INVISIBLE, not GONE, so the strip keeps its space while the grid covers it.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        GridView cells = main.findViewById(R.id.gv_menu);
        assertEquals(4, cells.getNumColumns());
        // Choosing a grid cell both loads the page and swaps the strip back in.
        cells.performItemClick(null, 1, 1);
        frames(main, 500);
        assertEquals(HOME + "/page/news", AppStart.webView(main).getUrl());
        assertTrue(menu(1).selected && !menu(3).selected);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    /**
     * The drop-down variant: the left icon shows a menu list, choosing an item hides the list, and
     * back closes an open list before anything else.
     */
    @Test
    public void dropDownListOpensPagesAndBackClosesItFirst() throws Exception {
        Activity main = mainScreen(nav("6"));
        assertEquals(PopUpListActivity.class, main.getClass());
        View list = main.findViewById(R.id.parent_frame);
        main.findViewById(R.id.tv_left_drawer).performClick();
        frames(main, 500);
        assertEquals(View.VISIBLE, list.getVisibility());
        ((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        frames(main, 500);
        assertEquals(HOME + "/page/news", AppStart.webView(main).getUrl());
        assertTrue(menu(1).selected);
        assertEquals(View.GONE, list.getVisibility());

        main.findViewById(R.id.tv_left_drawer).performClick();
        frames(main, 500);
        // Back with the list open only hides the list: the page stays the same and no exit dialog
        // appears.
        main.onBackPressed();
        frames(main, 500);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(HOME + "/page/news", AppStart.webView(main).getUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Fallback screens: OldNaviActivity for a config it cannot use, and NoneNaviActivity when the
     * cached site info names an external site.
     */
    @Test
    public void siteWithoutNavGetsOldScreenAndExternalSiteTheScreenWithoutNav() throws Exception {
        // a nav config of an unknown type, then an unreadable one, then one without data: the old screen, titled by its page
        for (String config : new String[]{nav("9"), "{\"data\":", "{}"}) {
            // Each of the three configs gets its own screen; all of them stay in sShown until the
            // test ends.
            Activity old = mainScreen(config);
            assertEquals(OldNaviActivity.class, old.getClass());
            WebView web = AppStart.webView(old);
            open(web, HOME);
            // The title bar takes the page's title tag, which open() hands to the chrome client.
            assertEquals("示例站点", text(old, R.id.tv_name));
            open(web, HOME + "/page/about");
            assertEquals("关于", text(old, R.id.tv_name));
            // Back returns to the previous history entry, the home page that open() pushed first.
            old.onBackPressed();
            assertEquals(HOME, web.getUrl());
        }

        // an external site without a nav colour: no nav; back walks the history, then asks
        ACache.get(KZApplication.getInstance()).put("site_info", "{\"siteUrl\":\"https://www.site.example\"}");
        // Type "4" would pick the bottom bar, but the cached site info takes precedence and the
        // screen without nav is started.
        Activity none = mainScreen(nav("4"));
        assertEquals(NoneNaviActivity.class, none.getClass());
        WebView web = AppStart.webView(none);
        // The first page is the site info's siteUrl, not HOME.
        assertEquals("https://www.site.example", web.getUrl());
        open(web, "https://www.site.example");
        open(web, "https://www.site.example/page/news");
        none.onBackPressed();
        assertEquals("https://www.site.example", web.getUrl());
        assertNull(ShadowDialog.getLatestDialog());
        // Back on the first page opens the exit dialog instead of walking further.
        none.onBackPressed();
        exitDialogLeaves();
    }

    /** The exit dialog is up; its "sure" ends the app. */
    static void exitDialogLeaves() {
        // The cast to the support AlertDialog fails if any other kind of dialog was shown last.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the handlers the button click posted, so the process kill is recorded before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Routing in the WebView client: same-site pages load in place, club pages and other hosts
     * start their own screens, and the live scheme and other schemes become intents; an advert
     * extra opens a club screen above the main one.
     */
    @Test
    public void urlsGoToTheirScreens() throws Exception {
        Activity main = mainScreen(nav("4", "kuaizhan://live"));
        WebView web = AppStart.webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the page itself, so no intent is queued.
        assertFalse(client.shouldOverrideUrlLoading(web, HOME + "/page/about"));
        assertNull(nextStarted());
        assertTrue(client.shouldOverrideUrlLoading(web, HOME + "/clubv2/forums/1"));
        Intent club = nextStarted();
        assertEquals(ClubActivity.class.getName(), club.getComponent().getClassName());
        // The club screen receives the full URL in its "url" extra.
        assertEquals(HOME + "/clubv2/forums/1", club.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/a"));
        assertEquals(OtherActivity.class.getName(), nextStarted().getComponent().getClassName());

        // kuaizhan://live, here also a menu link, opens the app's live list, which the manifest files under that scheme
        assertTrue(client.shouldOverrideUrlLoading(web, "kuaizhan://live"));
        Intent live = nextStarted();
        // Resolved through the package manager, so the check holds whichever way the intent names
        // its target.
        assertEquals(LiveEnterActivity.class.getName(), main.getPackageManager().resolveActivity(live, 0).activityInfo.name);
        // other schemes go to the app that takes them
        IntentFilter dial = new IntentFilter(Intent.ACTION_VIEW);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // Registers an activity that accepts VIEW intents for tel: so the implicit intent
        // resolves; the client passes the URL unchanged as the intent's data.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10010"));
        assertEquals("tel:10010", nextStarted().getDataString());

        // an advert link to a club page opens the club from the main screen's start, and home loads beneath
        Intent ad = new Intent(main, BaseMainActivity.findActivityByConfig()).putExtra("ad_url", HOME + "/clubv2/forums/1");
        Activity under = show(ad);
        // The main screen still loads HOME beneath the advert.
        assertEquals(HOME, AppStart.webView(under).getUrl());
        // Starts the club screen that the main screen queued; getState then reports HIDE for the
        // screen now covered.
        show(nextStarted());
        assertEquals(BaseActivity.HIDE, ((BaseActivity) under).getState());
    }

    /**
     * Each pass opens the top-right popup and picks item i; the four effects are checked after the
     * loop.
     */
    @Test
    public void topRightMenuGoesHomeRefreshesSharesAndOpensSettings() throws Exception {
        Activity main = mainScreen(nav("4"));
        WebView web = AppStart.webView(main);
        // Two pages are opened first, so the "go_home" item has somewhere to return from.
        open(web, HOME);
        open(web, HOME + "/page/news");
        String[] items = {"go_home", "refresh", "share", "setting"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.tv_right_drawer).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            // The first ListView inside the popup's content holds the four actions.
            ListView list = (ListView) AppStart.all(menu.getContentView(), ListView.class).get(0);
            assertEquals(4, list.getAdapter().getCount());
            list.performItemClick(null, i, i);
            assertFalse(menu.isShowing());
        }
        assertEquals(HOME, web.getUrl());
        // Exactly one reload, from the "refresh" pass.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gv_share));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Main screen startup: the home page and title, app cookies copied into the WebView store, an
     * image notice that opens its link, and a version check that runs once a day.
     */
    @Test
    public void mainScreenLoadsHomeWithTopBarCookiesNoticeAndADailyVersionCheck() throws Exception {
        KZApplication app = KZApplication.getInstance();
        // Two cookie pairs; the check further down needs the second one to reach the WebView's
        // store for HOME.
        app.setCookie("access_token=t1;uid=7");
        // A notice whose window runs from 0 to Long.MAX_VALUE, so it counts as current at any
        // clock time, with an image and a link to the about page.
        ACache.get(app).put("config_info", "{\"notice\":{\"start_time\":0,\"end_time\":" + Long.MAX_VALUE
                + ",\"notice_type\":3,\"notice_url\":\"https://pic.sitehub.example/img/notice.png\",\"notice_link\":\""
                + HOME + "/page/about\"},\"loading\":{\"type\":0},\"share\":{}}");
        File version = new File(sState, "site/version.json");
        String shipped = new String(Files.readAllBytes(version.toPath()), "UTF-8");
        // Replaces every "18" in the stub's version file with "19"; the finally block restores the
        // original bytes so that later tests read the file as it was launched.
        Files.write(version.toPath(), shipped.replace("18", "19").getBytes("UTF-8"));
        try {
            Activity main = mainScreen(nav("4"));
            WebView web = AppStart.webView(main);
            assertEquals(HOME, web.getUrl());
            assertEquals("示例站点", text(main, R.id.tv_name));
            assertTrue(CookieManager.getInstance().getCookie(HOME).contains("uid=7"));
            Dialog notice = null;
            // Keeps the last shown dialog that holds the notice image; if there is none, notice
            // stays null and the click below throws.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                notice = dialog.findViewById(R.id.iv_notice) != null ? dialog : notice;
            }
            notice.findViewById(R.id.iv_notice).performClick();
            assertEquals(HOME + "/page/about", web.getUrl());
            // The version check finishes asynchronously, so the test polls until an AlertDialog is
            // the latest dialog.
            AppStart.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the site offers a newer version
            // Clears the recorded dialogs so that the next check sees only dialogs from the second
            // screen.
            ShadowDialog.reset();
            mainScreen(nav("4"));
            AppStart.settle();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // checked once a day
        } finally {
            Files.write(version.toPath(), shipped.getBytes("UTF-8"));
        }
    }

    /**
     * Back rules: a nav page returns to home by loading it, any other page goes one step back, and
     * home asks before leaving.
     */
    @Test
    public void backGoesOnePageBackAndAsksBeforeLeavingHome() throws Exception {
        Activity main = mainScreen(nav("4"));
        WebView web = AppStart.webView(main);
        open(web, HOME);
        open(web, HOME + "/page/news");
        // Home is loaded rather than reached with goBack; the goBack count of 1 below comes only
        // from the second back.
        main.onBackPressed(); // a nav page goes home
        assertEquals(HOME, web.getUrl());
        open(web, HOME);
        // Delivers a new intent with a page URL, so the same screen now shows a page that is not
        // in the menu.
        controller(main).newIntent(new Intent().putExtra("url", HOME + "/auth/me")); // the main screen reused for a page
        open(web, HOME + "/auth/me");
        main.onBackPressed(); // any other page goes one page back
        assertEquals(HOME, web.getUrl());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        exitDialogLeaves();
    }

    /**
     * The advert footer: shown by default, opens the promo page in OtherActivity, and is hidden
     * once the cached site info asks to remove ads.
     */
    @Test
    public void adFooterOpensTheSiteAdvertUnlessTheSiteRemovesAds() throws Exception {
        Activity main = mainScreen(nav("4"));
        View footer = main.findViewById(R.id.kuaizhan_ad_view);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Intent ad = nextStarted();
        assertEquals(OtherActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(HOME + "/promo", ad.getStringExtra("url"));
        ACache.get(KZApplication.getInstance()).put("site_info", "{\"remove_ad\":true}");
        // A new screen reads the updated site info; the earlier screen is not checked again.
        assertEquals(View.GONE, mainScreen(nav("4")).findViewById(R.id.kuaizhan_ad_view).getVisibility());
    }

    /**
     * The second transform must leave translationX at 0, whatever the first call at -0.5 set.
     */
    @Test
    public void sinkPageLeftAtASwipeBackStandsInItsPlace() {
        View page = new View(RuntimeEnvironment.getApplication());
        // Gives the page a full-screen size, so that any transform relying on its width has a real
        // value.
        page.layout(0, 0, 1080, 1920);
        new SinkPageTransformer().transformPage(page, -0.5f);
        new SinkPageTransformer().transformPage(page, 0.5f);
        assertEquals(0f, page.getTranslationX(), 0f);
    }

    /**
     * Reads the menu objects ConfigManager loaded, whose selected flags the screens set. It throws
     * if the config had no data or the index is past the last menu.
     */
    static MenuItem menu(int index) {
        return ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList.get(index);
    }

    /**
     * Opens a page as the WebView does: asks the client for it (the page cache), else fetches it
     * from the site with the cookies, and reports its start, title and finish; the page joins the
     * history. Returns the page.
     */
    static String open(WebView view, final String url) throws Exception {
        // The entry is pushed before the callbacks, so the screen sees the new page in the history
        // while it handles them.
        ShadowWebView web = shadowOf(view);
        web.pushEntryToHistory(url);
        // Started first, as in a real load, and only then is the client asked for a cached copy.
        web.getWebViewClient().onPageStarted(view, url, null);
        WebResourceResponse cached = web.getWebViewClient().shouldInterceptRequest(view, request(url));
        String html;
        if (cached != null) {
            // A response from the client's page cache replaces the network fetch entirely.
            html = IOUtils.toString(cached.getData());
        } else {
            Request.Builder request = new Request.Builder().url(url);
            // Cookies travel only through this header, because each OkHttpClient built here has no
            // cookie jar of its own.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            // The body is read whatever the status code; try-with-resources closes the response.
            try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                html = response.body().string();
            }
        }
        // Non-greedy and without DOTALL, so only the first title on a single line is found; when
        // there is none, onReceivedTitle is skipped.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (title.find()) {
            web.getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
        // Finished last, after the title, the same order as a real load.
        web.getWebViewClient().onPageFinished(view, url);
        return html;
    }

    /** A GET request of the page, as the WebView hands it to its client. */
    static WebResourceRequest request(final String url) {
        // Describes a top-level, non-redirect GET made without a gesture. The headers map is new
        // and empty on each call, so the client sees no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
