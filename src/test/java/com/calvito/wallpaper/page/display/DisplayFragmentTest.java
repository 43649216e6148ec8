/*
 * Drives DisplayFragment pages inside a real MainActivity, loaded either from the server for the
 * "boy" list or from cached JSON while offline. The helpers find the page the pager currently
 * shows by its user-visible hint, and read the fragment's private busy flags by reflection. Tests
 * then tap buttons on that page and check toasts, started intents, files under the ScreenShots
 * folder and the shadow WallpaperManager.
 */
package com.calvito.wallpaper.page.display;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.cache.JsonCache;
import com.calvito.wallpaper.page.DownLoadActivity;
import com.calvito.wallpaper.page.MainActivity;
import com.calvito.wallpaper.page.setting.SettingActivity;
import com.calvito.wallpaper.util.ScreenShots;
import com.calvito.wallpaper.util.UIUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisplayFragmentTest extends AppTest {
    /**
     * Set by openList and read by every helper, so the helpers work only after a list has been
     * opened.
     */
    private MainActivity activity;

    /** Opens the list for "boy" and waits until the page in view has shown its wallpaper. */
    private View showFirstPage() throws Exception {
        startServer();
        setSex("boy");
        return openList();
    }

    private View openList() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until some page is in view and its loading_layout has been hidden, meaning its
        // wallpaper has finished loading.
        waitFor(() -> pageInView() != null && pageInView().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return pageInView();
    }

    private View pageInView() {
        Fragment fragment = fragmentInView();
        return fragment == null ? null : fragment.getView();
    }

    private Fragment fragmentInView() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments may return null before any fragment is added, so null is treated as an
        // empty list.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            // The pager also keeps neighbouring pages created, with views but a false visible
            // hint, so the hint picks out the current page.
            if (fragment instanceof DisplayFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** One of the flags with which the page in view turns away a second download or wallpaper tap. */
    private boolean busy(String flag) {
        try {
            Field field = DisplayFragment.class.getDeclaredField(flag);
            field.setAccessible(true);
            return field.getBoolean(fragmentInView());
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion error instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPageShowsItsItemOnceItIsInView() throws Exception {
        View page = showFirstPage();
        // The server's first boy entry supplies these texts.
        assertEquals("Kai", text(page, R.id.author_name));
        assertEquals("Deep blue", text(page, R.id.author_info));
        assertNotNull(((ImageView) page.findViewById(R.id.loading_back)).getDrawable());
        int[] colors = {R.color.blue, R.color.light_blue, R.color.middle_blue, R.color.dark_blue, R.color.yellow, R.color.orange, R.color.red};
        int bar = ((ProgressWheel) page.findViewById(R.id.progress_wheel)).getBarColor();
        // The bar colour is drawn from these seven, and any one of them passes.
        assertTrue(Arrays.stream(colors).anyMatch(id -> app.getResources().getColor(id) == bar));

        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(1);
        // Page 1 loads on its own schedule, so the test waits until the page in view shows the
        // second entry's author.
        waitFor(() -> "Leo".equals(text(pageInView(), R.id.author_name)));
    }

    @Test
    public void aPageWhoseImagesFailShowsTheDefaultHeadAndFailedTapsDoNotLock() throws Exception {
        // Offline, with one cached entry whose image and avatar URLs cannot be fetched, so both
        // image loads fail.
        goOffline();
        JsonCache.WriteCacheString(app, JsonCache.COUNT,
                "[{\"type\":\"V1\",\"img_src\":\"http://localhost:1/a.png\",\"avatar\":\"http://localhost:1/b.png\"}]");
        View page = openList();
        ImageView avatar = (ImageView) page.findViewById(R.id.user_head);
        // A failed avatar load leaves the default_head placeholder in place.
        assertEquals(R.mipmap.default_head, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.download_tv).performClick();
        page.findViewById(R.id.set_wallpaper_tv).performClick();
        // Each tap raises its flag at once, before the failing load returns.
        assertTrue(busy("download_process") && busy("setting_process"));
        // Both flags must drop again after the failure; otherwise later taps on a bad page would
        // be refused forever.
        waitFor(() -> !busy("download_process") && !busy("setting_process"));
    }

    @Test
    public void glideCachesPageImagesInTheFolderThatGlideConfigNames() throws Exception {
        showFirstPage();
        final File folder = new File(app.getCacheDir(), "bcyWall_cache");
        // DiskLruCache stores an entry's first value as key.0, so a .0 file shows that Glide wrote
        // into this folder.
        waitFor(() -> folder.list() != null && Arrays.stream(folder.list()).anyMatch(name -> name.endsWith(".0")));
        // Glide's default folder name must be absent, showing that the configured folder replaced
        // it instead of being added alongside it.
        assertFalse(new File(app.getCacheDir(), "image_manager_disk_cache").exists());
    }

    @Test
    public void tappingTheImageSlidesTheBarsAwayAndBack() throws Exception {
        View page = showFirstPage();
        View setting = page.findViewById(R.id.display_setting);
        // The bottom bar is the parent of info_container and moves as one block.
        View bottomBar = (View) page.findViewById(R.id.info_container).getParent();
        page.findViewById(R.id.loading_back).performClick();
        // 400 ms of looper time lets the slide animations finish.
        idleFor(400);
        // The top button moves up 74dp and the bottom bar down 200dp, compared within half a pixel
        // because dip2px rounds.
        assertEquals(UIUtils.dip2px(-74, app), setting.getTranslationY(), 0.5);
        assertEquals(UIUtils.dip2px(200, app), bottomBar.getTranslationY(), 0.5);
        page.findViewById(R.id.loading_back).performClick();
        idleFor(400);
        // The second tap returns both to exactly zero.
        assertEquals(0, setting.getTranslationY(), 0);
        assertEquals(0, bottomBar.getTranslationY(), 0);
    }

    @Test
    public void settingsButtonSavesAScreenshotAndOpensSettingsForResult() throws Exception {
        View page = showFirstPage();
        page.findViewById(R.id.display_setting).performClick();
        idleFor(100);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Requests started from a fragment carry the fragment's index in the upper 16 bits, so
        // only the low 16 bits are the page's own code.
        assertEquals(DisplayFragment.GO_SETTING, started.requestCode & 0xffff);
        // The screenshot is written before SettingActivity starts, so the settings screen can read
        // it.
        assertTrue(new File(ScreenShots.IMAGE_TEMP_URI + "screenshot.jpg").isFile());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView back = (ImageView) setting.findViewById(R.id.back_container);
        // SettingActivity shows that screenshot behind its content.
        assertNotNull(((BitmapDrawable) back.getDrawable()).getBitmap());
    }

    @Test
    public void settingsResult1003RestartsTheListAnd1004DoesNot() throws Exception {
        View page = showFirstPage();
        page.findViewById(R.id.display_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so that getNextStartedActivity sees only what the result itself starts.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(settings, SettingActivity.SETTING_NOT_CHANGE, null);
        // SETTING_NOT_CHANGE starts nothing and leaves the list open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        page.findViewById(R.id.display_setting).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(settings, SettingActivity.SETTING_CHANGE, null);
        // SETTING_CHANGE starts a new MainActivity and finishes this one, which reloads the list.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoBarSavesAScreenshotAndOpensTheAboutPage() throws Exception {
        View page = showFirstPage();
        // Deleted first so that the isFile check below shows this tap wrote the file.
        new File(ScreenShots.IMAGE_TEMP_URI + "screenshot.jpg").delete();
        page.findViewById(R.id.info_container).performClick();
        // Runs main-looper work queued by the tap for 100 ms of looper time.
        idleFor(100);
        assertEquals(DownLoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.umeng_socialize_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(new File(ScreenShots.IMAGE_TEMP_URI + "screenshot.jpg").isFile());
    }

    @Test
    public void downloadSavesTheImageAndAsksTheMediaScanner() throws Exception {
        View page = showFirstPage();
        page.findViewById(R.id.download_tv).performClick();
        // A second tap while the first download runs is turned away with the download_process
        // toast.
        page.findViewById(R.id.download_tv).performClick();
        assertTrue(toasted(R.string.download_process));
        waitFor(() -> toasted(R.string.pic_saved));
        File folder = new File(Environment.getExternalStorageDirectory() + "/半次元壁纸");
        String[] saved = folder.list();
        // Exactly one file is saved, named 1500000001 with a jpg or png extension.
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("1500000001\\.(jpg|png)"));
        // The saved file is announced through an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast that
        // carries its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(new File(folder, saved[0])), scan.getData());

        // With a file where the folder should be, nothing can be written, and the toast says so.
        new File(folder, saved[0]).delete();
        assertTrue(folder.delete() && folder.createNewFile());
        page.findViewById(R.id.download_tv).performClick();
        waitFor(() -> toasted(R.string.pic_save_failed));
    }

    @Test
    public void setWallpaperCropsTheImageAndWaitsForTheSystem() throws Exception {
        View page = showFirstPage();
        WallpaperManager manager = WallpaperManager.getInstance(app);
        page.findViewById(R.id.set_wallpaper_tv).performClick();
        // The first tap announces the start with setting_wallpaper.
        assertTrue(toasted(R.string.setting_wallpaper));
        page.findViewById(R.id.set_wallpaper_tv).performClick();
        // A tap while busy gets setting_wallpaper_process instead.
        assertTrue(toasted(R.string.setting_wallpaper_process));
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The image is cropped to the screen width and the manager's desired minimum height.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
        assertEquals(manager.getDesiredMinimumHeight(), wallpaper.getHeight());

        // Success is reported only on the system's wallpaper-changed broadcast, which is sent here
        // by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        waitFor(() -> toasted(R.string.setting_wallpaper_succ));
        // Moves past that two-second window so the next toast is counted on its own.
        idleFor(2100);
        int shown = ShadowToast.shownToastCount();
        page.findViewById(R.id.set_wallpaper_tv).performClick();
        // Exactly one new toast appears, and it is setting_wallpaper again, so the success cleared
        // the busy flag.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.setting_wallpaper), text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tx));
        // A new bitmap instance, not the same one, shows that the second set ran.
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != wallpaper);
    }

    @Test
    public void shareSendsTheShownImageWithTheTextForTheChosenSex() throws Exception {
        View page = showFirstPage();
        page.findViewById(R.id.share_tv).performClick();
        // The share goes out through a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(app.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_boy), send.getStringExtra(Intent.EXTRA_TEXT));
        // The shown image is first saved as share.jpg in the temp folder and passed as a file URI.
        File shared = new File(ScreenShots.IMAGE_TEMP_URI + "share.jpg");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.isFile());

        // The sex is read again on each share, so the text changes without reopening the list.
        setSex("girl");
        page.findViewById(R.id.share_tv).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_girl), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
