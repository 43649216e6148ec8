/*
 * Answers the display's larger side, 1920 for 1080x1920, where WallpaperManager asks the wallpaper
 * service.
 */
package stubs;

import android.app.WallpaperManager;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the device's wallpaper service hint: Robolectric answers 0 for the desired minimum
 * height, where a device's service starts at the larger side of the display, as given here.
 */
@Implements(WallpaperManager.class)
public class ShadowDeviceWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected int getDesiredMinimumHeight() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
