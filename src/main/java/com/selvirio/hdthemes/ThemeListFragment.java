/*
 * Shows one tab of themes as a two-column grid that loads page by page. Online it fetches pages
 * from the server; offline it reads the local cache, sorted for the tab. The tab index comes from
 * the "pos" argument and picks both the request URL and the cache sort key. setUserVisibleHint and
 * onCreateView together start the first loadThemes, and scroll events start later pages. Each
 * fetched page is appended to themes and cached, then refreshAdapter either builds a new animated
 * adapter or notifies the existing one, depending on refreshRequested.
 */
package com.selvirio.hdthemes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.adapters.LatestWallAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.listeners.ThemeLoadCallback;
import com.selvirio.models.Theme;
import com.selvirio.tasks.ThemeFetchTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.EndlessScrollListener;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

public class ThemeListFragment extends Fragment {



    ApiHelper connectivity;
    RecyclerView recyclerView;
    LatestWallAdapter themeAdapter;
    jp.wasabeef.recyclerview.adapters.AnimationAdapter animatedAdapter;
    ArrayList<Theme> themes;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    ClickListener itemClickListener;
    ThemeFetchTask fetchTask;
    GridLayoutManager layoutManager;
    /**
     * Tab index read from the "pos" argument; values 0 to 3 each select a URL and a cache sort
     * key, and any other value sends no request online.
     */
    int category;
    /**
     * Next page number, appended as text to the URL; it grows only when a non-empty page arrives,
     * so an empty response leaves it unchanged.
     */
    int page = 1;
    /**
     * Set once an empty page arrives or cached data is shown; after that, scroll events only hide
     * the footer and never load.
     */
    Boolean allLoaded = false;
    /**
     * False until the first scroll-triggered load, and again once themes is replaced by a new list.
     * While false, refreshAdapter builds a new adapter; afterwards it only notifies the existing one.
     */
    Boolean refreshRequested = false;
    /**
     * Together with visibleToUser, this ensures the first page is requested once for each view,
     * whether visibility or view creation happens first.
     */
    Boolean dataRequested = false;
    Boolean visibleToUser = false;

    /**
     * The position is stored under "pos", which onCreateView reads back as category.
     */
    public static ThemeListFragment newInstance(int position) {
        ThemeListFragment themeListFragment = new ThemeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        themeListFragment.setArguments(bundle);
        return themeListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        if (getArguments() != null) {
            category = getArguments().getInt("pos");
        }

        // ApiConfig.themes is cleared and refilled with the current list just before the details
        // screen starts, so it holds only this tab's items, and the tapped position travels as the
        // "pos" extra.
        itemClickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), ThemeDetailsActivity.class);
                intent.putExtra("pos", position);
                ApiConfig.themes.clear();
                ApiConfig.themes.addAll(themes);
                startActivity(intent);
            }
        };

        localStore = new LocalStore(getActivity());

        // The adapter's item clicks reach connectivity.handleClick, and connectivity holds
        // itemClickListener.
        connectivity = new ApiHelper(getActivity(), itemClickListener);

        themes = new ArrayList<>();
        // A new view starts from an empty list, so paging starts over with it.
        page = 1;
        allLoaded = refreshRequested = dataRequested = false;

        progressBar = view.findViewById(R.id.pb_wall);
        emptyView = view.findViewById(R.id.tv_empty_wall);
        recyclerView = view.findViewById(R.id.rv_wall);

        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // A footer row spans both columns, and every theme takes one; rows are laid out only after
        // refreshAdapter has assigned themeAdapter and set the adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return themeAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Loads the next page, or hides the footer once everything is loaded
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!allLoaded) {
                    // Posting with zero delay runs the load after this scroll callback returns;
                    // setting refreshRequested first makes the resulting refreshAdapter notify the
                    // existing adapter instead of rebuilding it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRequested = true;
                            loadThemes();
                        }
                    }, 0);
                } else {
                    themeAdapter.hideProgress();
                }
            }
        });

        // Covers the case where the fragment was marked visible before its view existed.
        if (visibleToUser && !dataRequested) {
            loadThemes();
            dataRequested = true;
        }

        return view;
    }


    private void loadThemes() {
        if (connectivity.isNetworkAvailable()) {
            fetchTask = new ThemeFetchTask(new ThemeLoadCallback() {
                @Override
                public void onStart() {
                    // Runs only before the first page, while the list is empty; tab 0 clears the
                    // "theme_latest" cache so fresh results replace it, while the other tabs keep
                    // it.
                    if (themes.size() == 0) {
                        if (category == 0) {
                            localStore.clearThemes("theme_latest");
                        }
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<Theme> themeArrayList) {
                    // Results arriving while getActivity() returns null are dropped.
                    if (getActivity() != null) {
                        // An empty page marks the end of the data; with nothing loaded at all, the
                        // adapter is still built so the empty text shows.
                        if (themeArrayList.size() == 0) {
                            allLoaded = true;
                            try {
                                if (themes.size() == 0) {
                                    // An empty first page still builds the adapter, which shows
                                    // the empty text.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    refreshAdapter();
                                } else {
                                    themeAdapter.hideProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Every tab caches its pages under "theme_latest". For example, a
                            // first page of 20 items is cached, page becomes 2, themes holds 20, a
                            // new adapter is built, and the next scroll requests the URL ending in
                            // 2.
                            for (int i = 0; i < themeArrayList.size(); i++) {
                                localStore.addTheme(themeArrayList.get(i), "theme_latest");
                            }
                            page++;
                            themes.addAll(themeArrayList);
                            progressBar.setVisibility(View.INVISIBLE);
                            refreshAdapter();
                        }
                    }
                }
            });

            // The URL is the tab's base plus the page number, so page 3 appends "3".
            if (category == 0) {
                fetchTask.execute(ApiConfig.latestThemesUrl + page);
            } else if (category == 1) {
                fetchTask.execute(ApiConfig.themeMostViewedUrl + page);
            } else if (category == 2) {
                fetchTask.execute(ApiConfig.themeMostRatedUrl + page);
            } else if (category == 3) {
                fetchTask.execute(ApiConfig.themeMostDownloadedUrl + page);
            }
        } else {
            // Offline: show the cached themes in the order of this tab
            if (category == 0) {
                // Tab 0 passes an empty sort key; the other tabs pass "views", "rate" or
                // "downloads".
                themes = localStore.getThemes("theme_latest", "");
            } else if (category == 1) {
                themes = localStore.getThemes("theme_latest", "views");
            } else if (category == 2) {
                themes = localStore.getThemes("theme_latest", "rate");
            } else if (category == 3) {
                themes = localStore.getThemes("theme_latest", "downloads");
            }

            // themes is a new list now, so the adapter is built anew on it.
            refreshRequested = false;
            refreshAdapter();
            // Cached data is shown in full, so scrolling must not start network loads.
            // refreshAdapter's runnable runs after these lines.
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The work is posted, so refreshRequested is read when the runnable runs, not when
     * refreshAdapter is called.
     */
    public void refreshAdapter() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshRequested) {

                    // The adapter wraps the themes list itself, so later addAll calls on that list
                    // appear after notifyDataSetChanged.
                    themeAdapter = new LatestWallAdapter(getActivity(), themes, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            connectivity.handleClick(position, "");
                        }
                    });
                    // Items fade in only the first time they appear, over 500 ms with an overshoot
                    // tension of 0.9.
                    animatedAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(themeAdapter);
                    animatedAdapter.setFirstOnly(true);
                    animatedAdapter.setDuration(500);
                    animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
                    recyclerView.setAdapter(animatedAdapter);
                    // Only the rebuild path updates the empty view; the notify path leaves it as
                    // it was.
                    updateEmptyView();
                } else {
                    themeAdapter.notifyDataSetChanged();
                }
            }
        }, 0);
    }

    /**
     * Shows the empty text in place of the grid when themes has no items, and the grid otherwise.
     */
    private void updateEmptyView() {
        if (themes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // Loads the first page only once, when the fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean visible) {
        visibleToUser = visible;
        // Loading also requires isResumed(); if it is false, onCreateView performs the load later via
        // visibleToUser.
        if (visibleToUser && isResumed() && !dataRequested) {
            loadThemes();
            dataRequested = true;
        }
        // The hint is stored first, so the load check above and any later onCreateView both see
        // the new value.
        super.setUserVisibleHint(visible);
    }
}
