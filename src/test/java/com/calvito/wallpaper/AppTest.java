/*
 * Base class for the app's Robolectric tests. Subclasses share one WallpaperServer per JVM and may
 * change the sex setting or drop the network before launching screens. They use waitFor for work
 * on real background threads and idleFor for timers on the paused main looper. Every test starts
 * with Glide's static state cleared and ends with 2.5 s of looper time.
 */
package com.calvito.wallpaper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvito.wallpaper.setting.SettingConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric starts it from the manifest, with helpers to reach the server stand-in
 * and to wait for work that runs off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server starts at most once per JVM however many test classes call
     * startServer.
     */
    private static boolean serverStarted;
    protected final Application app = RuntimeEnvironment.getApplication();

    protected static void startServer() throws IOException {
        if (!serverStarted) {
            // The port comes from the server's own setting; a non-numeric value makes parseInt
            // throw NumberFormatException.
            WallpaperServer.start(Integer.parseInt(WallpaperServer.setting("port")));
            serverStarted = true;
        }
    }

    protected void setSex(String sex) {
        SettingConfig.WriteSettingString(app, SettingConfig.SEX, sex);
    }

    protected void goOffline() {
        // With no active network, getActiveNetworkInfo returns null, which NetUtils reports as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, while network, Glide and task threads work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping hands real time to the other threads between passes of the main looper.
            Thread.sleep(10);
        }
    }

    protected static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs delayed tasks that fall due within that
        // span, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected boolean toasted(int stringId) {
        // Matches a custom toast whose toast_content_tx view carries exactly this string.
        return ShadowToast.showedCustomToast(app.getString(stringId), R.id.toast_content_tx);
    }

    /** Each test is a fresh process: Glide's singletons must not keep an earlier test's folders. */
    @Before
    public void freshGlide() throws Exception {
        // Glide.tearDown is not public, so reflection calls it to drop the singleton built during
        // the previous test.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The disk cache wrapper is a static singleton; clearing it lets the next Glide build open
        // the new test's cache folder.
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
    }

    /** MyToast forgets a text 2 s after showing it; let that happen before the next test. */
    @After
    public void forgetToasts() {
        idleFor(2500);
    }
}
