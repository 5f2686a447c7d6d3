/*
 * Shows one wallpaper full screen and lets the user step through the whole set by swiping, set it
 * as the device wallpaper, or queue a copy into the public Downloads folder. The image list, start
 * position and screen size arrive as intent extras, and each position's URL is built from a base
 * plus the position number. An image is shown from a private cached file when one exists.
 * Otherwise Picasso fetches it for display while a saveAsync task downloads it again and writes
 * the cache file that later visits and the wallpaper actions read. Swipes also count toward
 * loading and showing interstitial ads.
 */
package com.selnonor.hdnarutowallpapers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DetailActivity extends AppCompatActivity {
    private ImageView imageView;
    /**
     * Index into imageURL, from 0 to imageURLleng - 1. It wraps at both ends when swiping and also
     * names the cache file "imageLocal" + position.
     */
    private int currentPosition = 0;
    private String currentURL = "", urlCloud;
    private String[] imageURL;
    /**
     * imageURLleng is the list size passed by the caller; countDetail counts completed swipes to
     * pace interstitial ads.
     */
    private int imageURLleng, countDetail = 0;
    /**
     * Screen size in pixels from the caller, used as Picasso's target size.
     */
    private int height, width;
    private InterstitialAd interstitialAd;
    private AdView avBanner;
    private AdRequest adRequest;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        TextView tvInternet = findViewById(R.id.textCheckInternet2);
        // Offline, none of the extras are read and no listeners or ads are set up, so the rest of
        // the class sees imageURL, imageView and interstitialAd as null.
        if (checkInternet()) {
            tvInternet.setText("");
            Toast.makeText(getApplicationContext(), "Please wait progress loading", Toast.LENGTH_SHORT).show();
            // Must run before the touch listener can fire, since it fills imageURL and the views
            // the swipe handler uses.
            getFromIntent();
            // Creates interstitialAd before any swipe can reach startInter, which reads it
            // directly.
            adsAdView();
            // The on-screen button leads to setWallpaper3 and the menu item to setWallpaper; both
            // read the same cache file in the same way.
            final Button btnSet = findViewById(R.id.setWall);
            btnSet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        setWallpaper3();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            View view = findViewById(R.id.activity_detail);
            // Swipe detection on the root layout compares only the X position at press and
            // release, so vertical motion is ignored and MOVE events do nothing.
            view.setOnTouchListener(new View.OnTouchListener() {
                float startX;

                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    float eventX = event.getX();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true for ACTION_DOWN is what makes Android deliver the
                            // MOVE and UP events of the same gesture to this listener; the UP case
                            // itself returns false.
                            handled = true;
                            startX = eventX;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap with no horizontal movement is not a swipe.
                            if (startX == eventX) break;
                            // Swiping right shows the previous image, swiping left the next one
                            if (startX < eventX) {
                                // Wraps backward: with 44 URLs, position 0 becomes 43.
                                if (currentPosition == 0) {
                                    currentPosition = imageURL.length - 1;
                                } else currentPosition = currentPosition - 1;
                                // Same load-or-cache choice as getFromIntent: show the cached file
                                // if it exists, or else fetch it for display and start a task that
                                // writes the cache.
                                if (!checkImage(currentPosition)) {
                                    loadImage(imageURL[currentPosition], imageView);
                                    // The task takes the URL and position now, so a later swipe
                                    // that changes currentPosition does not alter which file this
                                    // download writes.
                                    saveAsync saveAsync = new saveAsync(imageURL[currentPosition], currentPosition);
                                    saveAsync.execute();
                                } else imageView.setImageBitmap(showImageLocal(currentPosition));
                            } else {
                                // Wraps forward: at position 43 of 44, the next swipe shows
                                // position 0.
                                if (currentPosition == imageURL.length - 1) {
                                    currentPosition = 0;
                                } else currentPosition = currentPosition + 1;
                                if (!checkImage(currentPosition)) {
                                    loadImage(imageURL[currentPosition], imageView);
                                    saveAsync saveAsync = new saveAsync(imageURL[currentPosition], currentPosition);
                                    saveAsync.execute();
                                } else imageView.setImageBitmap(showImageLocal(currentPosition));
                            }
                            // Counted per completed swipe. The second swipe starts loading an
                            // interstitial, and swipes 3, 6, 9 and so on show it if it has loaded,
                            // or otherwise start loading one.
                            countDetail = countDetail + 1;
                            if (countDetail == 2) {
                                startInter();
                            }
                            if (countDetail % 3 == 0) {
                                showInter();
                            }
                            break;
                        default:
                            break;
                    }
                    return handled;
                }
            });
        } else {
            Button btnSet = findViewById(R.id.setWall);
            btnSet.setVisibility(View.GONE);
            tvInternet.setText("Please enable internet");
            Toast.makeText(getApplicationContext(), "Please enable internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True whenever Android reports an active default network; it does not test that the network
     * actually reaches the internet.
     */
    protected boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) return true;
        else return false;
    }

    /**
     * Picasso scales the download to the screen size passed in, and the progress bar is hidden
     * only in onSuccess.
     */
    protected void loadImage(String subCurrentUrl, ImageView imageView) {
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(subCurrentUrl)
                .resize(width, height)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Reads the extras MainActivity puts (position, image, urlCloud, width, height, imageURLleng),
     * so the activity must be started with them.
     */
    protected void getFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        currentPosition = extras.getInt("position");
        currentURL = extras.getString("image");
        // The views are looked up before loadImage below, which uses progressBar.
        imageView = findViewById(R.id.wallpaper);
        progressBar = findViewById(R.id.progressBar);
        urlCloud = extras.getString("urlCloud");
        width = extras.getInt("width");
        height = extras.getInt("height");
        imageURLleng = extras.getInt("imageURLleng");
        if (!checkImage(currentPosition)) {
            loadImage(currentURL, imageView);
            saveAsync saveAsync = new saveAsync(currentURL, currentPosition);
            saveAsync.execute();
        } else imageView.setImageBitmap(showImageLocal(currentPosition));

        // URL i is urlCloud + (i + 1) + ".jpg", so positions are zero-based but file numbers start
        // at 1. With a base ending in "na", position 4 maps to "na5.jpg".
        imageURL = new String[imageURLleng];
        for (int i = 0; i < imageURLleng; i++) {
            imageURL[i] = urlCloud + (i + 1) + ".jpg";
        }
    }

    /**
     * Loads the banner placed in the layout and creates the interstitial without loading it; the
     * first load happens on the second swipe, through startInter.
     */
    protected void adsAdView() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_unit_banner));

        avBanner = findViewById(R.id.av_banner2);
        adRequest = new AdRequest.Builder().build();
        avBanner.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_full));
        // After each interstitial closes, the next one is requested so it is ready for a later
        // third swipe.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                startInter();
            }
        });
    }

    /**
     * Shows the interstitial only once it has loaded; otherwise it just requests one, so that
     * swipe shows nothing.
     */
    private void showInter() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startInter();
        }
    }

    private void startInter() {
        // Skips the request while one is loading or an ad is already waiting, so repeated calls do
        // not stack requests.
        if (!(interstitialAd.isLoading() || interstitialAd.isLoaded())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return true;
    }

    public void setWallpaper3() {
        // Reads the cached file for the current position. If it is not there yet, or is not an
        // image, nothing is set and "Error" is shown.
        WallpaperManager wpManager = WallpaperManager.getInstance(this);
        try {
            FileInputStream fis = openFileInput("imageLocal" + currentPosition);
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bmp == null) throw new IOException("imageLocal" + currentPosition + " is not an image");
            // The bitmap is decoded at full size and handed to WallpaperManager; it is recycled
            // only after that call returns.
            wpManager.setBitmap(bmp);
            Toast.makeText(getApplicationContext(), "Set Wallpaper Successes", Toast.LENGTH_SHORT).show();
            bmp.recycle();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void setWallpaper2() {
        WallpaperManager wpManager = WallpaperManager.getInstance(this);
        try {
            FileInputStream fis = openFileInput("imageLocal" + currentPosition);
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            Uri uri = Uri.parse("http://www.urdua.net/wallpapers/animals/images/puppies-high-resolution-wallpaper.jpg");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SET_WALLPAPER);
            shareIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, uri);
            startActivity(Intent.createChooser(shareIntent, "Set as wallpaper"));
            bmp.recycle();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error1", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWallpaperKitkat() {
        Uri uri = Uri.parse("http://www.smartcc365.com/data/out/142/1253623.jpg");
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        String mime = "image/*";
        intent.setDataAndType(uri, mime);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Error:", e.toString());
        }
    }

    /**
     * Used by the menu item. It reads and applies the cache file the same way as setWallpaper3,
     * including the error toast when the file is missing or is not an image.
     */
    public void setWallpaper() {
        WallpaperManager wpManager = WallpaperManager.getInstance(this);
        try {
            FileInputStream fis = openFileInput("imageLocal" + currentPosition);
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bmp == null) throw new IOException("imageLocal" + currentPosition + " is not an image");
            wpManager.setBitmap(bmp);
            Toast.makeText(getApplicationContext(), "Set Wallpaper Successes", Toast.LENGTH_SHORT).show();
            bmp.recycle();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionMenu actMenu = new ActionMenu();
        int id = item.getItemId();
        // Offline, onCreate reads no extras, so neither the position nor the URL list is known.
        if (imageURL == null && (id == R.id.setWall || id == R.id.savePic)) {
            Toast.makeText(getApplicationContext(), "Please enable internet", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The share, more-apps and rate items are handed to ActionMenu and also work offline.
        if (id == R.id.setWall) {
            setWallpaper();
            return true;
        } else if (id == R.id.savePic) {
            // Downloads from the network URL again rather than copying the private cache file.
            downloadFile(imageURL[currentPosition], DetailActivity.this);
            return true;
        } else if (id == R.id.shareApp) {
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
     * Queues a DownloadManager request into the public Downloads folder, under a name that ends in
     * the position number and ".jpg". The request is allowed on Wi-Fi or mobile data but not when
     * roaming.
     */
    public void downloadFile(String url, Activity activity) {
        DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "TeenWallpaper" + currentPosition + ".jpg");
        // The file a finished download wrote for this position; if it is gone, it is saved again.
        if (direct.exists()) {
            Toast.makeText(getApplicationContext(), "This image already exist", Toast.LENGTH_SHORT).show();
        } else {
            if (!direct.getParentFile().exists()) {
                direct.getParentFile().mkdirs();
            }
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("TeenWallpaper" + currentPosition)
                    .setDescription("Design by Sample Studio")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"TeenWallpaper" + currentPosition + ".jpg");
            // enqueue only queues the request, so the success toast appears before the file is
            // written.
            mgr.enqueue(request);
            Toast.makeText(getApplicationContext(), "Save image to Download success", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background download of one image into the app's private file for its position. Its result is
     * not used: doInBackground returns null on every path.
     */
    public class saveAsync extends AsyncTask<Void, Void, Bitmap> {
        private String parentUrl = "";
        /**
         * Shadows the activity's currentPosition and holds the position this task was created for.
         */
        private int currentPosition = 0;

        protected saveAsync() {
        }

        protected saveAsync(String url, int i) {
            parentUrl = url;
            currentPosition = i;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(parentUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // The file is made only from a decoded image, so a failed download leaves the
                // position uncached and it is fetched again next time.
                if (myBitmap == null) return null;
                // Re-encodes the decoded bitmap as JPEG at quality 100; openFileOutput in
                // MODE_PRIVATE replaces any existing file of that name.
                FileOutputStream fos = openFileOutput("imageLocal" + currentPosition, Context.MODE_PRIVATE);
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                myBitmap.recycle();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            cancel(true);
        }
    }

    /**
     * Decodes the cached file for a position. It returns null when the file is missing or cannot
     * be read, and the error is only logged.
     */
    private Bitmap showImageLocal(int currentPosition) {
        Bitmap bmp = null;
        try {
            FileInputStream fis = openFileInput("imageLocal" + currentPosition);
            bmp = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception ex) {
            Log.e("except SaveInternal", "" + ex);
        }
        return bmp;
    }

    /**
     * Scans the names of every private file in turn and returns true when "imageLocal" plus the
     * position is among them; it does not check that the file holds a valid image.
     */
    protected boolean checkImage(int currentPosition) {
        boolean check = false;
        String fileList[] = fileList();
        String checkPath = "imageLocal" + currentPosition;
        for (int i = 0; i < fileList.length; i++) {
            if (checkPath.equals(fileList[i])) {
                check = true;
                break;
            }
        }
        return check;
    }
}
