/*
 * Test helpers that play the device's part around the app under Robolectric. bindStore registers a
 * fresh billing store for the Play billing bind intent and keeps it in a static field. start
 * relies on that field, so a test must bind a store before starting the app; WithServer does this
 * for its subclasses, together with starting the wallpaper server. start also resets the app's
 * static state, launches the splash screen from the launcher intent, waits for the store's
 * purchases and follows the app's own intents. next, launch, page and select then move between
 * screens, while await and idle drive the main looper and the app's threads run in real time.
 */
package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.WallpaperServer;
import store.BillingStore;

/**
 * The host's part, which a phone would do: binds the stand-in Play billing store (stubs/store),
 * launches screens from the intents the app starts, and lets the main looper run.
 */
public class Host {
    /** The store that {@link #bindStore} bound last. */
    static BillingStore store;

    /**
     * Returns the new store, so a test can add owned products to it before start.
     */
    public static BillingStore bindStore() {
        store = new BillingStore();
        // bindService with this action and package is answered with this store's binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Store"), store);
        return store;
    }

    /** A test against the wallpaper server stand-in, with the stand-in store bound. */
    public abstract static class WithServer {
        protected WallpaperServer server;
        protected BillingStore store;

        @Before
        public void startServer() throws Exception {
            // Port 0 gives each test its own free port.
            server = Host.startServer(0);
            // The subclass's own reference to the same store that Host.store holds.
            store = bindStore();
        }

        @After
        public void stopServer() {
            // Runs after each test, a failed one included, so the port is freed.
            server.stop();
        }
    }

    /** Starts the wallpaper server stand-in on the port (0: any free one) and points the app at it. */
    public static WallpaperServer startServer(int port) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module's
        // folder.
        WallpaperServer server = new WallpaperServer(Path.of("stubs/server"), port);
        // baseUrl is static and keeps pointing at this server after it stops.
        AppFile.baseUrl = "http://localhost:" + server.port() + "/";
        return server;
    }

    /** A finger drags the list a little, then it is scrolled to its last row. */
    public static void scrollToEnd(RecyclerView list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // A down, move and up sequence drags the finger 100 px up, so the list's scroll listeners
        // see a user drag before the jump to the last row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
    }

    /** What the package manager answers for an installed app's screen. */
    public static ResolveInfo resolveInfo(String app) {
        // Only package and class name are set, enough for the package manager to report the intent
        // as resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app;
        return info;
    }

    /** Runs the main looper (and the app's own threads) until the condition holds, or 10 s pass. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline: on timeout await returns quietly, and the caller's next assertion
        // reports the failure.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs everything already due on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return;
            // A real sleep, so network and billing threads can progress; an interrupt ends the
            // wait early.
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the intent's screen as the system would (created, started, resumed, visible). */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, post-create and resume; visible attaches the window, so the
        // views are laid out and can take clicks.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The page of the main screen's pager at the position. */
    @SuppressWarnings("unchecked")
    public static <T> T page(MainActivity main, int position) {
        // The pager adapter's item for that position. The unchecked cast means a wrong target type
        // fails at the caller with a ClassCastException.
        return (T) ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(position);
    }

    /** Selects the main screen's tab and lets its page settle. */
    public static void select(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // 500 ms of looper time for the tab change and the page's own work to settle.
        idle(500);
    }

    /** The first view of the type in the window. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children; null when no view matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the screen that {@code from} asks for last, waiting for it, checking that it is {@code type}. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> {
            // Peeks without consuming, so a wrong or missing intent keeps the wait going until the
            // 10 s run out.
            Intent last = shadowOf(from).peekNextStartedActivity();
            return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
        });
        // Consumes the intent. If the wait timed out, this is whatever was queued, and the
        // assertion or a null pointer then fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Starts the app from its launcher icon and returns the screen it opens after 800 ms. */
    public static MainActivity start() {
        // Static state survives between tests in one JVM, so the pro flags and the subscribed
        // topics are reset here.
        AppFile.isPremium = false; // a fresh process
        MainActivity.adFreeSession = false;
        FirebaseMessaging.getInstance().topics.clear();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        // The launcher entry must be the splash screen.
        assertEquals(splashScreen.class.getName(), launcher.getComponent().getClassName());
        splashScreen splash = launch(splashScreen.class, launcher);
        // The billing library loads the store's purchases on its own thread, then saves them for the
        // next screen's client to read; a phone has them saved by 800 ms.
        await(() -> store.owned.stream().allMatch(BillingProcessor.newBillingProcessor(splash, AppFile.licenseKey, null)::isPurchased));
        // Moves the looper past the splash's wait, so the splash starts the main screen.
        idle(800);
        return next(splash, MainActivity.class);
    }
}
