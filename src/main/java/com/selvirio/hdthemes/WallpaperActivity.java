/*
 * Hosts a four-tab pager of wallpaper lists, with a banner ad, a toolbar with an up button, and a
 * search field that opens SearchWallActivity. onCreate applies window settings through ApiHelper
 * and reads the starting tab from the pos extra, which defaults to 0. It then links the ViewPager
 * and TabLayout in both directions and selects that tab. Each page is produced by newPage, which
 * subclasses can override. A submitted query is handed over through the static
 * ApiConfig.searchQuery field; the intent that starts the search screen carries no extras.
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

public class WallpaperActivity extends AppCompatActivity {
    ApiHelper contentHelper;
    LinearLayout adContainer;
    int position;


    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling; nothing is
            // filtered on this screen.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is written before startActivity, so the value is already in place when the
            // search screen starts.
            ApiConfig.searchQuery = query;
            Intent intent = new Intent(WallpaperActivity.this, SearchWallActivity.class);
            WallpaperActivity.this.startActivity(intent);
            // Returning true marks the submit as handled, so the SearchView fires no default
            // search intent of its own.
            return true;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity use the
        // fonts it is configured with.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        contentHelper = new ApiHelper(this);
        contentHelper.applyWindowFlags(getWindow());
        contentHelper.applyWindowStyle(getWindow());

        final Intent intent = getIntent();
        // When no pos extra is present, the first tab is used.
        position = intent.getIntExtra("pos", 0);


        adContainer = findViewById(R.id.ll_ad_wall);
        contentHelper.showBannerAd(adContainer);



        Toolbar toolbar = findViewById(R.id.toolbar_wallpaper);
        setSupportActionBar(toolbar);


        // Non-null here, because setSupportActionBar was called on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        final WallpaperPagerAdapter pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.container);
        // With four pages, a limit of 3 keeps every page alive once it has been created, so
        // switching tabs does not rebuild a page's view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new PageTransformer());
        viewPager.setAdapter(pagerAdapter);


        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners keep pager and tabs in step: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Called after the listeners are attached, so the tab strip follows to the starting page.
        // Out-of-range values are clamped, so a pos of 7 opens the last page, index 3.
        viewPager.setCurrentItem(position);

    }

    /**
     * The page for a tab; ThemeActivity shows themes in the same four tabs.
     */
    protected Fragment newPage(int position) {
        return WallPaperListFragment.newInstance(position);
    }

    public class WallpaperPagerAdapter extends FragmentPagerAdapter {
        WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only the first time its index is needed and
            // reuses the fragment it already added after that.
            return newPage(position);
        }

        /**
         * Fixed at 4; each index handed to getItem() goes straight to newPage.
         */
        @Override
        public int getCount() {
            return 4;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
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
