/*
 * Supplies WallpaperActivity's page factory, building a ThemeListFragment from each tab position.
 */
package com.selvirio.hdthemes;

import android.support.v4.app.Fragment;

/**
 * WallpaperActivity's screen with themes in its four tabs, opened at the "pos" extra.
 */
public class ThemeActivity extends WallpaperActivity {

    @Override
    protected Fragment newPage(int position) {
        return ThemeListFragment.newInstance(position);
    }
}
