/*
 * Checks the categories tab and the category screen it opens. The grid shows each category's name
 * and item count. It filters by name as the search text changes, and still fills from the stored
 * copy when there is no network. A tap on a category opens a screen of that category's wallpapers
 * and themes, each loaded a page at a time as the list is scrolled.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.selvirio.models.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppTest {

    /**
     * The name and count texts of all four categories in grid order, which is the whole unfiltered
     * list.
     */
    static final List<String> ALL = asList("Nature", "Items (7)", "Cars", "Items (3)", "Abstract", "Items (2)",
            "Animals", "Items (2)");

    @Test
    public void gridFiltersByNameAsYouTypeAndComesFromTheStoreOffline() {
        final MainActivity main;
        final CategoryFragment categories;
        final SearchView box;
        synchronized (api) { // holds the API's replies: the user types before the categories arrive
            main = Robolectric.setupActivity(MainActivity.class);
            categories = tab(main, 1);
            MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
            search.expandActionView();
            box = (SearchView) search.getActionView();
            box.setQuery("c", false);
        }
        row(categories.recyclerView, 3);
        // Although "c" was typed, all four show: a query set before the categories arrived does
        // not filter them once they land.
        assertEquals(ALL, texts(categories.recyclerView));

        box.setQuery("ca", false);
        // "ca" matches only Cars, and clearing the box brings back the full list, so filtering
        // follows each later change of the query.
        waitFor(() -> texts(categories.recyclerView).equals(asList("Cars", "Items (3)")));
        box.setQuery("", false);
        waitFor(() -> texts(categories.recyclerView).equals(ALL));

        Context context = main.getApplicationContext();
        // With no active network, the second main screen can only take its categories from what
        // the first one stored.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CategoryFragment offline = tab(Robolectric.setupActivity(MainActivity.class), 1);
        row(offline.recyclerView, 3);
        assertEquals(ALL, texts(offline.recyclerView));
    }

    @Test
    public void tappingACategoryOpensItsWallpapersAndThemesPaged() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CategoryFragment categories = tab(main, 1);
        View nature = row(categories.recyclerView, 0);
        long t = SystemClock.uptimeMillis();
        float x = nature.getX() + 5, y = nature.getY() + 5;
        // A down and an up at the same point, 50 ms apart, make one single tap for the grid's item
        // click listener.
        categories.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        categories.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent next = shadowOf(main).getNextStartedActivity();
        // Nature's category id reaches the next screen as the cid string extra.
        assertEquals("1", next.getStringExtra("cid"));
        WallpaperByCatActivity screen = Robolectric.buildActivity(WallpaperByCatActivity.class, next).setup().get();
        assertEquals("Nature", ((Toolbar) screen.findViewById(R.id.toolbar_wallpaper)).getTitle());
        // The pager must hold exactly one page per tab.
        assertEquals(((TabLayout) screen.findViewById(R.id.tabs)).getTabCount(),
                ((ViewPager) screen.findViewById(R.id.container)).getAdapter().getCount());

        WallpaperFragment walls = tab(screen, 0);
        // The category's wallpapers arrive newest id first, six on the first page.
        waitFor(() -> ids(walls).equals("14,12,10,8,5,3"));
        assertEquals(asList("Nature", "Like"), texts(row(walls.recyclerView, 0)));
        // Scrolling far past the end asks for the next page, which adds the one remaining
        // wallpaper, id 1.
        walls.recyclerView.scrollBy(0, 10_000);
        waitFor(() -> ids(walls).equals("14,12,10,8,5,3,1"));

        WallpaperFragment themes = tab(screen, 1);
        // The second tab lists the category's themes, which carry their own ids.
        waitFor(() -> ids(themes).equals("105,101"));
    }

    static String ids(WallpaperFragment page) {
        // Joins the loaded ids, in list order, with commas, so a page's contents compare as one
        // string.
        return page.wallpapers.stream().map(Wallpaper::getId).collect(joining(","));
    }
}
