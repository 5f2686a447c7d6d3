/*
 * Tests the grid screen and provides the helpers that DetailActivityTest and StartApp build on:
 * one static image server, a launch that passes its base URL as the "urlCloud" extra, a tap that
 * returns whatever activity the click started, a switch to no network and a dialog answerer.
 */
package com.selnonor.hdnarutowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imageserver.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static so it is shared across test classes; the first startServer call creates it and later
     * calls reuse it.
     */
    static ImageServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = new ImageServer();
    }

    /** Launches the grid the way the start does: the launch intent's "urlCloud" names the server. */
    static MainActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("urlCloud", server.urlCloud());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent tap(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.layout_GridView);
        // The clicked view comes from the adapter with no view to recycle, and the position
        // doubles as the id, matching CustomAdapter.getItemId.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Null when the tap starts no activity, which the interstitial test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineLaunchShowsTheGridOf44AndTheBanner() {
        MainActivity activity = launch();
        GridView grid = activity.findViewById(R.id.layout_GridView);
        assertEquals(44, grid.getAdapter().getCount());
        // Index 43 is the last of 44 items and holds na44, so the drawable names count from 1.
        assertEquals(R.drawable.na44, grid.getAdapter().getItem(43));
        assertEquals(2, grid.getNumColumns());
        // The banner reading Ad shows that its loadAd was called during launch.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.av_banner)).getText().toString());
        assertEquals("Please wait progress loading", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wideScreensGetMoreColumns() {
        // Each case pairs screen qualifiers with the expected column count: 1440 dp portrait gives
        // 3, 2560 dp landscape gives 4 and 1300 dp landscape keeps the default 2.
        String[][] cases = {{"w1440dp-h2560dp-port", "3"}, {"w2560dp-h1440dp-land", "4"}, {"w1300dp-h800dp-land", "2"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            GridView grid = launch().findViewById(R.id.layout_GridView);
            assertEquals(c[0], Integer.parseInt(c[1]), grid.getNumColumns());
        }
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network on the application's ConnectivityManager makes activities
        // created afterwards in the test see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineLaunchAsksForInternet() {
        goOffline();
        MainActivity activity = launch();
        // The on-screen text adds the close-and-restart hint that the toast leaves out.
        assertEquals("Please enable internet and RESTART app (Close and restart app)",
                ((TextView) activity.findViewById(R.id.textCheckInternet)).getText().toString());
        assertEquals("Please enable internet and RESTART app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensTheDetailForThatPosition() {
        MainActivity activity = launch();
        Intent intent = tap(activity, 4);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping position 4 sends urlCloud plus 5.jpg, so the image URL counts from 1, while the
        // position stays 4 and imageURLleng is the grid's 44 items.
        assertEquals(server.urlCloud() + "5.jpg", intent.getStringExtra("image"));
        assertEquals(4, intent.getIntExtra("position", -1));
        assertEquals(server.urlCloud(), intent.getStringExtra("urlCloud"));
        assertEquals(activity.width, intent.getIntExtra("width", 0));
        assertEquals(activity.height, intent.getIntExtra("height", 0));
        assertEquals(44, intent.getIntExtra("imageURLleng", 0));
    }

    @Test
    public void everyThirdTapShowsAnInterstitialInstead() {
        MainActivity activity = launch();
        // Two rounds of three taps show the pattern repeats: the first two taps each start the
        // detail screen and the third starts nothing.
        for (int round = 0; round < 2; round++) {
            assertNotNull(tap(activity, 0));
            assertNotNull(tap(activity, 1));
            assertNull(tap(activity, 2));
        }
    }

    @Test
    public void menuActionsReachTheStore() {
        MainActivity activity = launch();
        String page = "market://details?id=com.selnonor.hdnarutowallpapers";

        shadowOf(activity).clickMenuItem(R.id.shareApp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, and that intent carries the
        // store link as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selnonor.hdnarutowallpapers",
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.moreApp);
        assertEquals("market://search?q=pub:Sample Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksForARatingUntilNo() {
        MainActivity activity = launch();
        // Back shows the rating dialog; yes opens the store page and the app stays open.
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.selnonor.hdnarutowallpapers",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // No also keeps the app open, and after it the next back finishes the activity at once.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
