package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class of Android 16 in its method signatures;
 * Android 15's framework (the SDK the tests run on) lacks it, so the shadow could not load.
 */
public final class WallpaperDescription {
}
