/*
 * Checks the home screen and the wallpaper search it starts. The home screen shows six lists of
 * wallpapers and themes from the feed, and falls back to what was stored when offline. The search
 * shows found wallpapers in a grid, opens details on a tap, and shows the empty text when nothing
 * matches. Each list is compared as one string built from its first cell's visible texts and the
 * adapter's item count.
 */
package com.selvirio.hdthemes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvirio.utils.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** The texts of a row's (or grid's) first cell once it is laid out, and the row's item count. */
    static String first(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getChildCount() > 0);
        // List.toString gives the bracketed form. For example, a first cell whose visible texts
        // are Like, Nature, 5, 1, in a list of six items, yields "[Like, Nature, 5, 1] of 6".
        return texts(rv.getChildAt(0)) + " of " + rv.getAdapter().getItemCount();
    }

    /**
     * Leaves the shadow ConnectivityManager with no active network for every screen set up
     * afterwards.
     */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void homeShowsSixRowsFromTheFeed() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // category, views, downloads of each row's first entry
        assertEquals("[Like, Nature, 5, 1] of 6", first(main, R.id.rv_home_latest));
        assertEquals("[Like, Animals, 310, 95] of 6", first(main, R.id.rv_home_theme_latest));
        assertEquals("[Like, Nature, 700, 10] of 6", first(main, R.id.rv_home_mostview));
        assertEquals("[Like, Nature, 400, 8] of 6", first(main, R.id.rv_home_rated));
        assertEquals("[Like, Nature, 150, 200] of 6", first(main, R.id.rv_home_wallpaper_most_download));
        assertEquals("[Like, Cars, 55, 110] of 6", first(main, R.id.rv_home_theme_most_download));
    }

    @Test
    public void offlineHomeShowsTheStoredLatestLists() {
        // The first home screen is loaded online so its latest lists get stored; only then does
        // the test go offline and start a second one.
        first(Robolectric.setupActivity(MainActivity.class), R.id.rv_home_latest);
        offline();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("[Like, Nature, 5, 1] of 6", first(main, R.id.rv_home_latest));
        assertEquals("[Like, Animals, 310, 95] of 6", first(main, R.id.rv_home_theme_latest));
        // most viewed of the stored latest six (12), not of all wallpapers (8)
        assertEquals("[Like, Nature, 410, 33] of 6", first(main, R.id.rv_home_mostview));
    }

    @Test
    public void searchFromHomeShowsFoundWallpapersAndOpensOne() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Toolbar bar = main.findViewById(R.id.toolbar_main);
        // Polls until the toolbar menu holds the search item, since the menu may not be built when
        // setup returns.
        waitFor(() -> bar.getMenu().findItem(R.id.menu_search) != null);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("sea", true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), next.getComponent().getClassName());

        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, next).setup().get();
        // 13 seal, 12 deep sea, 5 sea, 1 sea
        assertEquals("[Animals, Like] of 4", first(search, R.id.rv_wall));
        RecyclerView grid = search.findViewById(R.id.rv_wall);
        // Child 1 is the deep sea wallpaper, id 12, the second of the four results.
        grid.getChildAt(1).findViewById(R.id.iv_wall).performClick();
        next = shadowOf(search).getNextStartedActivity();
        WallPaperDetailsActivity details = Robolectric.buildActivity(WallPaperDetailsActivity.class, next).setup().get();
        assertEquals("deep sea, fish", ((TextView) details.findViewById(R.id.tv_wall_details_tags)).getText().toString());
    }

    @Test
    public void searchFindingNothingShowsTheEmptyText() {
        // The search screen is started directly, not from home, so its query is put into the
        // shared config first.
        ApiConfig.searchQuery = "volcano";
        SearchWallActivity search = Robolectric.setupActivity(SearchWallActivity.class);
        TextView empty = search.findViewById(R.id.tv_empty_wall);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Nothing here yet", empty.getText().toString());
        // When nothing is found the grid is gone, not merely empty.
        assertEquals(View.GONE, search.findViewById(R.id.rv_wall).getVisibility());
    }
}
