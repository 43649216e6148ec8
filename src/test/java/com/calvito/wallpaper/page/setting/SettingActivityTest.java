/*
 * Drives SettingActivity under Robolectric and checks each control in two ways: by what the views
 * show (switch icon ids, check marks, row heights and backgrounds) and by what SettingConfig holds
 * afterwards. Every test begins with open(), which builds a fresh activity into the shared
 * activity field that view, icon and height all read. Opening again after writing settings
 * therefore shows the state loaded from storage rather than the one left by clicks. Cache sizes
 * are polled with waitFor rather than read at once.
 */
package com.calvito.wallpaper.page.setting;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.page.DownLoadActivity;
import com.calvito.wallpaper.services.ListenSevices;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.util.ScreenShots;
import com.calvito.wallpaper.util.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
    /**
     * Replaced by each open(); until the first open() it is null, so view, icon and height would
     * throw.
     */
    private SettingActivity activity;

    private SettingActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so any defaults written in
        // those callbacks are in SettingConfig when open() returns.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int icon(int id) {
        // Compares the mipmap the drawable was created from, not its pixels, so on and off
        // switches are told apart by resource id; the cast throws unless the view is an ImageView.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int height(int id) {
        // Reads the pixel height the activity put in the layout params, so 0 means a folded row
        // whatever the measured size.
        return view(id).getLayoutParams().height;
    }

    /** Puts one entry of that many bytes into Glide's disk cache folder. */
    private File cacheEntry(int bytes) throws Exception {
        // The fixed name "entry" means a second call in one test overwrites the same file instead
        // of adding to the folder's size.
        File entry = new File(Glide.getPhotoCacheDir(app, "bcyWall_cache"), "entry");
        try (FileOutputStream out = new FileOutputStream(entry)) {
            out.write(new byte[bytes]);
        }
        return entry;
    }

    @Test
    public void openingWritesDefaultsAndShowsTheStoredState() {
        open();
        assertTrue(SettingConfig.isSettingExit(app, "change") && SettingConfig.isSettingExit(app, "wifi"));
        assertEquals("boy", SettingConfig.ReadSettingString(app, "sex"));
        assertEquals(View.VISIBLE, view(R.id.setting_boytype_checkicon).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.setting_girltype_checkicon).getVisibility());
        assertEquals(R.mipmap.ic_switch_on, icon(R.id.setting_wifichange_switch));

        // Stores everything off and "girl" before the second open, so the display below comes from
        // stored values and shows open() keeps existing keys instead of rewriting defaults.
        SettingConfig.WriteSettingBoolean(app, "change", false);
        SettingConfig.WriteSettingBoolean(app, "wifi", false);
        setSex("girl");
        open();
        assertEquals(R.mipmap.ic_switch_off, icon(R.id.setting_changewallpager_switch));
        assertEquals(R.mipmap.ic_switch_off, icon(R.id.setting_wifichange_switch));
        // With auto change off only one row shows: the change container gets the one-layer
        // background and 44dp, while the wifi row is folded to 0; both sides use dip2px, so any
        // density works.
        assertEquals(R.mipmap.ic_one_layer, shadowOf(view(R.id.setting_changewallpager_container).getBackground()).getCreatedFromResId());
        assertEquals(0, height(R.id.setting_wifichange_container));
        assertEquals(UIUtils.dip2px(44, app), height(R.id.setting_changewallpager_container));
        assertEquals(View.VISIBLE, view(R.id.setting_girltype_checkicon).getVisibility());
    }

    @Test
    public void autoChangeSwitchStopsAndStartsTheListenerAndFoldsTheWifiRow() {
        open();
        view(R.id.setting_changewallpager_switch).performClick();
        // Heights are read only after idleFor(500), so folding the wifi row may finish some time
        // after the click.
        idleFor(500);
        assertEquals(R.mipmap.ic_switch_off, icon(R.id.setting_changewallpager_switch));
        assertEquals(0, height(R.id.setting_wifichange_container));
        assertEquals(ListenSevices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(SettingConfig.ReadSettingBoolean(app, "change"));

        view(R.id.setting_changewallpager_switch).performClick();
        idleFor(500);
        assertEquals(R.mipmap.ic_switch_on, icon(R.id.setting_changewallpager_switch));
        // Turned back on, two rows show: the change container is 88dp, its own 44dp plus the 44dp
        // wifi row, with the two-layer background.
        assertEquals(R.mipmap.ic_two_layer, shadowOf(view(R.id.setting_changewallpager_container).getBackground()).getCreatedFromResId());
        assertEquals(UIUtils.dip2px(44, app), height(R.id.setting_wifichange_container));
        assertEquals(UIUtils.dip2px(88, app), height(R.id.setting_changewallpager_container));
        assertEquals(ListenSevices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(SettingConfig.ReadSettingBoolean(app, "change"));
    }

    @Test
    public void wifiSwitchFlipsAndStoresWifi() {
        open();
        view(R.id.setting_wifichange_switch).performClick();
        assertEquals(R.mipmap.ic_switch_off, icon(R.id.setting_wifichange_switch));
        assertFalse(SettingConfig.ReadSettingBoolean(app, "wifi"));
        view(R.id.setting_wifichange_switch).performClick();
        assertEquals(R.mipmap.ic_switch_on, icon(R.id.setting_wifichange_switch));
        assertTrue(SettingConfig.ReadSettingBoolean(app, "wifi"));
    }

    @Test
    public void typeRowsMoveTheCheckMarkAndStoreSex() {
        open();
        view(R.id.setting_girltype_view).performClick();
        assertEquals(View.INVISIBLE, view(R.id.setting_boytype_checkicon).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.setting_girltype_checkicon).getVisibility());
        assertEquals("girl", SettingConfig.ReadSettingString(app, "sex"));
        view(R.id.setting_boytype_view).performClick();
        assertEquals(View.VISIBLE, view(R.id.setting_boytype_checkicon).getVisibility());
        assertEquals("boy", SettingConfig.ReadSettingString(app, "sex"));
    }

    @Test
    public void closingReports1003OnlyWhenSexChanged() {
        setSex("boy");
        open();
        activity.onBackPressed();
        assertEquals(SettingActivity.SETTING_NOT_CHANGE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        open();
        // A second activity from open() now sits in the activity field; moving the check to girl
        // before leaving is what turns the result into SETTING_CHANGE.
        view(R.id.setting_girltype_view).performClick();
        view(R.id.setting_viewback).performClick();
        assertEquals(SettingActivity.SETTING_CHANGE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.umeng_socialize_fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void cacheSizeIsThatOfGlidesDiskCacheFolder() throws Exception {
        open();
        final TextView size = (TextView) view(R.id.setting_cache_size_tv);
        waitFor(() -> "0B".equals(size.getText().toString()));

        // 1536 bytes is 1.5 × 1024, so "1.5KB" pins 1024-byte units with one decimal, while 2048
        // bytes in the next test shows "2KB" with the decimal dropped.
        cacheEntry(1536);
        final TextView reopened = (TextView) open().findViewById(R.id.setting_cache_size_tv);
        waitFor(() -> "1.5KB".equals(reopened.getText().toString()));
    }

    @Test
    public void clearCacheAsksThroughTheSnackbarAndEmptiesTheCache() throws Exception {
        File entry = cacheEntry(2048);
        open();
        final TextView size = (TextView) view(R.id.setting_cache_size_tv);
        waitFor(() -> "2KB".equals(size.getText().toString()));
        // The click only raises a Snackbar asking to confirm; the cache is emptied through its
        // action.
        view(R.id.setting_clearcache_view).performClick();
        idleFor(500);
        TextView message = (TextView) view(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.clear_yes_no), message.getText().toString());
        assertEquals(Color.WHITE, message.getCurrentTextColor());
        view(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> "0B".equals(size.getText().toString()));
        assertFalse(entry.exists());
    }

    @Test
    public void aboutRowOpensTheAboutPageOverTheScreenshot() throws Exception {
        open();
        view(R.id.setting_about_bcy_view).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(R.anim.umeng_socialize_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // The screenshot is taken before DownLoadActivity is built, since that page is then
        // expected to hold a bitmap in download_back.
        new ScreenShots(view(R.id.snack_container)).takeShot();
        DownLoadActivity page = Robolectric.buildActivity(DownLoadActivity.class, about).setup().get();
        ImageView back = (ImageView) page.findViewById(R.id.download_back);
        // The cast throws unless download_back holds a BitmapDrawable, and its bitmap must not be
        // null.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) back.getDrawable()).getBitmap());
        page.findViewById(R.id.download_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.umeng_socialize_fade_out, shadowOf(page).getPendingTransitionExitAnimationResourceId());
    }
}
