/*
 * Searches wallpapers for the text in ApiConfig.searchQuery and shows the hits in a two-column
 * grid. One WallPaperFetchTask runs from onCreate; its onEnd fills the local list, installs the
 * adapter and picks between the grid and the empty message. A tap copies the local list into
 * ApiConfig.wallpapers and opens WallPaperDetailsActivity at that index.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.adapters.ImageWallListAdapter;
import com.selvirio.listeners.LoadCallback;
import com.selvirio.models.Wallpaper;
import com.selvirio.tasks.WallPaperFetchTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The wallpapers the API finds for ApiConfig.searchQuery, in a two-column grid.
 */
public class SearchWallActivity extends AppCompatActivity {

    /**
     * Holds only this search's results; the shared list is overwritten from it on every tap.
     */
    ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    ApiHelper contentHelper;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wallpaper);

        // As on the other grids, the details screen gets an index into ApiConfig.wallpapers.
        contentHelper = new ApiHelper(this, (position, tag) -> {
            // Clearing before adding makes the shared list equal this one, so the passed position
            // points at the tapped wallpaper.
            ApiConfig.wallpapers.clear();
            ApiConfig.wallpapers.addAll(wallpapers);
            startActivity(new Intent(this, WallPaperDetailsActivity.class).putExtra("pos", position));
        });

        progressBar = findViewById(R.id.pb_wall);
        emptyView = findViewById(R.id.tv_empty_wall);
        recyclerView = findViewById(R.id.rv_wall);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The query is percent-escaped with Uri.encode before it is appended, so spaces or
        // ampersands in it cannot break the URL.
        new WallPaperFetchTask(new LoadCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String status, ArrayList<Wallpaper> found) {
                // status is not checked: a failed request yields no items and the empty message,
                // while a parse that stops midway still shows the items read before it.
                wallpapers.addAll(found);
                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(new ImageWallListAdapter(SearchWallActivity.this, wallpapers,
                        position -> contentHelper.handleClick(position, "")));
                emptyView.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(wallpapers.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }).execute(ApiConfig.searchWallpaperUrl + Uri.encode(ApiConfig.searchQuery));
    }
}
