/*
 * Shows the wallpapers of one category in two tabs, with a banner ad, a toolbar titled with the
 * category name, and a search field that opens SearchWallActivity. The category id and name arrive
 * as the cid and cname extras. Each page is a WallpaperFragment created with its tab index and
 * those two values, and that index chooses between wallpaper and theme requests inside the
 * fragment. A submitted query is handed over through the static ApiConfig.searchQuery field rather
 * than an intent extra.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.PageTransformer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WallpaperByCatActivity extends AppCompatActivity {
    ApiHelper contentHelper;
    LinearLayout adContainer;
    int position;
    /**
     * Both are null when the extras are missing, and they are passed unchanged to every page.
     */
    String categoryId, categoryName;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is written before startActivity, so it is in place when the search screen
            // starts.
            ApiConfig.searchQuery = query;
            Intent intent = new Intent(WallpaperByCatActivity.this, SearchWallActivity.class);
            WallpaperByCatActivity.this.startActivity(intent);
            // Returning true stops the SearchView from firing its own search intent.
            return true;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with Calligraphy applies its configured fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat);

        contentHelper = new ApiHelper(this);
        contentHelper.applyWindowFlags(getWindow());
        contentHelper.applyWindowStyle(getWindow());

        final Intent intent = getIntent();
        position = intent.getIntExtra("pos", 0);
        // These extras come from CategoryFragment's click handler.
        categoryId = intent.getStringExtra("cid");
        categoryName = intent.getStringExtra("cname");

        adContainer = findViewById(R.id.ll_ad_wall);
        contentHelper.showBannerAd(adContainer);




        Toolbar toolbar = findViewById(R.id.toolbar_wallpaper);
        setSupportActionBar(toolbar);
        // The category name becomes the toolbar title.
        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);

        // Non-null, because setSupportActionBar has already been called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        CategoryWallpaperPagerAdapter pagerAdapter = new CategoryWallpaperPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.container);
        // Two pages with a limit of 3, so all of them stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new PageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // CategoryFragment sends no "pos" extra, so that entry opens page 0; larger values clamp
        // to the last page, e.g. 5 opens page 1.
        viewPager.setCurrentItem(position);


        TabLayout tabLayout = findViewById(R.id.tabs);
        // Swiping moves the tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }

    public class CategoryWallpaperPagerAdapter extends FragmentPagerAdapter {
        CategoryWallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The index becomes the fragment's category type: 0 requests wallpapers and 1 requests
            // themes.
            return WallpaperFragment.newInstance(position, categoryId, categoryName);
        }

        /**
         * Fixed at 2 pages, one for each tab.
         */
        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow behaves like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        // The search action shows in the toolbar when there is room and stays collapsed to an icon
        // until tapped.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }
}
