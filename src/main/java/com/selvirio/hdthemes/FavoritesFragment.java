/*
 * Shows the wallpapers saved under the "fav" key of LocalStore in a two-column grid. The list is
 * read once each time the view is created, and nothing is loaded from the network. A tap on a grid
 * item goes to ApiHelper.handleClick with an empty tag. The ClickListener given to ApiHelper then
 * copies the favorites into the shared ApiConfig.wallpapers list and opens
 * WallPaperDetailsActivity at the tapped position, so the details screen pages through exactly the
 * favorites. updateEmptyState then chooses between the grid and the empty text.
 */
package com.selvirio.hdthemes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.adapters.ImageWallListAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class FavoritesFragment extends Fragment {
    LocalStore store;
    ApiHelper loader;

    RecyclerView wallRecycler;
    GridLayoutManager layoutManager;
    ImageWallListAdapter adapter;

    ArrayList<Wallpaper> favorites;
    TextView emptyView;

    ProgressBar progressBar;

    int position;

    ClickListener clickListener;

    /**
     * Stores the position under "pos" in the arguments Bundle, which onCreateView reads back.
     * Fragment arguments are kept when the system recreates the fragment, unlike constructor
     * parameters.
     */
    public static FavoritesFragment newInstance(int position) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        position = getArguments().getInt("pos");

        clickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                i.putExtra("pos", position);
                // Clearing before addAll replaces whatever list another screen left in
                // ApiConfig.wallpapers, so "pos" indexes into the favorites. For example, pos 2
                // opens the third favorite.
                ApiConfig.wallpapers.clear();
                ApiConfig.wallpapers.addAll(favorites);
                startActivity(i);
            }
        };

        store = new LocalStore(getActivity());
        loader = new ApiHelper(getActivity(), clickListener);

        favorites = new ArrayList<>();
        // The favorites list is owned here and filled before the adapter is built, so the adapter
        // and the click listener both see the same entries.
        favorites.addAll(store.getWallpapers("fav", ""));

        progressBar = v.findViewById(R.id.pb_wall);
        // Favorites come from local storage synchronously, so the loading spinner in the shared
        // layout is hidden at once.
        progressBar.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.tv_empty_wall);

        wallRecycler = v.findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        wallRecycler.setLayoutManager(layoutManager);

        adapter = new ImageWallListAdapter(getActivity(), favorites, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loader.handleClick(position, "");
            }
        });
        AnimationAdapter alphaAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(adapter);
        // setFirstOnly(true) fades each item in only the first time it appears, not again when it
        // scrolls back into view. The fade lasts 500 ms with a mild overshoot tension of 0.9.
        alphaAdapter.setFirstOnly(true);
        alphaAdapter.setDuration(500);
        alphaAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        wallRecycler.setAdapter(alphaAdapter);

        // Must run after the recycler is set up, since it toggles both views. An empty favorites
        // list shows tv_empty_wall and hides the grid.
        updateEmptyState();
        return v;
    }

    private void updateEmptyState() {
        if (favorites.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        }else{
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
