/*
 * Shows the GIFs held in LocalStore in a two-column grid, with no network request, and opens
 * GIFsDetailsActivity for a tapped item. onCreateView reads the stored list once, hides the
 * progress bar, wraps a WallAdapter in a fade-in animation adapter and chooses between the grid
 * and the empty text. Item taps go to ApiHelper.handleClick. ApiHelper is built with this
 * fragment's ClickListener, which copies the whole list into the shared ApiConfig.gifs before
 * starting the details screen with the tapped position.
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

import com.selvirio.adapters.WallAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Gif;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

public class GifFragment extends Fragment {

    RecyclerView recyclerView;
    WallAdapter gifAdapter;
    ArrayList<Gif> gifs;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    GridLayoutManager layoutManager;
    ClickListener clickListener;
    int position;
    ApiHelper contentHelper;

    public GifFragment() {

    }

    /**
     * Stores the tab index under pos. onCreateView reads it without a null check, so the fragment
     * must be created through this method.
     */
    public static GifFragment newInstance(int pos) {
        GifFragment fragment = new GifFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // If the fragment was created without arguments, getArguments() returns null and this line
        // throws.
        position = getArguments().getInt("pos");

        clickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                // The position indexes the full gifs list, and that list is what gets copied into
                // ApiConfig.gifs just below, so the details screen finds the same item at that
                // index.
                intent.putExtra("pos", position);
                // Clearing and then adding replaces the contents of the shared list, not the list
                // object. The details screen therefore sees only this fragment's items, in this
                // order.
                ApiConfig.gifs.clear();
                ApiConfig.gifs.addAll(gifs);
                startActivity(intent);
            }
        };

        localStore = new LocalStore(getActivity());
        contentHelper = new ApiHelper(getActivity(), clickListener);
        gifs = new ArrayList<>();

        // The list is read once per view and nothing in this class changes it afterwards, so a
        // single updateEmptyState call at the end is enough.
        gifs.addAll(localStore.getGifs());


        progressBar = rootView.findViewById(R.id.pb_wall);
        // Nothing is fetched here, so the progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);
        recyclerView = rootView.findViewById(R.id.rv_wall);
        // Declares that the RecyclerView's own size does not depend on its content, which spares
        // it a full relayout when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        gifAdapter = new WallAdapter(getActivity(), gifs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                contentHelper.handleClick(pos,"");
            }
        });

        jp.wasabeef.recyclerview.adapters.AnimationAdapter adapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(gifAdapter);
        // Each item fades in only the first time it is shown, over 500 ms with an overshoot
        // tension of 0.9.
        adapter.setFirstOnly(true);
        adapter.setDuration(500);
        adapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(adapter);

        updateEmptyState();

        return rootView;
    }


    private void updateEmptyState() {
        if (gifs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
