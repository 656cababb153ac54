/*
 * Shows one category of GIFs in a two-column grid that loads page by page from the network as the
 * user scrolls. The "pos" argument picks the category: 0 latest, 1 most viewed, 2 most rated. The
 * first load waits until the fragment is both visible and has its views, through the paired checks
 * in onCreateView and setUserVisibleHint, and the loaded flag limits it to one. Each loadGifs call
 * fetches the current page with GifListTask. A non-empty page advances page and appends to gifs,
 * while an empty page sets allLoaded and ends scroll loading. setupAdapter builds the adapter
 * until a scroll load sets refreshing, and afterwards only notifies it.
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

import com.selvirio.adapters.WallAdapterWithLoader;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.GifListCallback;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Gif;
import com.selvirio.tasks.GifListTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.EndlessScrollListener;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class GifFragment2 extends Fragment {
    LocalStore store;
    ApiHelper loader;

    RecyclerView recycler;
    GridLayoutManager layoutManager;
    WallAdapterWithLoader adapter;

    ArrayList<Gif> gifs;
    TextView emptyView;

    ProgressBar progressBar;

    /**
     * allLoaded is set once an empty page arrives or the network is unavailable. After that,
     * onLoadMore only hides the adapter's progress instead of loading.
     */
    Boolean allLoaded = false;
    /**
     * refreshing becomes true on the first scroll-triggered load and stays true for this view.
     * From then on, setupAdapter notifies the existing adapter instead of building a new one.
     */
    Boolean refreshing = false;
    Boolean loaded = false;
    Boolean visibleToUser = false;

    int category;

    GifListTask loadTask;
    ClickListener clickListener;

    public static GifFragment2 newInstance(int position) {//GifFragment2 newInstance : a method to create the GifFragment2 object
        GifFragment2 fragment = new GifFragment2();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        category = getArguments().getInt("pos");

        clickListener = new ClickListener() {
            @Override
            //get the position of the image
            public void onClick(int position, String tag) {
                //navigate to the DetailsActivity
                Intent i = new Intent(getActivity(), GIFsDetailsActivity.class);
                i.putExtra("pos", position);//taking the position of the image
                // ApiConfig.gifs is shared with GIFsDetailsActivity. It is replaced by the GIFs
                // loaded so far, so "pos" indexes the same list the grid shows.
                ApiConfig.gifs.clear();
                ApiConfig.gifs.addAll(gifs);
                startActivity(i);
            }
        };

        store = new LocalStore(getActivity());
        loader = new ApiHelper(getActivity(), clickListener);

        gifs = new ArrayList<>();
        // A new view starts from an empty list, so paging starts over with it.
        page = 1;
        loaded = allLoaded = refreshing = false;

        progressBar = v.findViewById(R.id.pb_wall);
        emptyView = v.findViewById(R.id.tv_empty_wall);

        //setup the recyclerview
        recycler = v.findViewById(R.id.rv_wall);
        recycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            //the loading footer spans the full row
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, the footer returns 2 and takes a whole row, while each
                // GIF cell takes 1.
                if (adapter.isFooter(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recycler.setLayoutManager(layoutManager);


        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loadGifs builds its URL from the page field, which advances only when a
                // non-empty page arrives.
                if (!allLoaded) {
                    // The load is posted with zero delay, so it runs after this scroll callback
                    // returns rather than inside it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshing = true;
                            loadGifs();
                        }
                    }, 0);
                } else {
                    adapter.hideProgress();
                }
            }
        });

        // loaded allows a single initial load per view. It happens here if visibility was set
        // before the view existed, otherwise from setUserVisibleHint(boolean).
        if (visibleToUser &&  !loaded) {
            loadGifs();
            loaded = true;
        }
        return v;
    }

    private void loadGifs() {
        // Offline, no request is made: setupAdapter runs on the list as it stands and allLoaded is
        // set, so no later scroll load starts. If nothing was loaded yet and no scroll load
        // happened, the empty text appears.
        if (loader.isNetworkAvailable()) {
            loadTask = new GifListTask(new GifListCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner is shown only while the list is still empty, that
                    // is, for the first page. Later pages rely on the adapter's own progress,
                    // which hideProgress removes.
                    if (gifs.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String response, ArrayList<Gif> gifs) {
                    // Results that arrive after the fragment has left its activity are dropped
                    // without touching the views.
                    if (getActivity() != null){
                        // Here gifs is the page just received, which shadows the field; the field
                        // is reached as GifFragment2.this.gifs.
                        if (gifs.size() == 0) {
                            allLoaded = true;
                            try{
                                if (GifFragment2.this.gifs.size() == 0) {
                                    // An empty first page still builds the adapter, which shows
                                    // the empty text.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    setupAdapter();
                                } else {
                                    adapter.hideProgress();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // page advances only on a non-empty page. For example, after pages 1
                            // and 2 arrive, the next request ends in 3.
                            page++;
                            GifFragment2.this.gifs.addAll(gifs);
                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();
                        }
                    }
                   }
               });
            // The URL is the category's base URL with the page number appended. A category outside
            // 0 to 2 executes no task, so the list stays as it is.
            if (category == 0) {
                loadTask.execute(ApiConfig.latestGifsUrl + page);
            } else if (category == 1) {
                loadTask.execute(ApiConfig.gifWallpaperMostViewedUrl + page);
            } else if (category == 2){
                loadTask.execute(ApiConfig.gifWallpaperMostRatedUrl + page);
            }

        } else {
                setupAdapter();
                allLoaded = true;
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The next page number to request, starting at 1. onCreateView resets it together with the
     * list.
     */
    int page = 1;

    //creates the adapter on first load, otherwise refreshes the existing one
    public void setupAdapter() {
        //if there isnt any refresh to the current data
        if (!refreshing) {
            //we plan the adapter here
            adapter = new WallAdapterWithLoader(getActivity(), gifs, new ItemClickListener() {
                @Override
                //configure the adapter to listen when the image is clicked
                public void onItemClick(int position) {
                    loader.handleClick(position, "");
                }
            });
            AnimationAdapter alphaAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(adapter);//need this for the adapter transition
            alphaAdapter.setFirstOnly(true);
            alphaAdapter.setDuration(500);
            alphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            recycler.setAdapter(alphaAdapter);

            // The empty text is decided only in this branch, when the adapter is built, not when
            // it is merely notified.
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyState() {
        if (gifs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // Loads only when visible, not yet loaded and isResumed() holds, because loadGifs needs the views
        // set up in onCreateView.
        if (isVisibleToUser && isResumed() && !loaded) {
            loadGifs();
            loaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
