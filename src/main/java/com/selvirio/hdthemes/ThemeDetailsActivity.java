/*
 * Shows the themes in the shared ApiConfig.themes list in a swipeable full-screen pager, with a
 * bottom sheet holding one theme's views, downloads, tags and rating, and buttons to download,
 * share, rate and favorite it. The pager's current item is the one index every action reads, so
 * the toolbar, the buttons and the page-change listener all find the theme through
 * viewPager.getCurrentItem(). Clicks go through ApiHelper.handleClick into the ClickListener built
 * in onCreate, which starts a ThemeFileTask to fetch the file. DownloadCountTask fetches counts
 * and writes them back into the shared theme and into LocalStore. Rating uses two server tasks:
 * one reads this device's earlier rating, the other submits a new one.
 */
package com.selvirio.hdthemes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.selvirio.listeners.ClickListener;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Expects ApiConfig.themes to be filled and an Intent extra "pos" that indexes into it. A missing
 * extra opens item 0, and an empty list makes the first get in onCreate throw.
 */
public class ThemeDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    BottomSheetBehavior bottomSheet;
    ApiHelper uiHelper;
    LocalStore favoritesDb;
    ShareHelper shareHelper;
    int startPosition;
    ViewPager viewPager;
    LikeButton favButton;
    LinearLayout downloadButton, shareButton, rateButton;
    TextView viewsText, tagsText, downloadsText;
    RatingBar ratingBar;
    RateWallpaperTask rateTask;
    /**
     * Replaced on every showRatingDialog call; submitRating's callback dismisses whichever dialog
     * is current at that moment.
     */
    Dialog ratingDialog;
    CoordinatorLayout rootLayout;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int storagePermissionRequestCode = 102;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fonts to inflated views, so it has to
        // happen here, before setContentView inflates anything.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);
        toolbar = findViewById(R.id.toolbar_wall_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content draw under the status bar. The new params below replace
            // whatever params the layout gave the toolbar, and topMargin is in pixels.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        favoritesDb = new LocalStore(this);
        shareHelper = new ShareHelper(this);
        // The listener receives whatever handleClick is given. Every caller in this class passes 0
        // as pos, and the listener ignores pos and reads the pager's current item instead.
        uiHelper = new ApiHelper(this, new ClickListener() {
            @Override
            public void onClick(int pos, String type) {
                // The type is matched first by hash and then by equals, so text that shares a hash
                // but differs leaves actionIndex at -1 and nothing runs.
                int actionIndex = -1;
                switch (type.hashCode()) {
                    case 113762:
                        if (type.equals("set")) {
                            actionIndex = 2;
                            break;
                        }
                        break;
                    case 109400031:
                        if (type.equals("share")) {
                            actionIndex = 1;
                            break;
                        }
                        break;
                    case 1427818632:
                        if (type.equals("download")) {
                            actionIndex = 0;
                            break;
                        }
                        break;
                }
                // "download" and "set" both start a ThemeFileTask with the "set" action, and
                // "share" starts one with "share". Each reads the theme URL of the page showing at
                // click time.
                switch (actionIndex) {
                    case 0:
                        new ThemeFileTask("set").execute(ApiConfig.themes.get(viewPager.getCurrentItem()).getThemeUrl());
                        return;
                    case 1:
                        new ThemeFileTask("share").execute(ApiConfig.themes.get(viewPager.getCurrentItem()).getThemeUrl());
                        return;
                    case 2:
                        new ThemeFileTask("set").execute(ApiConfig.themes.get(viewPager.getCurrentItem()).getThemeUrl());
                        return;
                    default:
                        return;
                }
            }
        });
        uiHelper.applyWindowStyle(getWindow());
        uiHelper.applyWindowFlags(getWindow());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is absent; used only for the setup below, before the pager
        // takes over as the source of the index.
        startPosition = getIntent().getIntExtra("pos", 0);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ll_hideshow));
        // Hideable lets the info menu item cycle the sheet through hidden as well as collapsed and
        // expanded.
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        rootLayout = findViewById(R.id.bgLayout);
        favButton = findViewById(R.id.button_wall_fav);
        downloadButton = findViewById(R.id.ll_download);
        shareButton = findViewById(R.id.ll_share);
        rateButton = findViewById(R.id.ll_rate);
        viewsText = findViewById(R.id.tv_wall_details_views);
        tagsText = findViewById(R.id.tv_wall_details_tags);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);
        // Uses startPosition and not the pager because viewPager is still unassigned here; it is
        // only set at the next few lines.
        loadDownloadCount(startPosition);
        setViewCount(ApiConfig.themes.get(startPosition).getTotalViews());
        tagsText.setText(ApiConfig.themes.get(startPosition).getTags());
        // Float.parseFloat throws NumberFormatException if the stored rating isn't numeric text,
        // which would abort onCreate.
        ratingBar.setRating(Float.parseFloat(ApiConfig.themes.get(startPosition).getAverageRating()));
        ThemePagerAdapter pagerAdapter = new ThemePagerAdapter();
        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added after this call, so selecting the start page does not fire
        // onPageSelected; the start theme's details were filled in directly above for that reason.
        viewPager.setCurrentItem(startPosition);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a permission prompt is shown instead, the click is dropped and the user has
                // to tap again after granting.
                if (checkStoragePermission()) {
                    uiHelper.handleClick(0, "download");
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    uiHelper.handleClick(0, "share");
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Favorites are keyed by theme id, so liking and unliking act on whichever page is
                // showing, not the page the activity opened on.
                favoritesDb.addFavoriteTheme(ApiConfig.themes.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesDb.removeFavoriteTheme(ApiConfig.themes.get(viewPager.getCurrentItem()).getId());
            }
        });
        // Must come after viewPager is assigned and positioned, since it reads the current theme.
        updateLikeState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                int pos = viewPager.getCurrentItem();
                updateLikeState();
                // Same parse as in setup; a non-numeric rating throws here on swipe.
                ratingBar.setRating(Float.parseFloat(ApiConfig.themes.get(pos).getAverageRating()));
                setViewCount(ApiConfig.themes.get(pos).getTotalViews());
                tagsText.setText(ApiConfig.themes.get(pos).getTags());
                // Each page selection starts a fresh count lookup, and that lookup also adds one
                // to the theme's local view count when it returns.
                loadDownloadCount(pos);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_info:
                // The info item cycles expanded to hidden, collapsed to expanded, and hidden to
                // collapsed. Any other state, such as dragging or settling, is left as it is but
                // the click is still consumed.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return true;
            case R.id.menu_setwall:
                // Takes the same route as the download button: a ThemeFileTask with the "set"
                // action for the current page.
                uiHelper.handleClick(0, "set");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void updateLikeState() {
        // Syncs the heart with LocalStore for the current theme id; called on start and after
        // every swipe, since the button itself keeps no per-page state.
        favButton.setLiked(favoritesDb.isFavoriteTheme(ApiConfig.themes.get(viewPager.getCurrentItem()).getId()));
    }

    private void loadDownloadCount(int position) {
        // With no network no lookup starts, and the downloads text keeps whatever it last showed.
        if (uiHelper.isNetworkAvailable()) {
            // An empty action marks this as a plain lookup, which counts as a view. The position
            // goes in as text so the background result can name which theme to update.
            new DownloadCountTask("").execute(ApiConfig.themeIdUrl + ApiConfig.themes.get(position).getId(), String.valueOf(position));
        }
    }

    private void showRatingDialog() {
        // A fresh dialog is built on every tap and stored in ratingDialog for submitRating to
        // dismiss.
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        final RatingBar ratingAdd = ratingDialog.findViewById(R.id.rating_add);
        // Starts at 1, so submit works at once unless the user clears the stars to 0.
        ratingAdd.setRating(1);
        final Button button = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView ratingMessage = ratingDialog.findViewById(R.id.tv_rate_dialog);
        // The device's ANDROID_ID goes into both the lookup URL here and the submit URL, as
        // device_id.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RateTask(new RateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String message, float rate) {
                // A zero rate or any status other than "true" means no earlier rating to show, so
                // the dialog asks for one. Otherwise the earlier rating is filled in with a thanks
                // message.
                if (rate == 0.0f || !status.equals("true")) {
                    ratingMessage.setText(getString(R.string.rate_this_theme));
                    return;
                }
                ratingAdd.setRating(rate);
                ratingMessage.setText(getString(R.string.thanks_for_rating));
            }
        }).execute(ApiConfig.getWallpaperRatingUrl + ApiConfig.themes.get(viewPager.getCurrentItem()).getId() + "&device_id=" + android_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero stars shows a toast and nothing is sent; with stars but no network a
                // snackbar-style message appears on rootLayout instead.
                if (ratingAdd.getRating() != 0.0f) {
                    if (uiHelper.isNetworkAvailable()) {
                        submitRating(String.valueOf(ratingAdd.getRating()));
                    } else {
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(ThemeDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ratingDialog.show();
        // Widens the dialog window to full width after show().
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The rate arrives as float text, for example "3.5", and is appended to the URL unchanged.
     */
    private void submitRating(String rate) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        rateTask = new RateWallpaperTask(new RateCallback2() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String message, float rating) {
                if (status.equals("true")) {
                    uiHelper.showMessage(rootLayout, message);
                    // A message containing "already" is shown but leaves local data alone. Any
                    // other success replaces the average with the server's value and adds one to
                    // totalRate, for example "7" becomes "8". Integer.parseInt throws if totalRate
                    // is not integer text.
                    if (!message.contains("already")) {
                        ApiConfig.themes.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(rating));
                        ApiConfig.themes.get(viewPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(ApiConfig.themes.get(viewPager.getCurrentItem()).getTotalRate()) + 1));
                        ratingBar.setRating(rating);
                    }
                } else {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on success and on failure alike.
                ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The URL has the form rateThemeUrl + id + "&device_id=" + ANDROID_ID + "&rate=" + rate.
        rateTask.execute(ApiConfig.rateThemeUrl + ApiConfig.themes.get(viewPager.getCurrentItem()).getId() + "&device_id=" + android_id + "&rate=" + rate);
    }

    /**
     * Takes two strings, a URL and a position as text. The position passes through doInBackground
     * as the result, and the count travels in the totalDownloads field.
     */
    private class DownloadCountTask extends AsyncTask<String, Void, String> {
        /**
         * Stays empty unless a reply parses, which onDownloadCountLoaded checks for.
         */
        String totalDownloads = "";
        /**
         * "download" marks a count refresh after a save; any other value counts as a view.
         */
        String action = "";

        DownloadCountTask(String action) {
            this.action = action;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... strings) {
            return fetchTotalDownloads(strings);
        }

        public void onPostExecute(String s) {
            onDownloadCountLoaded(s);
        }

        public String fetchTotalDownloads(String... strings) {
            String res = ApiHelper.getJsonFromUrl(strings[0]);
            try {
                JSONArray resArray = new JSONObject(res).getJSONArray("HD_WALLPAPER");
                // When the array has several entries, the last one's total_download wins; an empty
                // array leaves the field empty.
                for (int i = 0; i < resArray.length(); i++) {
                    this.totalDownloads = resArray.getJSONObject(i).getString("total_download");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the position whatever happened in parsing, so the UI thread always knows
            // which theme the lookup was for.
            return strings[1];
        }

        public void onDownloadCountLoaded(String s) {
            super.onPostExecute(s);
            // The text came from String.valueOf(int) in this class, so parsing it back gives the
            // same index.
            int pos = Integer.parseInt(s);
            // No count came back (a failed or unreadable reply), so the theme and the stored
            // counts keep what they had.
            if (this.totalDownloads.isEmpty()) {
                return;
            }
            ApiConfig.themes.get(pos).setTotalDownloads(this.totalDownloads);
            ThemeDetailsActivity.this.setDownloadCount(this.totalDownloads);
            // Any lookup other than a download counts as a view
            if (!this.action.equals("download")) {
                int views = Integer.parseInt(ApiConfig.themes.get(pos).getTotalViews());
                // For example, "41" becomes "42"; parseInt throws if the stored views are not
                // integer text.
                ApiConfig.themes.get(pos).setTotalViews((views + 1) + "");
            }
            // Stores the refreshed views and downloads under the theme id in LocalStore.
            favoritesDb.updateCounts(ApiConfig.themes.get(pos).getId(), ApiConfig.themes.get(pos).getTotalViews(), ApiConfig.themes.get(pos).getTotalDownloads());
        }
    }

    private void setViewCount(String views) {
        // Double.valueOf throws NumberFormatException on non-numeric text, and on null it throws
        // as well.
        this.viewsText.setText(uiHelper.formatNumber(Double.valueOf(views)));
    }

    private void setDownloadCount(String downloads) {
        this.downloadsText.setText(uiHelper.formatNumber(Double.valueOf(downloads)));
    }

    /**
     * Downloads one file URL to external storage and then acts on it according to action. The
     * result is "1", "2", "0", or null when cancelled.
     */
    public class ThemeFileTask extends AsyncTask<String, Void, String> {
        String action;
        /**
         * Set by downloadFile on the worker thread and read by handleDownloadResult on the UI
         * thread after the task finishes.
         */
        File file;
        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        URL url;

        ThemeFileTask(String action) {
            this.action = action;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ThemeDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            // Only "save" gets the downloading message; the "set" and "share" actions created in
            // this class show please_wait.
            if (action.equals("save")) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_theme));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        public String doInBackground(String... strings) {
            return downloadFile(strings);
        }

        public void onPostExecute(String s) {
            handleDownloadResult(s);
        }

        // Returns "1" when downloaded, "2" when the file already exists, "0" on error
        public String downloadFile(String... strings) {
            try {
                url = new URL(strings[0]);
                String path = url.getPath();
                // Takes the last path segment as the file name; for example, a URL path of
                // /files/dark.apk gives "dark.apk".
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Wallpapers");
                // mkdirs returns false when the folder already exists and its result is ignored. A
                // folder that can't be made surfaces later as an exception when the file is
                // opened, which the catch below handles.
                folder.mkdirs();
                file = new File(folder, fileName);
                // A file of the same name is reused without any network access, so a repeat set or
                // share of that theme acts on the earlier copy.
                if (file.exists()) {
                    return "2";
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = is.read(buffer);
                    if (read != -1) {
                        // Cancellation is checked once per 4 KB chunk. The null it returns never
                        // reaches handleDownloadResult, because AsyncTask calls onCancelled rather
                        // than onPostExecute for a cancelled task.
                        if (!isCancelled()) {
                            fos.write(buffer, 0, read);
                        } else {
                            is.close();
                            return null;
                        }
                    } else {
                        // The stream is flushed and closed before scanning or returning, so
                        // whoever reads the file next sees all of it.
                        fos.flush();
                        fos.close();
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(ThemeDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                        return "1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off leaves no partial file to be taken for a saved one.
                if (file != null) {
                    file.delete();
                }
                return "0";
            }
        }

        public void handleDownloadResult(String s) {
            // A fresh download and an existing file are handled the same way, except for the
            // "save" message.
            if (s.equals("1") || s.equals("2")) {
                // No case matches 65535, so any action other than "set" or "save", here "share",
                // falls to the default branch.
                char actionIndex = 65535;
                switch (action.hashCode()) {
                    case 113762:
                        if (action.equals("set")) {
                            actionIndex = 1;
                            break;
                        }
                        break;
                    case 3522941:
                        if (action.equals("save")) {
                            actionIndex = 0;
                            break;
                        }
                        break;
                }
                switch (actionIndex) {
                    case 0:
                        if (s.equals("2")) {
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.theme_already_saved));
                            break;
                        } else {
                            if (uiHelper.isNetworkAvailable()) {
                                // Only a fresh save reports a download: "download" keeps the view
                                // count unchanged while the new total is fetched from
                                // themeDownloadUrl.
                                new DownloadCountTask("download").execute(ApiConfig.themeDownloadUrl + ApiConfig.themes.get(viewPager.getCurrentItem()).getId(), String.valueOf(viewPager.getCurrentItem()));
                            }
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.theme_saved));
                            break;
                        }
                    case 1:
                        // Hands the file to the system as an Android package archive through
                        // ACTION_VIEW with a file Uri.
                        Uri installUri = Uri.fromFile(file);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        install.setDataAndType(installUri, "application/vnd.android.package-archive");
                        startActivity(install);
                        break;
                    default:
                        // Shares the file as an image/jpeg stream, with text linking to this app's
                        // store page built from its package name.
                        Intent in = new Intent(Intent.ACTION_SEND);
                        in.setType("image/jpeg");
                        in.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                        in.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(in, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                uiHelper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Closes the progress dialog on every outcome, including failure.
            progressDialog.dismiss();
        }
    }

    private class ThemePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        ThemePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Reads the live size of the shared list. ViewPager needs notifyDataSetChanged after
            // that list changes.
            return ApiConfig.themes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's root view is itself the key returned by instantiateItem, so identity of
            // the view is all that is compared.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Not attached on inflate because the view is added to the container explicitly
            // further down.
            View imageLayout = inflater.inflate(R.layout.layout_vp_wall, container, false);
            assert imageLayout != null;
            TouchImageView imageView = imageLayout.findViewById(R.id.iv_wall_details);
            ProgressBar spinner = imageLayout.findViewById(R.id.pb_wall_details);
            // The spinner hides on both success and error, so a failed image leaves the
            // placeholder showing without an endless spinner.
            Picasso.get().load(ApiConfig.themes.get(position).getImageUrl()).placeholder(R.drawable.placeholder_wall).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    spinner.setVisibility(View.GONE);
                }
            });
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests don't exist below Marshmallow, so this returns true
            // there even without a grant. A write that then fails ends in please_try_again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            // Shows the system prompt and returns false at once; the answer arrives later in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }
}
