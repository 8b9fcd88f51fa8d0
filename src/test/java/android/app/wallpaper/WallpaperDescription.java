package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK 35 lacks: without
 * it, loading WallpaperManager fails with NoClassDefFoundError. Nothing uses it.
 */
public final class WallpaperDescription {
}
