/*
 * Shows a swipeable, full-screen gallery of the wallpapers in the shared ApiConfig.wallpapers
 * list, opening at the index passed as the "pos" intent extra, with a bottom sheet that shows
 * views, tags, downloads and average rating for the current page. Toolbar and bottom-bar actions
 * go to an ApiHelper whose callback is handleAction, which starts a WallpaperFileTask; that task
 * writes the image to external storage and then saves, shares or applies it. A DownloadCountTask
 * refetches the download count when a page is shown or a save finishes, and writes the result into
 * the shared list and into LocalStore. Rating goes through a dialog that first loads this device's
 * earlier rating and then submits a new one. Every lookup indexes ApiConfig.wallpapers by the
 * pager's current item, so the list must keep those indexes valid while the screen is open.
 */
package com.selvirio.hdthemes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.selvirio.dialogs.SetWallpaperDialog;
import com.selvirio.listeners.RateCallback;
import com.selvirio.listeners.RateCallback2;
import com.selvirio.tasks.RateTask;
import com.selvirio.tasks.RateWallpaperTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.selvirio.utils.ShareHelper;
import com.selvirio.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity for one wallpaper list; it holds no wallpaper data of its own and reads and updates
 * entries of the static ApiConfig.wallpapers list in place.
 */
public class WallPaperDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager wallpaperPager;
    LinearLayout rateLayout, shareLayout, downloadLayout;
    Dialog ratingDialog;
    TextView viewsText, tagsText, downloadsText;
    LikeButton favoriteButton;
    CoordinatorLayout rootLayout;
    /**
     * Start index from the intent; after onCreate the pager's current item, not this field,
     * decides which wallpaper every action uses.
     */
    int position;
    RatingBar ratingBar;
    BottomSheetBehavior bottomSheet;
    /**
     * Favorites store, also used to persist refreshed view and download counts.
     */
    LocalStore favoritesDb;
    /**
     * Held in a field only so the latest rating submission stays reachable; a new task replaces it
     * on each submit.
     */
    RateWallpaperTask rateTask;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode = 102;
    ShareHelper wallpaperHelper;

    /**
     * Serves both as the callback source for handleAction and as the listener given to
     * SetWallpaperDialog, so menu and button actions share one path.
     */
    ApiHelper appUtils;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);

        toolbar = findViewById(R.id.toolbar_wall_details);

        // LOLLIPOP and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With these flags the layout extends under the status bar, which is why the toolbar
            // is pushed down below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Change status bar color
            getWindow().setStatusBarColor(Color.BLACK);

            // Fresh params replace whatever the layout file gave the toolbar, so any
            // RelativeLayout rules set there no longer apply on these versions.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Add margin top in the toolbar
            lp.topMargin = 55;
            // The 55 is applied as pixels, since margins on layout params are pixel values.
            toolbar.setLayoutParams(lp);
        }

        favoritesDb = new LocalStore(this);
        wallpaperHelper = new ShareHelper(this);

        // handleAction is the callback handed to ApiHelper; the click handlers below call
        // appUtils.handleClick instead of handleAction, so ApiHelper stands between a tap and the
        // file task.
        appUtils = new ApiHelper(this, (pos, action) -> handleAction(pos, action));

        appUtils.applyWindowFlags(getWindow());

        appUtils.applyWindowStyle(getWindow());

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is missing; the value must be a valid index into
        // ApiConfig.wallpapers or the lookups below throw.
        position = getIntent().getIntExtra("pos", 0);

        // Setup bottom sheet
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ll_hideshow));
        // Hideable is needed because the info menu item cycles the sheet through the hidden state.
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        rootLayout = findViewById(R.id.bgLayout);
        favoriteButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        viewsText = findViewById(R.id.tv_wall_details_views);
        tagsText = findViewById(R.id.tv_wall_details_tags);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);

        // Get total downloads
        fetchDownloadCount(position);
        // Set view count, tags and rating
        showViewCount(ApiConfig.wallpapers.get(position).getTotalViews());
        tagsText.setText(ApiConfig.wallpapers.get(position).getTags());
        // The average rate is stored as text and parsed here, for example "3.5" fills three and a
        // half stars; a value that is not a number throws.
        ratingBar.setRating(Float.parseFloat(ApiConfig.wallpapers.get(position).getAverageRate()));

        // Setup viewpager
        WallPaperDetailsActivity.WallpaperPagerAdapter adapter = new WallPaperDetailsActivity.WallpaperPagerAdapter();
        wallpaperPager = findViewById(R.id.vp_wall_details);
        wallpaperPager.setAdapter(adapter);
        // The page listener is attached further down, after this call, so it does not run for the
        // starting page; that is why the fields above are filled in directly.
        wallpaperPager.setCurrentItem(position);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing on Android 6 and later, the request goes out and
                // nothing else happens, so the user has to tap again once it is granted.
                if (hasStoragePermission()) {
                    appUtils.handleClick(0, "download");
                }
            }
        });

        shareLayout.setOnClickListener(view -> onShareClicked(view));

        rateLayout.setOnClickListener(view -> onRateClicked(view));

        favoriteButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Uses the pager's current item, not the start index, so the heart always acts on
                // the wallpaper being viewed.
                favoritesDb.addFavoriteWallpaper(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesDb.removeFavoriteWallpaper(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getId());
            }
        });

        // Must run after setCurrentItem so the heart reflects the starting page rather than page
        // 0.
        updateLikeState();

        wallpaperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The callback's own position argument shadows the field and is not used; the
                // current item is read from the pager instead.
                int current = wallpaperPager.getCurrentItem();

                updateLikeState();

                ratingBar.setRating(Float.parseFloat(ApiConfig.wallpapers.get(current).getAverageRate()));
                showViewCount(ApiConfig.wallpapers.get(current).getTotalViews());
                tagsText.setText(ApiConfig.wallpapers.get(current).getTags());

                // Each page selection starts a fetch, and a successful reply also adds one to that
                // wallpaper's stored view count.
                fetchDownloadCount(current);
            }
        });
    }

    /**
     * Maps an action name to a WallpaperFileTask mode for the wallpaper on screen when the
     * callback runs; the pos argument is ignored, "download" becomes mode "save", and an unknown
     * name does nothing.
     */
    private void handleAction(int pos, String action) {
        switch (action) {
            case "setBackground":
                new WallpaperFileTask("setBackground").execute(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getImageUrl());
                break;

            case "setBoth":
                new WallpaperFileTask("setBoth").execute(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getImageUrl());
                break;

            case "setLockscreen":
                new WallpaperFileTask("setLockscreen").execute(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getImageUrl());
                break;

            case "download":
                new WallpaperFileTask("save").execute(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getImageUrl());
                break;

            case "share":
                new WallpaperFileTask("share").execute(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getImageUrl());
                break;
        }
    }

    /**
     * Sharing also needs write permission because the image is written to external storage before
     * the share intent is sent.
     */
    private void onShareClicked(View view) {
        if (hasStoragePermission()) {
            appUtils.handleClick(0, "share");
        }
    }

    private void onRateClicked(View view) {
        showRatingDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_info) {
            // Each tap moves the sheet one step around a cycle: collapsed to expanded, expanded to
            // hidden, hidden to collapsed; taps during dragging or settling change nothing.
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else if (id == R.id.menu_setwall) {
            // The dialog reports its choice to appUtils, the same ApiHelper whose callback is
            // handleAction.
            new SetWallpaperDialog.Builder(this)
                    .setListener(appUtils)
                    .build()
                    .show();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void updateLikeState() {
        // Looks up by wallpaper id, so the heart state follows the stored favorites rather than
        // any flag on the list entry.
        boolean isFavorite = favoritesDb.isFavoriteWallpaper(ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getId());
        favoriteButton.setLiked(isFavorite);
    }

    private void fetchDownloadCount(int position) {
        if (appUtils.isNetworkAvailable()){
            // The second argument carries the index as text through the task and back to
            // onPostExecute, so the reply updates the wallpaper it was fetched for even if the
            // user has swiped on; the empty action marks this as a page view.
            new DownloadCountTask("").execute(ApiConfig.wallpaperIdUrl + ApiConfig.wallpapers.get(position).getId(), String.valueOf(position));
        }
    }

    private void showRatingDialog(){
        // A new dialog is built on every tap; the field keeps the latest one so submitRating can
        // dismiss it.
        ratingDialog = new Dialog(WallPaperDetailsActivity.this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        final RatingBar ratingAdd = ratingDialog.findViewById(R.id.rating_add);
        // Starts at one star until the earlier rating, if any, comes back from the server.
        ratingAdd.setRating(1f);

        Button submitButton = ratingDialog.findViewById(R.id.button_submit_rating);

        final TextView rateDialogText = ratingDialog.findViewById(R.id.tv_rate_dialog);

        // Compute device id
        @SuppressLint("HardwareIds")
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Asks the server for this device's rating of the current wallpaper: a zero rate or a
        // status other than "true" keeps the prompt text, otherwise the dialog shows that rate and
        // a thank-you.
        new RateTask(new RateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String result, float rate) {
                if (rate == 0f || !status.equals("true")) {
                    rateDialogText.setText(getString(R.string.rate_this_wall));
                } else {
                    ratingAdd.setRating(rate);
                    rateDialogText.setText(getString(R.string.thanks_for_rating));
                }
            }
        }).execute(ApiConfig.getWallpaperRateUrl + ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getId() + "&device_id=" + android_id);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("HardwareIds")
            @Override
            public void onClick(View v) {
                // A rating of zero is refused with a toast; any other value is sent as its float
                // text, for example 3.5 becomes "3.5".
                if (ratingAdd.getRating() != 0){
                    if (appUtils.isNetworkAvailable()) {
                        submitRating(String.valueOf(ratingAdd.getRating()));
                    } else {
                        appUtils.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ratingDialog.show();
        // The width is set after show so the dialog spans the screen instead of keeping its
        // default narrow width.
        ratingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the chosen rate for the current wallpaper and updates local data from the reply; the
     * rating dialog is dismissed whatever the outcome.
     */
    private void submitRating(String rate) {
        final ProgressDialog progressDialog = new ProgressDialog(WallPaperDetailsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        rateTask = new RateWallpaperTask(new RateCallback2() {
            @Override
            public void onStart() {
                // The progress dialog appears only once the task reports it has started.
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String result, float rate) {
                if (status.equals("true")) {

                    // Show server response message
                    appUtils.showMessage(rootLayout, result);

                    // A reply containing "already" means the server kept an earlier rating, so the
                    // local average and count stay as they were.
                    if (!result.contains("already")) {
                        ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).setAverageRate(String.valueOf(rate));
                        // The rating count is kept as text, so it is parsed and incremented, for
                        // example "12" becomes "13"; a non-numeric count throws here.
                        ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(
                                ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getTotalRate()) + 1
                        ));

                        // Shows the rate returned by the server, not the value the user picked.
                        ratingBar.setRating(rate);
                    }
                } else {
                    appUtils.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }

                ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        // Compute device id
        @SuppressLint("HardwareIds")
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The rate is appended as text from the rating bar, for example "&rate=4.0".
        rateTask.execute(ApiConfig.rateWallpaperUrl + ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getId() + "&device_id=" + android_id + "&rate=" + rate);
    }

    private void showViewCount(String views) {
        // The count is parsed as a double before formatting, so the stored text must be numeric or
        // Double.valueOf throws.
        viewsText.setText(appUtils.formatNumber(Double.valueOf(views)));
    }

    private void showDownloadCount(String downloads) {
        downloadsText.setText(appUtils.formatNumber(Double.valueOf(downloads)));
    }

    /**
     * One page per entry of the shared list; the count is read live from the list on each call.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return ApiConfig.wallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page and its key object are the
            // same instance.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.layout_vp_wall, container, false);
            assert view != null;

            final TouchImageView wallPreview = view.findViewById(R.id.iv_wall_details);
            final ProgressBar progressBar = view.findViewById(R.id.pb_wall_details);

            // Picasso loads the image asynchronously into the zoomable view; the spinner is hidden
            // whether loading succeeds or fails, so a failed page is left showing the placeholder.
            Picasso.get().load(ApiConfig.wallpapers.get(position).getImageUrl()).placeholder(R.drawable.placeholder_wall).into(wallPreview, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // The child's index in the container does not set its place on screen; the pager lays
            // pages out by position.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    /**
     * Gets the image into a local file, then acts on it by mode: "save", "setBackground",
     * "setBoth", "setLockscreen", or anything else, which shares it. The background step returns
     * "1" after a fresh download, "2" when the file already existed and "0" on failure.
     */
    public class WallpaperFileTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        URL imageUrl;
        Bitmap bitmap = null;
        /**
         * Set during the background step and read again on the main thread in onPostExecute.
         */
        File imageFile;
        String action;

        WallpaperFileTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every mode; the saving message is used only for downloads.
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save")){
                progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                imageUrl = new URL(args[0]);

                String imageFileName = imageUrl.getPath();
                // Keeps the last path segment as the file name, so "/images/abc.jpg" gives
                // "abc.jpg"; the query string is excluded because getPath drops it, and two URLs
                // ending in the same name share one file.
                imageFileName = imageFileName.substring(imageFileName.lastIndexOf('/') + 1);


                File folder = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name) + "/Wallpapers");

                // The result is ignored; an existing folder is fine, and if creation fails the
                // file write below throws and the task returns "0".
                folder.mkdirs();

                imageFile = new File(folder, imageFileName);

                // An existing file is reused without network access, so a wallpaper downloaded
                // once by any mode serves all later modes.
                if (!imageFile.exists()) {

                    HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();

                    FileOutputStream fileOutput = new FileOutputStream(imageFile);

                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;

                    // Copies in 4096-byte chunks and checks for cancellation between chunks;
                    // returning null on cancel is harmless because a cancelled AsyncTask gets
                    // onCancelled instead of onPostExecute.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            inputStream.close();
                            return null;
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.flush();
                    fileOutput.close();

                    // Only a save is handed to the media scanner, so the picture shows up in
                    // gallery apps; share and set modes skip the scan.
                    if (action.equals("save")){
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this,
                                new String[]{imageFile.getAbsolutePath()}, null,
                                (path, uri) -> onScanCompleted(path, uri));
                    }
                    return "1";
                }
                return "2";
            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off leaves no partial file to be taken for a saved one.
                if (imageFile != null) {
                    // The folder's existence check above treats any file as complete, which is why
                    // the file is removed here.
                    imageFile.delete();
                }
            }
            return "0";
        }

        protected void onPostExecute(String result) {
            // A reused file ("2") is handled the same as a fresh one for every mode except save.
            if (result.equals("1") || result.equals("2")) {

                Log.i("wallpaper-log", "option is : " + action);

                switch (action) {
                    case "save":

                        // A second save of the same file only reports that it is already saved and
                        // does not count another download.
                        if (result.equals("2")) {
                            appUtils.showMessage(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else{

                            if (appUtils.isNetworkAvailable()) {
                                // The "download" action sends the request to the download URL so
                                // the server counts the save, and tells the count task not to add
                                // a view.
                                new DownloadCountTask("download").execute(ApiConfig.wallpaperDownloadUrl + ApiConfig.wallpapers.get(wallpaperPager.getCurrentItem()).getId(), String.valueOf(wallpaperPager.getCurrentItem()));
                            }

                            appUtils.showMessage(rootLayout, getResources().getString(R.string.wallpaper_saved));
                        }
                        break;

                    case "setBackground":
                        // Each set mode decodes the cached file, then scales it to exactly the
                        // screen's width and height in pixels, so the image's own aspect ratio is
                        // not kept.
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            // One step in each direction tells the launcher the wallpaper is a
                            // single page rather than a strip to scroll across home screens.
                            manager.setWallpaperOffsetSteps(1, 1);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenHeight = metrics.heightPixels;
                            int screenWidth = metrics.widthPixels;
                            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
                            // From API 24 the one-argument call sets the lock screen too.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The true argument allows the wallpaper to be backed up;
                                // FLAG_SYSTEM limits the change to the home screen.
                                manager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                            } else {
                                manager.setBitmap(bmp);
                            }

                            appUtils.showMessage(rootLayout, getResources().getString(R.string.wallpaper_set));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "setBoth":
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        WallpaperManager manager4 = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            manager4.setWallpaperOffsetSteps(1, 1);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenHeight4 = metrics.heightPixels;
                            int screenWidth4 = metrics.widthPixels;
                            Bitmap bmp4 = Bitmap.createScaledBitmap(bitmap, screenWidth4, screenHeight4, true);
                            // On API 24 and later the lock screen is set first with FLAG_LOCK,
                            // then the one-argument call below sets the home screen as well; older
                            // versions get only that one call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                manager4.setBitmap(bmp4, null, false, WallpaperManager.FLAG_LOCK);
                            }
                            manager4.setBitmap(bmp4);

                            appUtils.showMessage(rootLayout, "Wallpapers Set");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "setLockscreen":
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        WallpaperManager manager2 = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            manager2.setWallpaperOffsetSteps(1, 1);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenHeight = metrics.heightPixels;
                            int screenWidth = metrics.widthPixels;
                            Bitmap bmp2 = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
                            // FLAG_LOCK needs API 24, so on older versions this branch changes no
                            // wallpaper and says nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The success message is shown only when the lock screen was
                                // actually changed.
                                manager2.setBitmap(bmp2, null, true, WallpaperManager.FLAG_LOCK);
                                appUtils.showMessage(rootLayout, "Lock Screen Wallpaper Set");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Reached for the "share" mode; the file is attached by its file path and the
                    // text carries the app name and a store link built from this package name.
                    default:
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFile.getAbsolutePath()));
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.get_more_wall) + "\n"
                                        + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName()
                        );

                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                // Result "0" covers any download, file or connection error from the background
                // step.
                appUtils.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Runs for every result, so the progress dialog never outlives the task.
            progressDialog.dismiss();
        }

        private void onScanCompleted(String path, Uri uri) {

        }
    }

    /**
     * Fetches a wallpaper's download count from the server and, on the main thread, stores it back
     * into the shared list and LocalStore. Action "download" marks a completed save; any other
     * value means a page view, which also adds one to the local view count.
     */
    private class DownloadCountTask extends AsyncTask<String, Void, String> {

        String action = "";
        /**
         * Stays empty unless a count is parsed, which is how onPostExecute tells a failed fetch
         * from a good one.
         */
        String totalDownloads = "";

        DownloadCountTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            // Any failure here or while parsing is caught below, leaving totalDownloads empty.
            String json = ApiHelper.getJsonFromUrl(url);

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");

                // If the "HD_WALLPAPER" array has several entries, the last entry's
                // "total_download" value wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    totalDownloads = object.getString("total_download");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the index text unchanged so onPostExecute knows which wallpaper the reply
            // belongs to.
            return strings[1];
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);

            int currentWallpaper = Integer.parseInt(strings);
            // No count came back (a failed or unreadable reply), so the wallpaper and the stored
            // counts keep what they had.
            if (totalDownloads.isEmpty()) {
                return;
            }

            // Updates the on-screen text with this reply's count even when it belongs to a page
            // the user has since left.
            ApiConfig.wallpapers.get(currentWallpaper).setTotalDownloads(totalDownloads);
            showDownloadCount(totalDownloads);

            // A page view adds one to the stored view count, for example "120" becomes "121"; the
            // views text is not refreshed here and shows the new number the next time that page is
            // selected.
            if (!action.equals("download")){
                int currentViews = Integer.parseInt(ApiConfig.wallpapers.get(currentWallpaper).getTotalViews());
                ApiConfig.wallpapers.get(currentWallpaper).setTotalViews(currentViews + 1 + "");
            }

            // Persists the current views and downloads under the wallpaper's id so the favorites
            // store matches the shared list.
            favoritesDb.updateCounts(ApiConfig.wallpapers.get(currentWallpaper).getId(), ApiConfig.wallpapers.get(currentWallpaper).getTotalViews(), ApiConfig.wallpapers.get(currentWallpaper).getTotalDownloads());
        }
    }

    /**
     * Returns true when the permission is already granted or on versions before Android 6, where
     * it is granted at install; otherwise it requests it and returns false so the caller skips
     * this tap.
     */
    public Boolean hasStoragePermission(){
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WallPaperDetailsActivity.this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is matched; a grant starts nothing, so the blocked action
        // waits for the user's next tap.
        switch (requestCode) {
            case permissionRequestCode:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // No follow-up action on the result
                }
                break;
        }
    }
}
