/*
 * Starts the app by showing a grid of 44 bundled thumbnails; tapping one opens DetailActivity for
 * the matching remote image. screenClient measures the screen and builds the URL list from a base
 * that the launch intent may replace. callGridView then picks a thumbnail array by orientation and
 * wires the taps, which also count toward interstitial ads. The menu hands share, more-apps and
 * rate to ActionMenu, and the back button shows a rating prompt until the user declines it.
 */
package com.selnonor.hdnarutowallpapers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    private GridView gridView;
    /**
     * imageURL_show[i] is the remote file behind grid position i. It must be at least as long as
     * the thumbnail arrays, or a tap would index past its end.
     */
    public String[] imageURL_show;
    public int height, width;
    /**
     * count counts grid taps for ad pacing. rateState 1 means back shows the rating prompt; 2
     * means back leaves.
     */
    private int imageURLleng, count = 0, rateState = 1;
    /**
     * checkScreen is "ver" for portrait and "hor" for landscape, set by screenClient.
     */
    private String urlCloud = "http://203.0.113.10/naruto/na", checkScreen = "ver";
    private InterstitialAd interstitialAd;
    private AdView avBanner;
    private AdRequest adRequest;
    /**
     * A tap on grid position k opens imageURL_show[k], whose file number is k + 1.
     */
    private int[] iconGridHor = {R.drawable.na1, R.drawable.na2, R.drawable.na3, R.drawable.na4,
            R.drawable.na5, R.drawable.na6, R.drawable.na7, R.drawable.na8, R.drawable.na9, R.drawable.na10,
            R.drawable.na11, R.drawable.na12, R.drawable.na13, R.drawable.na14, R.drawable.na15,
            R.drawable.na16, R.drawable.na17, R.drawable.na18, R.drawable.na19, R.drawable.na20,
            R.drawable.na21, R.drawable.na22, R.drawable.na23, R.drawable.na24, R.drawable.na25,
            R.drawable.na26, R.drawable.na27, R.drawable.na28, R.drawable.na29, R.drawable.na30,
            R.drawable.na31, R.drawable.na32, R.drawable.na33, R.drawable.na34, R.drawable.na35,
            R.drawable.na36, R.drawable.na37, R.drawable.na38, R.drawable.na39, R.drawable.na40,
            R.drawable.na41, R.drawable.na42, R.drawable.na43, R.drawable.na44};
    private int[] iconGridVer = {R.drawable.na1, R.drawable.na2, R.drawable.na3, R.drawable.na4,
            R.drawable.na5, R.drawable.na6, R.drawable.na7, R.drawable.na8, R.drawable.na9, R.drawable.na10,
            R.drawable.na11, R.drawable.na12, R.drawable.na13, R.drawable.na14, R.drawable.na15,
            R.drawable.na16, R.drawable.na17, R.drawable.na18, R.drawable.na19, R.drawable.na20,
            R.drawable.na21, R.drawable.na22, R.drawable.na23, R.drawable.na24, R.drawable.na25,
            R.drawable.na26, R.drawable.na27, R.drawable.na28, R.drawable.na29, R.drawable.na30,
            R.drawable.na31, R.drawable.na32, R.drawable.na33, R.drawable.na34, R.drawable.na35,
            R.drawable.na36, R.drawable.na37, R.drawable.na38, R.drawable.na39, R.drawable.na40,
            R.drawable.na41, R.drawable.na42, R.drawable.na43, R.drawable.na44};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The launch intent's "urlCloud" extra, when given, replaces the built-in base.
        if (getIntent().hasExtra("urlCloud")) urlCloud = getIntent().getStringExtra("urlCloud");
        TextView tvInternet = findViewById(R.id.textCheckInternet);
        // Offline, no grid, ads or URL list is set up. The check runs only here, so connecting
        // later needs a restart.
        if (checkInternet()) {
            tvInternet.setText("ver");
            Toast.makeText(getApplicationContext(), "Please wait progress loading", Toast.LENGTH_SHORT).show();
            // Must come before callGridView, which reads checkScreen, and before the column choice
            // below, which reads width and height.
            screenClient();
            callGridView();
            // Only wide screens get extra columns. A 1440 x 2560 portrait screen gets 3, a 2560 x
            // 1440 landscape screen gets 4, and a 1080 x 1920 screen keeps the layout's count.
            if (width < height && width > 1200) {
                gridView.setNumColumns(3);
            } else if (width > height && width > 1400) {
                gridView.setNumColumns(4);
            }
            adsAdView();
        } else {
            tvInternet.setText("Please enable internet and RESTART app (Close and restart app)");
            Toast.makeText(getApplicationContext(), "Please enable internet and RESTART app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True whenever an active default network exists; this is the same test DetailActivity uses.
     */
    protected boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) return true;
        else return false;
    }

    /**
     * Reads the display size in pixels. Both orientations set 44 images, and URL i is urlCloud +
     * (i + 1) + ".jpg".
     */
    protected void screenClient() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        if (width < height) {
            checkScreen = "ver";
            imageURLleng = 44;
        } else {
            checkScreen = "hor";
            imageURLleng = 44;
        }
        imageURL_show = new String[imageURLleng];
        for (int i = 0; i < imageURLleng; i++) {
            imageURL_show[i] = urlCloud + (i + 1) + ".jpg";
        }
    }

    /**
     * Same ad setup as in DetailActivity: the layout banner loads at once, and the interstitial
     * loads only from the second tap on.
     */
    protected void adsAdView() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_unit_banner));

        avBanner = findViewById(R.id.av_banner);
        adRequest = new AdRequest.Builder().build();
        avBanner.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_full));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                startInter();
            }
        });
    }

    /**
     * Shows the interstitial only if it has loaded; otherwise it just requests one.
     */
    private void showInter() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startInter();
        }
    }

    private void startInter() {
        // Requests a new ad only when none is loading or waiting, so repeated calls do not stack
        // requests.
        if (!(interstitialAd.isLoading() || interstitialAd.isLoaded())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Both branches register the same click handler and differ only in which thumbnail array the
     * adapter gets.
     */
    protected void callGridView() {
        gridView = findViewById(R.id.layout_GridView);
        if (checkScreen.equals("ver")) {
            CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), iconGridVer);
            gridView.setAdapter(customAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps 3, 6, 9 and so on show the interstitial, or start loading one, instead
                    // of opening the detail screen, and the second tap starts the first load. For
                    // example, taps 1 and 2 open images, tap 3 only tries the ad, and tap 4 opens
                    // an image again.
                    count = count + 1;
                    if (count == 2) {
                        startInter();
                    }
                    if (count % 3 == 0) {
                        showInter();
                    } else {
                        // These extras are what DetailActivity.getFromIntent reads. The list
                        // itself is rebuilt there from urlCloud and imageURLleng rather than
                        // passed whole.
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("image", imageURL_show[position]);
                        intent.putExtra("position", position);
                        intent.putExtra("urlCloud", urlCloud);
                        intent.putExtra("width", width);
                        intent.putExtra("height", height);
                        intent.putExtra("imageURLleng", imageURLleng);
                        startActivity(intent);
                    }
                }
            });
        } else {
            CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), iconGridHor);
            gridView.setAdapter(customAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    count = count + 1;
                    if (count == 2) {
                        startInter();
                    }
                    if (count % 3 == 0) {
                        showInter();
                    } else {
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("image", imageURL_show[position]);
                        intent.putExtra("position", position);
                        intent.putExtra("urlCloud", urlCloud);
                        intent.putExtra("width", width);
                        intent.putExtra("height", height);
                        intent.putExtra("imageURLleng", imageURLleng);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionMenu actMenu = new ActionMenu();
        int id = item.getItemId();
        if (id == R.id.shareApp) {
            actMenu.shareLinkGP(this);
            return true;
        } else if (id == R.id.moreApp) {
            actMenu.goToStore(this);
            return true;
        } else if (id == R.id.rate) {
            actMenu.goToApp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rating prompt. "Yes" opens the app page and leaves rateState at 1, so the next back press
     * asks again. "No" sets rateState to 2, so the next back press leaves.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                .setTitle("Naruto Wallpapers")
                .setMessage("If you like this app, please rate 5* for us. Thanks!!!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateState = 1;
                        ActionMenu.goToApp(MainActivity.this);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rateState = 2;
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Each back press either shows the prompt or leaves; the prompt itself does not close the
        // activity on either answer.
        if (rateState == 1) {
            showRateDialog();
        } else if (rateState == 2) {
            super.onBackPressed();
        }
    }
}
