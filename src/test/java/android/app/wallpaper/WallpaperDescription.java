package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16 in its methods, and
 * cannot load without it on SDK 35; nothing uses it.
 */
public final class WallpaperDescription {
}
