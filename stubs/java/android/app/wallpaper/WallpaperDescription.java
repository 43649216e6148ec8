package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that the SDK 35 jar lacks. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its methods, so WallpaperManager can't load on SDK 35 without
 * it; nothing on SDK 35 calls it.
 */
public final class WallpaperDescription {
}
