/*
 * Loads one category's wallpapers page by page into a two-column grid, fetches more as the user
 * scrolls, and opens WallPaperDetailsActivity for a tapped item. The first page is requested once
 * the tab is both visible and has a view, triggered from either setUserVisibleHint or
 * onCreateView. Later pages are triggered by the EndlessScrollListener. Each request runs a
 * WallPaperFetchTask whose onEnd stores the results in LocalStore, appends them to wallpapers,
 * advances page and calls setupAdapter. setupAdapter builds the adapter for loads started before
 * any scroll and only refreshes it afterwards. The flags carry this state between callbacks and
 * are reset for each new view.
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

public class WallpaperFragment extends Fragment {

    RecyclerView recyclerView;
    PagedWallAdapter wallpaperAdapter;
    jp.wasabeef.recyclerview.adapters.AnimationAdapter animatedAdapter;
    WallPaperFetchTask wallpaperTask;
    ArrayList<Wallpaper> wallpapers;
    /**
     * page is the next page number to request, starting at 1. categoryType is the tab index taken
     * from the pos argument.
     */
    int page = 1, categoryType;
    String categoryId, categoryName;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    GridLayoutManager layoutManager;

    /**
     * endReached stops fetching after an empty reply, loadPending marks loads started by
     * scrolling, and loaded guards the first load of each view.
     */
    Boolean endReached = false;
    Boolean loadPending = false;
    Boolean loaded = false;
    /**
     * The last value passed to setUserVisibleHint. It lets onCreateView start the first load when
     * visibility was reported before the view existed.
     */
    Boolean userVisible = false;

    ClickListener clickListener;
    ApiHelper contentHelper;


    public WallpaperFragment() {

    }

    public static WallpaperFragment newInstance(int pos, String categoryId, String categoryName) {
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putString("cid", categoryId);
        args.putString("cname", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        if (getArguments() != null) {
            categoryType = getArguments().getInt("pos");
        }

        // Unlike the pos read above, these reads assume arguments are present. newInstance sets
        // all three.
        categoryId = getArguments().getString("cid");
        categoryName = getArguments().getString("cname");

        clickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // The position indexes the full wallpapers list, which is copied into
                // ApiConfig.wallpapers on the next lines.
                intent.putExtra("pos", position);
                ApiConfig.wallpapers.clear();
                ApiConfig.wallpapers.addAll(wallpapers);
                startActivity(intent);
            }
        };
        localStore = new LocalStore(getActivity());
        contentHelper = new ApiHelper(getActivity(), clickListener);
        wallpapers = new ArrayList<>();
        // A new view starts from an empty list, so paging starts over with it.
        page = 1;
        // All four loading flags go back to their start state together with the list, so a rebuilt
        // view can load the first page again.
        endReached = loadPending = loaded = false;


        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);
        recyclerView = rootView.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);


        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // items flagged by the adapter take a full row
                return wallpaperAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;

            }
        });


        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    Handler handler = new Handler();
                    // Posting with zero delay runs the load on a later pass of the main looper
                    // instead of inside the scroll callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the load, so that setupAdapter refreshes the existing
                            // adapter instead of building a new one.
                            loadPending = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    // Once an empty reply has ended paging, further scroll triggers only remove
                    // the adapter's loading indicator.
                    wallpaperAdapter.hideProgress();
                }
            }
        });


        // Covers visibility reported before the view existed; loaded keeps this path and setUserVisibleHint() from
        // both starting the first page.
        if (userVisible && !loaded) {
            loadWallpapers();
            loaded = true;
        }
        return rootView;
    }

    private void loadWallpapers() {
        // Without a network nothing is requested and no callback runs, so the progress bar and the
        // adapter stay as they were.
        if (contentHelper.isNetworkAvailable()) {
            wallpaperTask = new WallPaperFetchTask(new LoadCallback() {
                @Override
                public void onStart() {
                    // This applies only before the first results arrive. For type 0, the stored
                    // catlist entries for this category are cleared before new ones are saved, and
                    // the full-screen progress bar is shown. Later pages rely on the adapter's own
                    // indicator instead.
                    if (wallpapers.size() == 0) {
                        if (categoryType == 0) {
                            localStore.clearWallpapers("catlist", categoryId);
                        }

                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String output, ArrayList<Wallpaper> loadedWalls) {
                    // A reply that arrives once getActivity() returns null is dropped, and page
                    // does not advance.
                    if (getActivity() != null) {
                        // An empty reply ends paging. An empty first page still builds the
                        // adapter, which shows the empty text.
                        if (loadedWalls.size() == 0) {
                            endReached = true;
                            try {
                                if (wallpapers.size() == 0) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    setupAdapter();
                                } else {
                                    wallpaperAdapter.hideProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            for (int i = 0; i < loadedWalls.size(); i++) {
                                // Each received wallpaper is saved under catlist, whatever the
                                // category type.
                                localStore.addWallpaper(loadedWalls.get(i), "catlist");
                            }

                            // page advances only after a non-empty reply. For example, after pages
                            // 1 and 2 have arrived, the next request asks for page=3.
                            page++;
                            wallpapers.addAll(loadedWalls);

                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();
                        }

                    }
                }
            });

            // Type 0 requests wallpapers and type 1 themes, for example ApiConfig.categoryUrl +
            // "42" + "&type=theme&page=2". For any other type the task is created but never
            // executed.
            if (categoryType == 0) {
                wallpaperTask.execute(ApiConfig.categoryUrl + categoryId + "&type=wallpaper&page=" + page);
            } else if (categoryType == 1) {
                wallpaperTask.execute(ApiConfig.categoryUrl + categoryId + "&type=theme&page=" + page);
            }

        }
    }

    public void setupAdapter() {
        // new Handler() binds to the looper of the calling thread, and the zero delay defers the
        // adapter work to that looper's next pass.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadPending is set by scroll-triggered loads and is not cleared within a view.
                // Only loads that happen before the first scroll-triggered load build a new
                // adapter.
                if (!loadPending) {
                    wallpaperAdapter = new PagedWallAdapter(getActivity(), wallpapers, new ItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            contentHelper.handleClick(pos,"");
                        }
                    });

                    animatedAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(wallpaperAdapter);
                    animatedAdapter.setFirstOnly(true);
                    animatedAdapter.setDuration(500);
                    animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
                    recyclerView.setAdapter(animatedAdapter);
                    // This runs after the adapter is attached, so an empty first page shows the
                    // empty text.
                    updateEmptyState();
                } else {
                    // The new items were appended to the same wallpapers list this adapter was
                    // built with, so a data-set refresh is enough to show them.
                    wallpaperAdapter.notifyDataSetChanged();
                }


            }
        }, 0);

    }

    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // loads the first page once the tab becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Recorded before the check below, so onCreateView can act on it if this hint arrives
        // before the view exists.
        userVisible = isVisibleToUser;

        // isResumed() ensures the view from onCreateView exists. When the hint comes earlier,
        // userVisible lets onCreateView start the load instead.
        if (isVisibleToUser && isResumed() && !loaded) {
            loadWallpapers();
            // loaded is set even when loadWallpapers found no network and did nothing, so the
            // first page is not tried again until a new view resets the flag.
            loaded = true;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
