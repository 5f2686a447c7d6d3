/*
 * Drives the detail screen under Robolectric, opening it with the intent that a real tap on
 * MainActivityTest's grid produces, so the extras match what the grid sends. Images come from the
 * local server that MainActivityTest starts. The helpers advance the main looper until a condition
 * holds, check the cache file named "imageLocal" plus the position, read the bitmap on screen and
 * fake horizontal swipes.
 */
package com.selnonor.hdnarutowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** NATIVE graphics, so that a body that is not an image decodes to null as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // MainActivityTest.startServer creates a server only when none exists, so whichever class
        // runs first, both share one server and one port.
        MainActivityTest.startServer();
    }

    /** Opens the detail screen with the intent that a tap on the grid sends. */
    static DetailActivity open(int position) {
        Intent intent = MainActivityTest.tap(MainActivityTest.launch(), position);
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Picasso's result and onPostExecute arrive only as the main looper's clock moves. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms of looper time plus 20 ms of real sleep, about 10 s
        // simulated; the sleep gives background threads time between looper advances.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so running out of rounds fails the test instead of
        // passing silently.
        assertTrue(done.getAsBoolean());
    }

    static boolean cached(Context context, int position) {
        File file = context.getFileStreamPath("imageLocal" + position);
        // A missing or empty file has length 0 and a file that does not decode gives null, so both
        // count as not cached.
        return file.length() > 0 && BitmapFactory.decodeFile(file.getPath()) != null;
    }

    static Bitmap shown(DetailActivity detail) {
        return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.wallpaper)).getDrawable()).getBitmap();
    }

    static void swipe(DetailActivity detail, float fromX, float toX) {
        View view = detail.findViewById(R.id.activity_detail);
        // Down at fromX and up at toX 50 ms later at the same height; fromX below toX is a
        // rightward swipe, which steps back from position 0 to 43 in the wrap test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void wallpaperIsDownloadedShownAndThenReadFromTheCache() throws Exception {
        DetailActivity detail = open(5);
        View progress = detail.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getVisibility() == View.GONE && cached(detail, 5));
        // The downloaded image is expected to match the width and height extras the grid put in
        // the intent.
        assertEquals(detail.getIntent().getIntExtra("width", 0), shown(detail).getWidth());
        assertEquals(detail.getIntent().getIntExtra("height", 0), shown(detail).getHeight());

        // No waitUntil here: a second open of position 5 must show the cached 360 by 640 copy by
        // the end of setup.
        Bitmap fromCache = shown(open(5));
        assertEquals(360, fromCache.getWidth());
        assertEquals(640, fromCache.getHeight());
    }

    @Test
    public void failedOrNonImageDownloadsCacheNothing() {
        DetailActivity detail = open(2);
        // doInBackground runs synchronously on the test thread; naruto/na99.jpg is not a file the
        // server holds, so it answers 404 and nothing should be saved under index 30.
        detail.new saveAsync(MainActivityTest.server.urlCloud() + "99.jpg", 30).doInBackground();
        assertFalse(detail.checkImage(30));
        // Any file the server holds that is not an image.
        String notAnImage = MainActivityTest.server.urlCloud().replace("naruto/na", "server/imageserver/ImageServer.java");
        detail.new saveAsync(notAnImage, 31).doInBackground();
        assertFalse(detail.checkImage(31));
    }

    @Test
    public void offlineDetailAsksForInternetAndHidesTheSetButton() {
        Intent intent = MainActivityTest.tap(MainActivityTest.launch(), 0);
        // Going offline after the tap but before the detail is built means the grid opened
        // normally and only the detail screen sees no network.
        MainActivityTest.goOffline();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Please enable internet", ((TextView) detail.findViewById(R.id.textCheckInternet2)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.setWall).getVisibility());
        assertEquals("Please enable internet", ShadowToast.getTextOfLatestToast());

        // Resetting first lets the count of 2 prove that each menu item showed its own toast.
        ShadowToast.reset();
        shadowOf(detail).clickMenuItem(R.id.savePic);
        shadowOf(detail).clickMenuItem(R.id.setWall);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please enable internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipesStepThroughTheListAndWrapAtBothEnds() throws Exception {
        DetailActivity detail = open(0);
        waitUntil(() -> cached(detail, 0));
        swipe(detail, 100, 300);
        waitUntil(() -> cached(detail, 43));
        swipe(detail, 300, 100);
        assertEquals(360, shown(detail).getWidth());
        swipe(detail, 300, 100);
        waitUntil(() -> cached(detail, 1));
    }

    @Test
    public void setWallpaperUsesTheCachedImageOnly() throws Exception {
        DetailActivity detail = open(10);
        waitUntil(() -> cached(detail, 10));
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(detail);

        detail.findViewById(R.id.setWall).performClick();
        Bitmap fromButton = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(640, fromButton.getHeight());
        assertEquals("Set Wallpaper Successes", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.setWall);
        Bitmap fromMenu = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A different bitmap object shows that the menu item decoded and set the image again.
        assertNotSame(fromButton, fromMenu);

        detail.deleteFile("imageLocal10");
        shadowOf(detail).clickMenuItem(R.id.setWall);
        // With the cache file deleted, the same bitmap stays set and an Error toast appears.
        assertSame(fromMenu, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());

        // An empty file of the same name exists but does not decode; the reset makes sure the
        // Error checked next comes from this click and not the previous one.
        detail.openFileOutput("imageLocal10", Context.MODE_PRIVATE).close();
        ShadowToast.reset();
        shadowOf(detail).clickMenuItem(R.id.setWall);
        assertSame(fromMenu, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePictureQueuesOneDownloadPerPosition() throws Exception {
        DetailActivity detail = open(7);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));

        shadowOf(detail).clickMenuItem(R.id.savePic);
        assertEquals("Save image to Download success", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // Position 7 downloads 8.jpg but saves as TeenWallpaper7.jpg: the URL counts from 1 and
        // the file name from 0.
        assertEquals(MainActivityTest.server.urlCloud() + "8.jpg", request.getUri().toString());
        File saved = new File(request.getDestination().getPath());
        assertTrue(saved.getPath().endsWith("/Download/TeenWallpaper7.jpg"));

        // The download finishes: the shadow writes no file, so the test does.
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        // With the file present the click only toasts, and the request count staying at 1 shows no
        // second download was queued.
        shadowOf(detail).clickMenuItem(R.id.savePic);
        assertEquals("This image already exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void detailMenuReachesTheStore() {
        DetailActivity detail = open(3);
        shadowOf(detail).clickMenuItem(R.id.shareApp);
        // The detail screen's menu gives the same three results as the grid's.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        shadowOf(detail).clickMenuItem(R.id.moreApp);
        assertEquals("market://search?q=pub:Sample Studio", shadowOf(detail).getNextStartedActivity().getDataString());
        shadowOf(detail).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.selnonor.hdnarutowallpapers", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
