/*
 * Sets the grid cell size in ApiConfig from the screen, then wires a toolbar and an eight-page
 * fragment pager to a TabLayout. The cell size is written before any fragment is created, so the
 * grids read the current screen size. The pager and tabs are linked both ways: a swipe selects the
 * tab, and a tab tap turns the page.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;

import com.selvirio.utils.ApiConfig;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: a toolbar and a tabbed pager of home, categories, the three GIF lists and the
 * three favourite lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The grid adapters size every cell from these: half the display wide, half of it high.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ApiConfig.cellWidth = metrics.widthPixels / 2;
        // Integer division: a 1080 by 1920 screen gives cells of 540 by 960.
        ApiConfig.cellHeight = metrics.heightPixels / 2;

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the fragment manager holds no fragment for that position yet,
            // so each page is normally built once.
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new CategoryFragment();
                case 2:
                case 3:
                case 4:
                    // GifFragment2 takes 0 latest, 1 most viewed, 2 most rated.
                    return GifFragment2.newInstance(position - 2);
                case 5:
                    // Positions 5, 6 and 7 are passed through as given, so these factories receive
                    // the absolute page index, not a count from zero.
                    return FavoritesFragment.newInstance(position);
                case 6:
                    return ThemeFragment.newInstance(position);
                default:
                    return GifFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            // Must match the switch: positions 0 to 7, with 7 the only one that reaches default.
            return 8;
        }
    }
}
