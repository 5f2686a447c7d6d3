// Empty test-only class: Robolectric 4.18.1's ShadowWallpaperManager refers to this API 36 class,
// which the SDK 35 jar lacks, and WallpaperManager fails on first use without it.
package android.app.wallpaper;

public class WallpaperDescription {
}
