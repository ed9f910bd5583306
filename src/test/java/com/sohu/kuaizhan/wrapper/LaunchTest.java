/*
 * Drives the app from its launcher intent with AppStart's helpers. The tests cover the guide on
 * first launch followed by the bottom-bar main screen loading the home URL, and a second launch
 * that skips the guide. They also cover an advert tap that hands its link to the main screen as
 * ad_url, a launch torn down while its config load is blocked, and the mapping from nav type to
 * main activity. ConfigManager's cached config and nav info are cleared before each test, so every
 * launch loads them again.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.NoneNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.main.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;

/**
 * The app starts through its manifest, the first launch shows the guide and then the
 * main screen, the next launch goes straight to it, an advert tap passes its link on as ad_url, and
 * the main screen follows the nav type.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The URL the main screen's web view is expected to load by default.
     */
    private static final String HOME = "https://www.sitehub.example";

    @Before
    public void freshConfig() {
        ConfigManager.getInstance().mConfig = null;
        ConfigManager.getInstance().mNavInfo = null;
    }

    @Test
    public void firstLaunchShowsGuideThenMainScreenAndNextLaunchGoesStraightThere() throws Exception {
        final Activity launch = AppStart.launch();
        // Waits until the launch activity's root holds the guide fragment, which happens on a
        // first launch.
        AppStart.runUntil(() -> launch.getFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);
        AppStart.swipeThroughGuide(launch);
        // Finishing the guide starts the main activity, and the launch activity is then finishing.
        final Activity main = AppStart.startNext();
        assertTrue(launch.isFinishing());
        assertEquals(BottomBarActivity.class, main.getClass());
        // The main screen counts as loaded once its web view reports the home URL.
        AppStart.runUntil(() -> HOME.equals(AppStart.webView(main).getUrl()));

        // The guide has now been seen, so this launch leads straight to the main screen without
        // any swipe.
        final Activity again = AppStart.launch();
        assertEquals(BottomBarActivity.class, AppStart.startNext().getClass());
        assertTrue(again.isFinishing());
    }

    @Test
    public void advertTapOpensMainScreenWithAdUrl() throws Exception {
        // Copies the splash drawable into a cache file, giving the advert a local image to show.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.splash);
             FileOutputStream out = new FileOutputStream(image)) {
            out.write(IOUtils.toByteArray(in));
        }
        String link = HOME + "/page/news";
        // Seeds the cached config with an advert of type 1 that points at that file and links to a
        // page under the home URL. Its window runs from 0 to Long.MAX_VALUE, so it is current at
        // any time.
        ACache.get(RuntimeEnvironment.getApplication()).put("config_info", "{\"ad\":{\"ad_type\":1,\"ad_url\":\"" + image
                + "\",\"ad_link\":\"" + link + "\",\"start_time\":0,\"end_time\":" + Long.MAX_VALUE
                + "},\"loading\":{\"type\":0},\"share\":{}}");
        final Activity launch = AppStart.launch();
        AppStart.settle(); // the config and the advert image load before the splash's seconds pass
        // The skip button becomes visible once the advert is showing; clicking the splash area
        // then opens the main screen.
        AppStart.runUntil(() -> launch.findViewById(R.id.ib_skip_1).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.splash_and_ads).performClick();
        final Activity main = AppStart.startNext();
        // The link arrives as the ad_url extra, and the web view loads it in place of the home
        // URL.
        assertEquals(link, main.getIntent().getStringExtra("ad_url"));
        AppStart.runUntil(() -> link.equals(AppStart.webView(main).getUrl()));
    }

    @Test
    public void leavingTheSplashBeforeItsConfigLoadsStopsNothingElse() throws Exception {
        // Uncaught exceptions from any thread are collected here instead of ending the run; the
        // old handler is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Application app = RuntimeEnvironment.getApplication();
        try {
            // the config load writes the app's settings: held, it is still loading when the user leaves
            synchronized (ReflectionHelpers.getField(app.getSharedPreferences("kuaizhan", 0), "mLock")) {
                AppStart.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).pause().stop().destroy();
            }
            // Leaving the lock lets the load finish after the activity is gone; settle gives it
            // two seconds of threads and half a second of clock.
            AppStart.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list prints as [], so any crash appears in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void mainScreenFollowsNavType() {
        // Expected activity per nav type index: 0 and 7 give old navigation, 1 to 3 drawer, 4
        // bottom bar, 5 pop-up grid and 6 pop-up list.
        Class[] screens = {OldNaviActivity.class, DrawerActivity.class, DrawerActivity.class, DrawerActivity.class,
                BottomBarActivity.class, PopUpGridActivity.class, PopUpListActivity.class, OldNaviActivity.class};
        KZApplication app = KZApplication.getInstance();
        for (int type = 0; type < screens.length; type++) {
            // The type is given as a string inside the JSON.
            ConfigManager.getInstance().mNavInfo = GsonHelper.getInstance()
                    .fromJson("{\"data\":{\"nav\":{\"type\":\"" + type + "\"}}}", NaviInfo.class);
            assertEquals(screens[type], BaseMainActivity.findActivityByConfig());
        }
        // An external link overrides the nav type and gives the screen without navigation.
        app.isExternalLink = true;
        assertEquals(NoneNaviActivity.class, BaseMainActivity.findActivityByConfig());
        // With a site nav color set as well, the old navigation screen is chosen even for an
        // external link.
        app.siteNavColor = "#000000";
        assertEquals(OldNaviActivity.class, BaseMainActivity.findActivityByConfig());
        // Resets the application singleton's fields so later tests see their defaults.
        app.isExternalLink = false;
        app.siteNavColor = null;
    }
}
