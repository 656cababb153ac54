/*
 * Builds the home screen of six horizontal rows: latest, most viewed and most downloaded
 * wallpapers, and the same three for themes. loadData fills the six lists either from one
 * WallpaperListTask request to ApiConfig.homeUrl or, when offline, from LocalStore. Both paths end
 * in setupAdapters, which binds a scale-in adapter for each row and then calls updateVisibility to
 * hide the spinner and switch each row between its list and its empty text. A tap in a row reaches
 * ApiHelper.handleClick with that row's tag. The ClickListener given to ApiHelper matches the tag,
 * copies that row into ApiConfig.wallpapers or ApiConfig.themes, and opens the matching details
 * screen.
 */
package com.selvirio.hdthemes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.adapters.HomeAdapter;
import com.selvirio.adapters.LatestAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.listeners.WallpaperListCallback;
import com.selvirio.models.Theme;
import com.selvirio.models.Wallpaper;
import com.selvirio.tasks.WallpaperListTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class HomeFragment extends Fragment {
    LocalStore store;
    ApiHelper loader;
    WallpaperListTask loadTask;
    LinearLayout contentLayout;
    /**
     * These three wallpaper lists and three theme lists back the six rows. They start empty in
     * onCreateView, then are either filled in place by the network path or replaced by LocalStore
     * lists when offline.
     */
    ArrayList<Wallpaper> latestWallpapers, viewedWallpapers, downloadedWallpapers;
    ArrayList<Theme> latestThemes, viewedThemes, downloadedThemes;

    /**
     * HomeAdapter draws the wallpaper rows and LatestAdapter draws the theme rows. A fresh set of
     * adapters is built on each setupAdapters call.
     */
    HomeAdapter latestAdapter, viewedAdapter, downloadedAdapter;
    LatestAdapter latestThemeAdapter, viewedThemeAdapter, downloadedThemeAdapter;

    /**
     * Each row has a matching empty-text view, recycler and view-all button. The row for most
     * viewed themes uses the resource ids ending in "rated".
     */
    TextView emptyLatest, emptyMostViewed, emptyMostViewedTheme, emptyDownloaded, emptyLatestTheme, emptyDownloadedTheme;

    RecyclerView latestRecycler, mostViewedRecycler, mostViewedThemeRecycler, mostDownloadWallpaperRecycler, latestThemeRecycler, mostDownloadThemeRecycler;

    Button latestAllButton, mostViewAllButton, mostViewThemeAllButton, mostDownloadWallpaperAllButton, latestThemeAllButton, mostDownloadThemeAllButton;

    ProgressBar progressBar;

    /**
     * Views are looked up and the lists created before loadData runs, because the offline path
     * binds adapters synchronously and the network path adds into the lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        store = new LocalStore(getActivity());

        // The listener reads the list fields when a tap happens, not when it is built, so lists
        // replaced by the offline path are still the ones copied. Each tag copies its row into the
        // shared ApiConfig list before the activity starts, so "pos" indexes that row. For
        // example, position 1 under "viewed" opens the second most viewed wallpaper. A tag that
        // matches no case does nothing.
        loader = new ApiHelper(getActivity(), new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                switch (tag) {
                    case "latest":
                        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        ApiConfig.wallpapers.clear();
                        ApiConfig.wallpapers.addAll(latestWallpapers);
                        intent.putExtra("pos", position);
                        startActivity(intent);
                        break;
                    case "latest_theme":
                        Intent intent2 = new Intent(getActivity(), ThemeDetailsActivity.class);
                        ApiConfig.themes.clear();
                        ApiConfig.themes.addAll(latestThemes);
                        intent2.putExtra("pos", position);
                        startActivity(intent2);
                        break;
                    case "viewed":
                        Intent intent3 = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        ApiConfig.wallpapers.clear();
                        ApiConfig.wallpapers.addAll(viewedWallpapers);
                        intent3.putExtra("pos", position);
                        startActivity(intent3);
                        break;

                    case "viewed_theme":
                        Intent intent4 = new Intent(getActivity(), ThemeDetailsActivity.class);
                        ApiConfig.themes.clear();
                        ApiConfig.themes.addAll(viewedThemes);
                        intent4.putExtra("pos", position);
                        startActivity(intent4);
                        break;

                    case "downloaded":
                        Intent intent5 = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        ApiConfig.wallpapers.clear();
                        ApiConfig.wallpapers.addAll(downloadedWallpapers);
                        intent5.putExtra("pos", position);
                        startActivity(intent5);
                        break;
                    case "downloaded_theme":
                        Intent i = new Intent(getActivity(), ThemeDetailsActivity.class);
                        ApiConfig.themes.clear();
                        ApiConfig.themes.addAll(downloadedThemes);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                }
            }
        });

        // The lists must exist before loadData, because the network callback adds into them rather
        // than assigning them.
        latestWallpapers = new ArrayList<>();
        latestThemes = new ArrayList<>();
        viewedWallpapers = new ArrayList<>();
        viewedThemes = new ArrayList<>();
        downloadedWallpapers = new ArrayList<>();
        downloadedThemes = new ArrayList<>();

        latestAllButton = v.findViewById(R.id.button_latest_all);
        latestThemeAllButton = v.findViewById(R.id.button_latest_theme_all);

        mostViewAllButton = v.findViewById(R.id.button_mostview_all);
        mostViewThemeAllButton = v.findViewById(R.id.button_rated_all);
        mostDownloadWallpaperAllButton = v.findViewById(R.id.button_most_download_wallpaper_all);
        mostDownloadThemeAllButton = v.findViewById(R.id.button_most_download_theme_all);

        emptyLatest = v.findViewById(R.id.tv_empty_home_latest);
        emptyLatestTheme = v.findViewById(R.id.tv_empty_home_theme_latest);

        emptyMostViewed = v.findViewById(R.id.tv_empty_home_mostview);
        emptyMostViewedTheme = v.findViewById(R.id.tv_empty_home_rated);
        emptyDownloaded = v.findViewById(R.id.tv_empty_home_downloaded);
        emptyDownloadedTheme = v.findViewById(R.id.tv_empty_home_downloaded_theme);

        latestRecycler = v.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        // Each row gets its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(layoutManager);

        latestThemeRecycler = v.findViewById(R.id.rv_home_theme_latest);
        latestThemeRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestThemeRecycler.setLayoutManager(layoutManager2);

        mostViewedRecycler = v.findViewById(R.id.rv_home_mostview);
        mostViewedRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mostViewedRecycler.setLayoutManager(layoutManager3);

        mostViewedThemeRecycler = v.findViewById(R.id.rv_home_rated);
        mostViewedThemeRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mostViewedThemeRecycler.setLayoutManager(layoutManager4);

        mostDownloadWallpaperRecycler = v.findViewById(R.id.rv_home_wallpaper_most_download);
        mostDownloadWallpaperRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mostDownloadWallpaperRecycler.setLayoutManager(layoutManager5);

        mostDownloadThemeRecycler = v.findViewById(R.id.rv_home_theme_most_download);
        mostDownloadThemeRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager6 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mostDownloadThemeRecycler.setLayoutManager(layoutManager6);

        // contentLayout and progressBar are swapped by the network callback's onStart and by
        // updateVisibility, so both must be found before loadData.
        contentLayout = v.findViewById(R.id.ll_main_home);

        progressBar = v.findViewById(R.id.pb_home);

        // The shared ApiConfig.isRefreshing flag is cleared each time the home view is created.
        ApiConfig.isRefreshing = false;

        // The buttons pass "pos" 0 for the latest rows, 1 for the most viewed rows and 3 for the
        // most downloaded rows. A wallpaper row and its theme row pass the same value, to
        // WallpaperActivity and ThemeActivity respectively.
        latestAllButton.setOnClickListener(new View.OnClickListener() {//navigate to wallpaper activity for latest wallpapers
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WallpaperActivity.class);
                i.putExtra("pos", 0);
                startActivity(i);
            }
        });

        latestThemeAllButton.setOnClickListener(new View.OnClickListener() {//navigate to theme activity for latest themes
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ThemeActivity.class);
                i.putExtra("pos", 0);
                startActivity(i);
            }
        });

        mostViewAllButton.setOnClickListener(new View.OnClickListener() {//navigate to wallpaper activity for viewing
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WallpaperActivity.class);
                i.putExtra("pos", 1);
                startActivity(i);
            }
        });

        mostViewThemeAllButton.setOnClickListener(new View.OnClickListener() {//navigate to theme activity for mostviewing
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ThemeActivity.class);
                i.putExtra("pos", 1);
                startActivity(i);
            }
        });

        // Both most-downloaded buttons send 3, the same value as each other, to their two
        // different activities.
        mostDownloadWallpaperAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WallpaperActivity.class);
                i.putExtra("pos", 3);
                startActivity(i);
            }
        });

        mostDownloadThemeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ThemeActivity.class);
                i.putExtra("pos", 3);
                startActivity(i);
            }
        });

        // loadData comes after every view lookup, because offline it calls setupAdapters at once.
        // setHasOptionsMenu(true) is what makes the host call onCreateOptionsMenu for this
        // fragment.
        loadData();
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Runs when the host builds the options menu, which happens only because onCreateView called
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        // SHOW_AS_ACTION_IF_ROOM puts search in the action bar when there is space.
        // COLLAPSE_ACTION_VIEW keeps the SearchView folded into its icon until it is tapped.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The cast needs the item's action view to be the support SearchView imported here; any
        // other class throws ClassCastException.
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu,inflater);
    }

    private void loadData() {
        // Online, one request to homeUrl returns all six lists, and onStart hides the content and
        // shows the spinner until onEnd. Offline, each row is read from LocalStore: wallpapers
        // under "latest" and themes under "theme_latest". The second argument is "" for the latest
        // rows, "views" for most viewed and "downloads" for most downloaded.
        if (loader.isNetworkAvailable()) {
            loadTask = new WallpaperListTask(getActivity(), new WallpaperListCallback() {
                @Override
                public void onStart() {
                    contentLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String response, ArrayList<Wallpaper> latest, ArrayList<Theme> latestThemes,
                              ArrayList<Wallpaper> viewed, ArrayList<Theme> viewedThemes,
                              ArrayList<Wallpaper> downloaded, ArrayList<Theme> downloadedThemes) {
                    // Results are dropped when getActivity() returns null, and then no adapter is built.
                    if (getActivity() != null) {
                        // Adding into the existing lists keeps the same list objects that the rows
                        // and the click listener read.
                        latestWallpapers.addAll(latest);
                        // The callback parameters latestThemes, viewedThemes and downloadedThemes
                        // shadow the fields, so the fields are reached through HomeFragment.this.
                        HomeFragment.this.latestThemes.addAll(latestThemes);
                        viewedWallpapers.addAll(viewed);
                        HomeFragment.this.viewedThemes.addAll(viewedThemes);
                        downloadedWallpapers.addAll(downloaded);
                        HomeFragment.this.downloadedThemes.addAll(downloadedThemes);
                        setupAdapters();
                    }
                }
            });
            loadTask.execute(ApiConfig.homeUrl);
        } else {
            // Offline, the fields are replaced rather than filled. setupAdapters then binds the
            // new lists, and the click listener picks them up because it reads the fields on each
            // tap.
            latestWallpapers = store.getWallpapers("latest", "");
            latestThemes = store.getThemes("theme_latest", "");
            viewedWallpapers = store.getWallpapers("latest", "views");
            viewedThemes = store.getThemes("theme_latest", "views");
            downloadedWallpapers = store.getWallpapers("latest", "downloads");
            downloadedThemes = store.getThemes("theme_latest", "downloads");
            setupAdapters();
        }
    }

    /**
     * Each call builds six new adapters over the current lists and sets them on the recyclers, so
     * it must run after the lists are final for this load. It ends in updateVisibility, which also
     * clears the spinner shown by onStart.
     */
    public void setupAdapters() {
        latestAdapter = new HomeAdapter(getActivity(), latestWallpapers, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "latest");
            }
        });
        // ScaleInAnimationAdapter scales each item in. setFirstOnly(true) animates an item only on
        // its first appearance, over 500 ms with an overshoot tension of 0.9; the other five rows
        // use the same settings.
        AnimationAdapter latestAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(latestAdapter);
        latestAlphaAdapter.setFirstOnly(true);
        latestAlphaAdapter.setDuration(500);
        latestAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        latestRecycler.setAdapter(latestAlphaAdapter);

        // Theme rows use LatestAdapter. Its tag "latest_theme" is matched by the switch above,
        // which opens ThemeDetailsActivity over latestThemes.
        latestThemeAdapter = new LatestAdapter(getActivity(), latestThemes, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "latest_theme");
            }
        });
        AnimationAdapter latestThemeAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(latestThemeAdapter);
        latestThemeAlphaAdapter.setFirstOnly(true);
        latestThemeAlphaAdapter.setDuration(500);
        latestThemeAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        latestThemeRecycler.setAdapter(latestThemeAlphaAdapter);

        // Each row's tag must equal a case in the ClickListener switch; a tag spelled differently
        // would make taps in that row do nothing.
        viewedAdapter = new HomeAdapter(getActivity(), viewedWallpapers, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "viewed");
            }
        });
        AnimationAdapter viewedAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(viewedAdapter);
        viewedAlphaAdapter.setFirstOnly(true);
        viewedAlphaAdapter.setDuration(500);
        viewedAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        mostViewedRecycler.setAdapter(viewedAlphaAdapter);

        viewedThemeAdapter = new LatestAdapter(getActivity(), viewedThemes, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "viewed_theme");
            }
        });
        AnimationAdapter viewedThemeAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(viewedThemeAdapter);
        viewedThemeAlphaAdapter.setFirstOnly(true);
        viewedThemeAlphaAdapter.setDuration(500);
        viewedThemeAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        mostViewedThemeRecycler.setAdapter(viewedThemeAlphaAdapter);

        downloadedAdapter = new HomeAdapter(getActivity(), downloadedWallpapers, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "downloaded");
            }
        });
        AnimationAdapter downloadedAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(downloadedAdapter);
        downloadedAlphaAdapter.setFirstOnly(true);
        downloadedAlphaAdapter.setDuration(500);
        downloadedAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        mostDownloadWallpaperRecycler.setAdapter(downloadedAlphaAdapter);

        downloadedThemeAdapter = new LatestAdapter(getActivity(), downloadedThemes, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "downloaded_theme");
            }
        });
        AnimationAdapter downloadedThemeAlphaAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(downloadedThemeAdapter);
        downloadedThemeAlphaAdapter.setFirstOnly(true);
        downloadedThemeAlphaAdapter.setDuration(500);
        downloadedThemeAlphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        mostDownloadThemeRecycler.setAdapter(downloadedThemeAlphaAdapter);

        updateVisibility();
    }

    /**
     * Runs at the end of both load paths. It shows the content and hides the spinner, then shows
     * either each row's recycler or its empty text, based on the list's size. For example, an
     * offline store with no "downloads" themes shows tv_empty_home_downloaded_theme and hides that
     * row.
     */
    private void updateVisibility() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (latestWallpapers.size() == 0) {
            emptyLatest.setVisibility(View.VISIBLE);
            latestRecycler.setVisibility(View.GONE);
        } else {
            latestRecycler.setVisibility(View.VISIBLE);
            emptyLatest.setVisibility(View.GONE);
        }

        if (latestThemes.size() == 0) {
            emptyLatestTheme.setVisibility(View.VISIBLE);
            latestThemeRecycler.setVisibility(View.GONE);
        } else {
            latestThemeRecycler.setVisibility(View.VISIBLE);
            emptyLatestTheme.setVisibility(View.GONE);
        }

        if (viewedWallpapers.size() == 0) {
            emptyMostViewed.setVisibility(View.VISIBLE);
            mostViewedRecycler.setVisibility(View.GONE);
        }else{
            mostViewedRecycler.setVisibility(View.VISIBLE);
            emptyMostViewed.setVisibility(View.GONE);
        }

        if (viewedThemes.size() == 0){
            emptyMostViewedTheme.setVisibility(View.VISIBLE);
            mostViewedThemeRecycler.setVisibility(View.GONE);
        }else{
            mostViewedThemeRecycler.setVisibility(View.VISIBLE);
            emptyMostViewedTheme.setVisibility(View.GONE);
        }

        if (downloadedWallpapers.size() == 0){
            emptyDownloaded.setVisibility(View.VISIBLE);
            mostDownloadWallpaperRecycler.setVisibility(View.GONE);
        }else{
            mostDownloadWallpaperRecycler.setVisibility(View.VISIBLE);
            emptyDownloaded.setVisibility(View.GONE);
        }

        if (downloadedThemes.size() == 0){
            emptyDownloadedTheme.setVisibility(View.VISIBLE);
            mostDownloadThemeRecycler.setVisibility(View.GONE);
        }else{
            mostDownloadThemeRecycler.setVisibility(View.VISIBLE);
            emptyDownloadedTheme.setVisibility(View.GONE);
        }

    }

    /**
     * onQueryTextSubmit stores the query in ApiConfig.searchQuery, opens the search screen and
     * returns true. onQueryTextChange returns false for every text change.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // SearchWallActivity receives the query through the static ApiConfig.searchQuery
            // rather than an Intent extra, so it is set before the activity starts.
            ApiConfig.searchQuery = query;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling, so nothing
            // is searched until the query is submitted.
            return false;
        }
    };
}
