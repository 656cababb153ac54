package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which SDK 35 lacks;
 * the tests run on SDK 35, so it is given here, empty, for the shadow to load.
 */
public final class WallpaperDescription {
}
