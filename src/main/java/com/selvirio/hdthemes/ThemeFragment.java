/*
 * Shows the themes that LocalStore returns for the "theme_fav" key in a two-column grid, with no
 * network request, and opens ThemeDetailsActivity for a tapped item. onCreateView reads that list
 * once, hides the progress bar, wraps an ImageWallAdapter in a fade-in animation adapter and
 * chooses between the grid and the empty text. Item taps go to ApiHelper.handleClick. ApiHelper is
 * built with this fragment's ClickListener, which copies the list into the shared ApiConfig.themes
 * before starting the details screen with the tapped position. newInstance also installs a
 * CrashHandler as the default handler for uncaught exceptions.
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

import com.selvirio.CrashHandler;
import com.selvirio.adapters.ImageWallAdapter;
import com.selvirio.listeners.ClickListener;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Theme;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

public class ThemeFragment extends Fragment {

    RecyclerView recyclerView;
    ImageWallAdapter themeAdapter;
    ArrayList<Theme> themes;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    GridLayoutManager layoutManager;
    ClickListener clickListener;
    int position;
    ApiHelper contentHelper;

    public ThemeFragment() {

    }

    public static ThemeFragment newInstance(int pos) {
        // This sets the process-wide default handler for uncaught exceptions on every thread. Each
        // call to newInstance installs a new CrashHandler in place of the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);

        // Read without a null check, so the fragment must come from newInstance.
        position = getArguments().getInt("pos");

        clickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), ThemeDetailsActivity.class);
                // The position indexes the themes list, which is copied into ApiConfig.themes on
                // the next lines, so the details screen resolves the same item.
                intent.putExtra("pos", position);
                // Clearing and then adding replaces the contents of the shared list, not the list
                // object.
                ApiConfig.themes.clear();
                ApiConfig.themes.addAll(themes);
                startActivity(intent);
            }
        };

        localStore = new LocalStore(getActivity());
        contentHelper = new ApiHelper(getActivity(), clickListener);
        themes = new ArrayList<>();

        // The list is read once per view. Changes made to the store elsewhere appear only when
        // this view is created again.
        themes.addAll(localStore.getThemes("theme_fav", ""));


        progressBar = rootView.findViewById(R.id.pb_wall);
        // Nothing is fetched, so the progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);
        recyclerView = rootView.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        themeAdapter = new ImageWallAdapter(getActivity(), themes, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                contentHelper.handleClick(pos,"");
            }
        });

        jp.wasabeef.recyclerview.adapters.AnimationAdapter adapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(themeAdapter);
        // Each item fades in once, over 500 ms with an overshoot tension of 0.9.
        adapter.setFirstOnly(true);
        adapter.setDuration(500);
        adapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(adapter);

        // This runs after the adapter is attached, so an empty store shows the empty text.
        updateEmptyState();

        return rootView;
    }


    private void updateEmptyState() {
        if (themes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
