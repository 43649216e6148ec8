/*
 * Checks what application start does before any screen opens, and what BaseActivity sets up on
 * every screen, using SelectActivity as the sample screen.
 */
package com.calvito.wallpaper.base;

import android.view.View;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.constants.Constants;
import com.calvito.wallpaper.page.SelectActivity;
import com.calvito.wallpaper.services.ListenSevices;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTest {

    @Test
    public void appStartSetsUpCrashReportingWithTheManifestChannelAndGoesOn() {
        // Crash reporting is configured at app start with Constants.CRASH_APP_ID and the channel
        // that the manifest declares.
        assertEquals(Constants.CRASH_APP_ID, CrashReport.getAppID());
        assertEquals("bcy", CrashReport.getAppChannel());
        // Application start must have requested ListenSevices as its first started service.
        assertEquals(ListenSevices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void everyScreenRunsFullScreenWithRetrofitReadyBeforeItsHooks() {
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class).setup();
        BaseActivity screen = controller.get();
        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        // Exact equality: immersive sticky plus fullscreen, and no other visibility flag.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN, flags);
        // retrofit is set by BaseActivity and must already point at base_url once setup returns.
        assertEquals(app.getString(R.string.base_url), screen.retrofit.baseUrl().toString());
        // Runs the screen through pause, stop and destroy so that its teardown hooks also execute.
        controller.pause().stop().destroy();
    }
}
