package com.selnonor.hdnarutowallpapers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The menu actions both screens share: share the app's store link, open the publisher's page and
 * open the app's own page on the store.
 */
public class ActionMenu {
    public void shareLinkGP(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share app"));
    }

    public void goToStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
    }

    public static void goToApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
