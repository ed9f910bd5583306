package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.wrapper.main.fragment.GuideFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Servers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start: starts the replacement servers, then boots the app through its manifest and
 * launcher intent and lets it run as a user would (the splash's seconds pass, a first launch swipes
 * through the guide) up to the main screen that the shipped config selects. For each screen it
 * prints the activity, its visible texts and the URL its web view loaded, and writes a picture of
 * it to target/screens/. Run it with {@code mvn -B -q test -Dtest=AppStart}; LaunchTest drives the
 * app with the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static int sScreens;
    private static Closeable sServers;

    /** Before the app is created, so that its start already reaches them. */
    @BeforeClass
    public static void startServers() throws IOException {
        sServers = Servers.launch(Files.createTempDirectory("servers").toFile());
        freshProcessState();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        sServers.close();
    }

    /**
     * Called before a test class's app starts, to begin as a new process would: with no pooled page
     * connections to the last class's servers, and a fresh event bus (the old one stalls its
     * main-thread deliveries when a test ends before one of them ran).
     */
    public static void freshProcessState() {
        Warden.getPageClient().connectionPool().evictAll();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void start() throws Exception {
        Activity launch = launch();
        settle();
        show("splash", launch);
        runUntil(() -> launch.getFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);
        settle();
        show("guide", launch);
        swipeThroughGuide(launch);
        Activity main = startNext();
        runUntil(() -> webView(main).getUrl() != null);
        show("main screen", main);
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and shows the activity that the intent names, with the intent. */
    public static Activity start(Intent intent) throws Exception {
        return build(intent).get();
    }

    /** The same, answering the activity's controller. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the app run (its threads in real time, its clock 50 ms per step) until done holds. */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == 600) {
                throw new AssertionError("the app did not get there");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the app's threads run for two seconds while its clock moves half a second (images load). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    /** Waits for the app to start one of its activities (not a system screen) and starts it. */
    public static Activity startNext() throws Exception {
        return start(nextIntent());
    }

    /** Waits for the app to start one of its activities (not a system screen) and answers the intent. */
    public static Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next[0] = intent != null && intent.getComponent() != null ? intent : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    /** Swipes from right to left across each guide page, the last one included. */
    public static void swipeThroughGuide(Activity activity) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            long time = SystemClock.uptimeMillis();
            float y = pager.getHeight() / 2f;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
            for (int step = 1; step <= 8; step++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                        pager.getWidth() * (0.9f - step * 0.1f), y, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public static WebView webView(Activity activity) {
        List<View> views = all(activity.getWindow().getDecorView(), WebView.class);
        return views.isEmpty() ? null : (WebView) views.get(0);
    }

    /** Prints the activity, its visible texts and its web view's URL, and writes its picture. */
    static void show(String step, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        for (View view : all(root, TextView.class)) {
            if (view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
            }
        }
        WebView web = webView(activity);
        File png = new File("target/screens", ++sScreens + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // the first drawing starts the images' fade-in, which takes 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + ": " + activity.getClass().getName()
                + "\n   texts: " + texts.toString().replaceAll("[\ue000-\uf8ff]", "[icon]")
                + "\n   web view: " + (web == null ? "none" : web.getUrl())
                + "\n   picture: " + png);
    }

    /** The views of the given type under root, in drawing order. */
    public static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
