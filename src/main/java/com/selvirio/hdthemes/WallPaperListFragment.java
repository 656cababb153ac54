/*
 * Shows one tab of wallpapers as a two-column grid that grows page by page. When the network is
 * available it requests pages from the server; otherwise it shows the locally cached wallpapers,
 * sorted for the tab. The "pos" argument gives the tab index, which picks the URL and the cache
 * sort key. The first loadWallPapers comes from whichever of setUserVisibleHint and onCreateView
 * finds the other condition already met, and later pages come from scrolling. Each page is
 * appended to wallPapers and cached, and refreshAdapter then rebuilds or notifies the adapter
 * according to refreshRequested.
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

import com.selvirio.adapters.PagedWallAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.listeners.LoadCallback;
import com.selvirio.models.Wallpaper;
import com.selvirio.tasks.WallPaperFetchTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.EndlessScrollListener;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

public class WallPaperListFragment extends Fragment {



    ApiHelper connectivity;
    RecyclerView recyclerView;
    PagedWallAdapter wallPaperAdapter;
    jp.wasabeef.recyclerview.adapters.AnimationAdapter animatedAdapter;
    ArrayList<Wallpaper> wallPapers;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    ClickListener itemClickListener;
    WallPaperFetchTask fetchTask;
    GridLayoutManager layoutManager;
    /**
     * Tab index from "pos"; only values 0 to 3 send a request online, and offline any other value
     * leaves wallPapers as the empty list.
     */
    int category;
    /**
     * Number of the page to request next, appended to the URL as text; only a non-empty page
     * increments it.
     */
    int page = 1;
    /**
     * True after an empty page or after the cache is shown; from then on, scrolling only hides the
     * footer.
     */
    Boolean allLoaded = false;
    /**
     * False until the first scroll load, and again once wallPapers is replaced by a new list.
     * Before that, refreshAdapter creates the adapter; after that, it only calls
     * notifyDataSetChanged.
     */
    Boolean refreshRequested = false;
    /**
     * Guards the first request so it is sent once for each view, regardless of whether the view
     * or the visibility change comes first.
     */
    Boolean dataRequested = false;
    Boolean visibleToUser = false;

    /**
     * The position is kept under "pos" and read back as category in onCreateView.
     */
    public static WallPaperListFragment newInstance(int position) {
        WallPaperListFragment wallPaperFragment = new WallPaperListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        wallPaperFragment.setArguments(bundle);
        return wallPaperFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        if (getArguments() != null) {
            category = getArguments().getInt("pos");
        }

        // ApiConfig.wallpapers is emptied and then filled with this tab's list just before the
        // details activity starts, and the tapped position is sent as the "pos" extra.
        itemClickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", position);
                ApiConfig.wallpapers.clear();
                ApiConfig.wallpapers.addAll(wallPapers);
                startActivity(intent);
            }
        };

        localStore = new LocalStore(getActivity());

        // Item clicks from the adapter go to connectivity.handleClick, and connectivity was given
        // itemClickListener.
        connectivity = new ApiHelper(getActivity(), itemClickListener);

        wallPapers = new ArrayList<>();
        // A new view starts from an empty list, so paging starts over with it.
        page = 1;
        allLoaded = refreshRequested = dataRequested = false;

        progressBar = view.findViewById(R.id.pb_wall);
        emptyView = view.findViewById(R.id.tv_empty_wall);
        recyclerView = view.findViewById(R.id.rv_wall);

        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer row takes both columns and a wallpaper takes one; wallPaperAdapter is
        // assigned in the same runnable that sets the adapter, before any row is laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return wallPaperAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Loads the next page, or hides the footer once everything is loaded
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!allLoaded) {
                    // The zero-delay post runs the load after the scroll callback finishes;
                    // refreshRequested is set first so refreshAdapter keeps the current adapter
                    // and only notifies it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRequested = true;
                            loadWallPapers();
                        }
                    }, 0);
                } else {
                    wallPaperAdapter.hideProgress();
                }
            }
        });

        // Handles visibility that was set before this view was created.
        if (visibleToUser && !dataRequested) {
            loadWallPapers();
            dataRequested = true;
        }

        return view;
    }


    private void loadWallPapers() {
        if (connectivity.isNetworkAvailable()) {
            fetchTask = new WallPaperFetchTask(new LoadCallback() {
                @Override
                public void onStart() {
                    // Acts only while the list is empty, before the first page; tab 0 then clears
                    // the "latest" cache so new results refill it, and the other tabs leave it.
                    if (wallPapers.size() == 0) {
                        if (category == 0) {
                            localStore.clearWallpapers("latest");
                        }
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<Wallpaper> wallPaperArrayList) {
                    // A result arriving while getActivity() returns null is ignored.
                    if (getActivity() != null) {
                        // No items means no further pages; if nothing was ever loaded, the adapter
                        // is still built so the empty text appears.
                        if (wallPaperArrayList.size() == 0) {
                            allLoaded = true;
                            try {
                                if (wallPapers.size() == 0) {
                                    // An empty first page still builds the adapter, which shows
                                    // the empty text.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    refreshAdapter();
                                } else {
                                    wallPaperAdapter.hideProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // All tabs cache under "latest". For example, 15 wallpapers on page 1
                            // are cached, page becomes 2, wallPapers holds 15, the adapter is
                            // created, and the next load asks for the URL ending in 2.
                            for (int i = 0; i < wallPaperArrayList.size(); i++) {
                                localStore.addWallpaper(wallPaperArrayList.get(i), "latest");
                            }
                            page++;
                            wallPapers.addAll(wallPaperArrayList);
                            progressBar.setVisibility(View.INVISIBLE);
                            refreshAdapter();
                        }
                    }
                }
            });

            // The URL is the tab's base with the page number appended, so page 4 adds "4".
            if (category == 0) {
                fetchTask.execute(ApiConfig.latestWallpapersUrl + page);
            } else if (category == 1) {
                fetchTask.execute(ApiConfig.wallpaperMostViewedUrl + page);
            } else if (category == 2) {
                fetchTask.execute(ApiConfig.wallpaperMostRatedUrl + page);
            } else if (category == 3) {
                fetchTask.execute(ApiConfig.wallpaperMostDownloadedUrl + page);
            }
        } else {
            // Offline: show the cached wallpapers in the order of this tab
            if (category == 0) {
                // Tab 0 passes an empty sort key, and tabs 1 to 3 pass "views", "rate" and
                // "downloads".
                wallPapers = localStore.getWallpapers("latest", "");
            } else if (category == 1) {
                wallPapers = localStore.getWallpapers("latest", "views");
            } else if (category == 2) {
                wallPapers = localStore.getWallpapers("latest", "rate");
            } else if (category == 3) {
                wallPapers = localStore.getWallpapers("latest", "downloads");
            }

            // wallPapers is a new list now, so the adapter is built anew on it.
            refreshRequested = false;
            refreshAdapter();
            // The cache is shown all at once, so further scrolling must not trigger loads; these
            // lines run before the posted adapter work.
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the work, so refreshRequested is checked when the runnable runs rather than when this
     * method is called.
     */
    public void refreshAdapter() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshRequested) {
                    // The adapter holds the wallPapers list itself, so pages appended later appear
                    // after notifyDataSetChanged.
                    wallPaperAdapter = new PagedWallAdapter(getActivity(), wallPapers, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            connectivity.handleClick(position, "");
                        }
                    });
                    // Items fade in only on their first appearance, over 500 ms with an overshoot
                    // tension of 0.9.
                    animatedAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(wallPaperAdapter);
                    animatedAdapter.setFirstOnly(true);
                    animatedAdapter.setDuration(500);
                    animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
                    recyclerView.setAdapter(animatedAdapter);
                    // The empty view changes only when the adapter is rebuilt, not on notify.
                    updateEmptyView();
                } else {
                    wallPaperAdapter.notifyDataSetChanged();
                }
            }
        }, 0);
    }

    /**
     * Shows the empty text instead of the grid when wallPapers has no items, and the reverse
     * otherwise.
     */
    private void updateEmptyView() {
        if (wallPapers.size() == 0) {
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
        // isResumed() must also hold; otherwise the load waits for onCreateView, which checks
        // visibleToUser.
        if (visibleToUser && isResumed() && !dataRequested) {
            loadWallPapers();
            dataRequested = true;
        }
        // visibleToUser is recorded before this call, so a later onCreateView can still perform
        // the first load.
        super.setUserVisibleHint(visible);
    }
}
