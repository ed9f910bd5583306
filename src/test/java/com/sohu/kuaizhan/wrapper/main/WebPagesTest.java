/*
 * Drives the app's main, other and club screens under Robolectric against the stub servers that
 * MainScreensTest starts, reusing its static helpers and state (HOME, mainScreen, open, show,
 * controller, nextStarted). Each test opens the main screen from nav("4") and takes its WebView
 * through AppStart.webView. It then calls the WebView's own callbacks directly, as the WebView
 * would: request interception, URL overrides, the download listener and the chrome client. Finally
 * it checks views, the page cache, started services and evaluated JavaScript. The resource proxy
 * singleton is cleared before the servers start, and every screen is closed after each test.
 */
package com.sohu.kuaizhan.wrapper.main;

import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.HOME;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.controller;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.mainScreen;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.menu;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.nav;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.nextStarted;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.open;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.request;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.show;
import static com.sohu.kuaizhan.wrapper.main.MainScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.web_core.cache.CacheEntry;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.service.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import lib.kuaizhan.sohu.com.baselib.util.IOUtils;

/**
 * Pages load through KWebView and its page clients, the page cache and
 * resource proxy, the JS bridge, web downloads, and the club page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** A fresh resource proxy, as in a new process: the app's start registers and prefetches its home page again. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Clearing the singleton before MainScreensTest.startServers means the next access builds
        // a new proxy. Without this, a proxy kept from an earlier test class in the same process
        // would carry over, and the home-page prefetch awaited in
        // pagesAndResourcesComeThroughTheCache would not happen again.
        ReflectionHelpers.setStaticField(ResourceProxy.class, "sInstance", null);
        MainScreensTest.startServers();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        MainScreensTest.stopServers();
    }

    @After
    public void closeScreens() {
        // Screens a test opened are closed after it, so the next test's mainScreen starts without
        // this test's activities still running.
        MainScreensTest.closeAll();
    }

    @Test
    public void pageClientsReportPagesAndTitlesAndCoverTheStoppedPage() throws Exception {
        Activity main = mainScreen(nav("4"));
        WebView web = AppStart.webView(main);
        View placeholder = main.findViewById(R.id.placeholder);
        // Opening the news page must move the selection from the first menu entry to the second,
        // so the page client reports each loaded URL to the menu.
        open(web, HOME + "/page/news");
        assertTrue(menu(1).selected && !menu(0).selected);
        assertEquals(View.GONE, placeholder.getVisibility());

        // a stopped screen shows a picture of its page (the WebView sizes itself as laid out)
        ReflectionHelpers.setField(web, "mRight", 540);
        // Robolectric gives the WebView no real size, so its right and bottom bounds are set by
        // hand. The picture's intrinsic width of 540, checked below, comes from this mRight value.
        ReflectionHelpers.setField(web, "mBottom", 700);
        ActivityController<?> screen = controller(main);
        // Pause comes before stop because an activity always passes through both. The stop is what
        // swaps the live page for its picture.
        screen.pause().stop();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(540, ((ImageView) placeholder).getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, web.getVisibility());
        // Restart then resume undoes the swap: the placeholder is hidden and the WebView is shown
        // again.
        screen.restart().resume();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // OtherActivity gets its page from the "url" extra, and once the page has loaded, its
        // tv_name bar shows that page's title.
        Activity other = show(new Intent(main, OtherActivity.class).putExtra("url", HOME + "/auth/me"));
        open(AppStart.webView(other), HOME + "/auth/me");
        assertEquals("我的", text(other, R.id.tv_name));
    }

    @Test
    public void pagesAndResourcesComeThroughTheCache() throws Exception {
        Activity main = mainScreen(nav("4"));
        WebView web = AppStart.webView(main);
        // The client comes from the shadow so the test can call its callbacks itself, as the
        // WebView would.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String css = "https://static.sitehub.example/site.css";
        // The stylesheet is removed first so the request below has to go to the server, which
        // stores the answer in the cache.
        CacheManager.getInstance().removeCache(css);
        assertTrue(IOUtils.toString(client.shouldInterceptRequest(web, request(css)).getData()).contains("#2D8CF0"));
        // The home page's HTML appears in the cache without being opened, because it is fetched
        // ahead of time.
        AppStart.runUntil(() -> CacheManager.getInstance().findHtmlCache(HOME + "/") != null); // the home page, prefetched

        File site = new File(MainScreensTest.sState, "site/nav.json");
        String shipped = new String(Files.readAllBytes(site.toPath()), "UTF-8");
        // Rewriting the stub site's nav.json changes what the server answers from now on: a new
        // colour and a new site name.
        Files.write(site.toPath(), shipped.replace("#2D8CF0", "#000000").replace("示例站点", "新站点").getBytes("UTF-8"));
        try {
            // The old colour still arrives, so the stylesheet is served from the cache and is not
            // fetched again after the server changed.
            assertTrue(IOUtils.toString(client.shouldInterceptRequest(web, request(css)).getData()).contains("#2D8CF0"));
            // The home page is first shown from its cached copy, which still carries the old site
            // title.
            assertTrue(open(web, HOME + "/").contains("<title>示例站点"));
            AppStart.runUntil(() -> { // refreshed after the page was shown (null while it is saved again)
                CacheEntry page = CacheManager.getInstance().findHtmlCache(HOME + "/");
                return page != null && IOUtils.toString(page.inputStream).contains("新站点");
            });
        } finally {
            // Restoring the file in finally keeps a failed assertion from leaving the changed site
            // for later tests.
            Files.write(site.toPath(), shipped.getBytes("UTF-8"));
        }
        Warden.rejectHost("pv.sitehub.example"); // as the app refuses its counting host
        // A rejected host is still answered with a response, but one with null data, so the page
        // gets nothing from it.
        assertNull(client.shouldInterceptRequest(web, request("https://pv.sitehub.example/pv.gif")).getData());
    }

    @Test
    public void jsApisAnswerOnlyWhileTheirScreenIsShown() throws Exception {
        Activity main = mainScreen(nav("4"));
        WebView web = AppStart.webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String share = "warden://api/share?title=T&content=C&link=" + HOME;
        assertTrue(client.shouldOverrideUrlLoading(web, share));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gv_share) != null);
        // Resetting makes the null check below see only dialogs opened after this point.
        ShadowDialog.reset();
        controller(main).pause().stop();
        // While the screen is stopped, the URL is still consumed but no dialog opens.
        assertTrue(client.shouldOverrideUrlLoading(web, share));
        assertNull(ShadowDialog.getLatestDialog());
        // The screen is resumed because the shake API below must be answered.
        controller(main).restart().resume();

        // the callback of a shake goes back to the page as javascript
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        // openShake is given a device with an accelerometer: the feature flag on the package
        // manager and a sensor added to the shadow sensor manager.
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        assertTrue(client.shouldOverrideUrlLoading(web, "warden://api/openShake?callback=shaken"));
        // The test expects a single reading of 40 on the x axis and 0 on the others to count as a
        // shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 0}).build());
        // The callback named in the query is run through loadUrl as a javascript: URL. Compare the
        // club bar's buttons below, which go through evaluateJavascript.
        assertEquals("javascript:shaken();", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webDownloadGoesToTheDownloadService() throws Exception {
        Activity main = mainScreen(nav("4"));
        String url = "https://pic.sitehub.example/img/poster.png";
        // The listener is called as the WebView would call it, with an empty user agent and
        // content disposition, the image/png type and a length of 0.
        shadowOf(AppStart.webView(main)).getDownloadListener().onDownloadStart(url, "", "", "image/png", 0);
        // The listener does not download by itself: it starts DownloadService with the URL as the
        // intent's data.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(url, download.getDataString());
        // Robolectric only records started services, so the service is built and started by hand
        // with the captured intent and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "poster.png");
        // A started intent is the sign this test waits for before checking that the file, named
        // after the URL's last path segment, is non-empty.
        AppStart.runUntil(() -> nextStarted() != null);
        assertTrue(file.length() > 0);
    }

    @Test
    public void clubPageSetsItsBarAndHearsRefreshAndTitles() throws Exception {
        Activity main = mainScreen(nav("4"));
        // A club forum URL in the main page is not loaded in place. It starts ClubActivity, which
        // nextStarted captures.
        shadowOf(AppStart.webView(main)).getWebViewClient().shouldOverrideUrlLoading(AppStart.webView(main), HOME + "/clubv2/forums/1");
        Activity club = show(nextStarted());
        assertEquals(ClubActivity.class, club.getClass());
        WebView web = AppStart.webView(club);
        ShadowWebView page = shadowOf(web);
        assertEquals(HOME + "/clubv2/forums/1", web.getUrl());
        open(web, web.getUrl());
        assertEquals("社区", text(club, R.id.tv_comm_name));

        // pageType=1 gives the first-level bar: the given title, no back arrow, the search button
        // shown, and the two callback names kept for the buttons.
        page.getWebViewClient().shouldOverrideUrlLoading(web,
                "warden://api/setCommNav?pageType=1&pageTitle=Forum&searchCallback=onSearch&drawerCallback=onDrawer");
        assertEquals("Forum", text(club, R.id.tv_comm_name));
        assertEquals(View.GONE, club.findViewById(R.id.iv_back_arrow).getVisibility());
        assertEquals(View.VISIBLE, club.findViewById(R.id.iv_search).getVisibility()); // the site has no logo
        club.findViewById(R.id.iv_search).performClick();
        // Each button runs its stored callback as "name();" through evaluateJavascript.
        assertEquals("onSearch();", page.getLastEvaluatedJavascript());
        club.findViewById(R.id.iv_drawer).performClick();
        assertEquals("onDrawer();", page.getLastEvaluatedJavascript());
        // pageType=2 switches to the second-level bar: the back arrow is shown and search is
        // hidden.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "warden://api/setCommNav?pageType=2&pageTitle=Topic");
        assertEquals(View.VISIBLE, club.findViewById(R.id.iv_back_arrow).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.iv_search).getVisibility());

        // The club page hears RefreshEvent on the default bus and reloads its WebView exactly
        // once.
        EventBus.getDefault().post(new RefreshEvent()); // as a sent topic does
        assertEquals(1, page.getReloadInvocations());
        page.getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十壹贰叁");
        // The 13-character title is cut to its first 12 characters followed by "...".
        assertEquals("一二三四五六七八九十壹贰...", text(club, R.id.tv_comm_name));
        // Loading an old-style club page changes the bar in place and hides the drawer button, and
        // the screen stays open.
        open(web, HOME + "/club/forum/3"); // an old-style club page: second-level bar without the drawer
        assertEquals(View.GONE, club.findViewById(R.id.iv_drawer).getVisibility());
        assertFalse(club.isFinishing());
    }
}
