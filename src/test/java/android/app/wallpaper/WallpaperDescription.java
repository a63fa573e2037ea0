package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class that Robolectric 4.18's ShadowWallpaperManager names in its
 * fields and methods; the Android 15 framework jar the tests run on lacks it.
 */
public final class WallpaperDescription {
}
