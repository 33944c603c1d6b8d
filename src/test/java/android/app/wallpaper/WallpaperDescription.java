package android.app.wallpaper;

/**
 * Host gap, tests only: Robolectric 4.18.1's ShadowWallpaperManager has static fields of this
 * API 36 type, which the SDK 35 android-all jar lacks, so WallpaperManager cannot even load. Only
 * the type is needed on the SDK 35 paths.
 */
public final class WallpaperDescription {
}
