/*
 * Shows the category list in a two-column grid that can be filtered from the menu search field,
 * and opens WallpaperByCatActivity for a tapped category. With a network connection, onCreateView
 * starts a CategoryTask on ApiConfig.categoryListUrl, and its onEnd callback appends the results
 * and calls setupAdapter. Offline, the list is read from LocalStore instead. setupAdapter wraps a
 * CategoriesAdapter in a fade-in animation adapter and chooses between the grid and the empty
 * text. Item taps go to ApiHelper.handleClick. ApiHelper is built with this fragment's
 * ClickListener, which maps the adapter position back to the unfiltered list before building the
 * intent.
 */
package com.selvirio.hdthemes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.adapters.CategoriesAdapter;
import com.selvirio.listeners.CategoryCallback;
import com.selvirio.listeners.ClickListener;
import com.selvirio.models.Category;
import com.selvirio.tasks.CategoryTask;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.selvirio.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    CategoriesAdapter categoryAdapter;
    ArrayList<Category> categories;
    CategoryTask categoryTask;
    ProgressBar progressBar;
    TextView emptyView;
    LocalStore localStore;
    ClickListener clickListener;
    ApiHelper contentHelper;

    SearchView searchView;
    /**
     * This listener is registered only in onCreateOptionsMenu, so searchView is already assigned
     * whenever either callback runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Filters on every text change; categoryAdapter is created in setupAdapter, so before the
        // categories have loaded there is nothing to filter.
        @Override
        public boolean onQueryTextChange(String newText) {
            if (!searchView.isIconified() && categoryAdapter != null) {
                categoryAdapter.getFilter().filter(newText);
                categoryAdapter.notifyDataSetChanged();
            }
            // Returning false leaves the SearchView to its default handling of text changes.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action; filtering has already happened while the user typed.
            return true;
        }
    };


    public CategoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);


        clickListener = new ClickListener() {
            @Override
            public void onClick(int position, String tag) {
                // The adapter position counts rows of the possibly filtered list, so the row's
                // category id is mapped back to an index in the full categories list before its id
                // and name are read.
                int catPos = indexOfCategory(categoryAdapter.getCategoryId(position));
                Intent intent = new Intent(getActivity(), WallpaperByCatActivity.class);
                // WallpaperByCatActivity reads cid and cname as its category id and toolbar title;
                // no pos extra is sent.
                intent.putExtra("cid", categories.get(catPos).getId());
                intent.putExtra("cname", categories.get(catPos).getName());
                startActivity(intent);
            }
        };

        localStore = new LocalStore(getActivity());
        // ApiHelper is handed clickListener here, so the listener must be assigned first;
        // otherwise the helper would receive null.
        contentHelper = new ApiHelper(getActivity(), clickListener);
        // The list starts empty in the online case and is filled by onEnd. The offline branch
        // replaces it entirely.
        categories = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.tv_empty_cat);
        recyclerView = rootView.findViewById(R.id.rv_cat);

        // A grid with 2 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);


        if (contentHelper.isNetworkAvailable()) {
            categoryTask = new CategoryTask(getActivity(), new CategoryCallback() {
                @Override
                public void onStart() {

                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String output, ArrayList<Category> loadedCategories) {
                    // A reply that arrives after getActivity() returns null is dropped.
                    if (getActivity() != null) {
                        // The results are appended to the list that setupAdapter wraps just below.
                        categories.addAll(loadedCategories);
                        progressBar.setVisibility(View.INVISIBLE);
                        setupAdapter();
                    }
                }
            });

            categoryTask.execute(ApiConfig.categoryListUrl);
        } else {
            // This replaces the empty list with the stored one. When LocalStore returns null, no
            // adapter is set, and categoryAdapter stays null, which the search listener checks
            // before filtering.
            categories = localStore.getCategories();
            if (categories != null) {
                setupAdapter();
            }
            // GONE rather than INVISIBLE, because no load is in progress in this branch.
            progressBar.setVisibility(View.GONE);
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                contentHelper.handleClick(pos,"");
            }
        }));


        // Without this call, onCreateOptionsMenu is not invoked for this fragment and the search
        // field never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        // IF_ROOM shows the search action in the toolbar when there is space. COLLAPSE_ACTION_VIEW
        // keeps the SearchView collapsed to an icon until it is tapped, which is the state the
        // isIconified check in the listener tests.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setupAdapter() {
        // A new adapter is built on each call, over the same categories list.
        categoryAdapter = new CategoriesAdapter(categories);
        jp.wasabeef.recyclerview.adapters.AnimationAdapter adapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(categoryAdapter);
        // setFirstOnly(true) animates each item only the first time it appears, not when it
        // scrolls back into view. The fade lasts 500 ms with a mild overshoot tension of 0.9.
        adapter.setFirstOnly(true);
        adapter.setDuration(500);
        adapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(adapter);
        // This runs after the adapter is attached, so an empty list shows the empty text instead
        // of a blank grid.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // position in the unfiltered list, 0 when not found
    private int indexOfCategory(String categoryId) {
        int pos = 0;

        // A linear scan that stops at the first match. categoryId must not be null, because equals
        // is called on it.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equals(categories.get(i).getId())) {
                pos = i;
                break;
            }
        }

        return pos;
    }
}
