/*
 * Checks the wallpaper list screens: "All" buttons opening WallpaperActivity on the right tab,
 * grids that page on scroll and stop after an empty page, and the empty-list text. It also checks
 * that each adapter owns its footer, that offline grids are built from what earlier screens
 * stored, and the banner ad. home loads MainActivity, whose latest rows also store entries
 * locally, and open taps a button, builds the started screen and returns the tab whose "pos"
 * argument matches. Several tests depend on this order, because what home and earlier tabs stored
 * is all an offline tab can show.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirio.adapters.LatestWallAdapter;
import com.selvirio.adapters.PagedWallAdapter;
import com.selvirio.adapters.WallAdapterWithLoader;
import com.selvirio.models.Wallpaper;
import com.selvirio.tasks.WallPaperFetchTask;
import com.selvirio.utils.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import adstub.BannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperListTest extends AppTest {

    static MainActivity home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        // An adapter on the latest row means Home has finished its first load.
        waitFor(() -> latest.getAdapter() != null);
        return main;
    }

    /** Taps a Home "All" button and opens the wallpaper screen it starts; returns the grid of tab "pos". */
    static WallPaperListFragment open(MainActivity main, int button, int pos) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(pos, next.getIntExtra("pos", -1));
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, next).setup().get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("pos") == pos) {
                WallPaperListFragment tab = (WallPaperListFragment) f;
                waitFor(() -> tab.recyclerView != null && tab.recyclerView.getChildCount() > 0);
                return tab;
            }
        }
        throw new AssertionError("no tab " + pos);
    }

    static void scrollToEnd(WallPaperListFragment tab) {
        // Scrolling to the last position brings the footer into view, which asks for the next
        // page.
        tab.recyclerView.scrollToPosition(tab.recyclerView.getAdapter().getItemCount() - 1);
    }

    static List<String> ids(List<Wallpaper> list) {
        return list.stream().map(Wallpaper::getId).collect(Collectors.toList());
    }

    @Test
    public void allButtonOpensTabPagedOnScrollUntilAnEmptyPage() {
        MainActivity main = home();
        // Opening tab 0 first checks that button and takes its started intent off the queue, so
        // the next tap's intent is read next.
        open(main, R.id.button_latest_all, 0);
        WallPaperListFragment tab = open(main, R.id.button_mostview_all, 1);
        assertEquals(Arrays.asList("8", "4", "12", "2", "7", "10"), ids(tab.wallPapers));
        // Six wallpapers plus the footer row make seven items.
        assertEquals(7, tab.recyclerView.getAdapter().getItemCount()); // six and the footer
        scrollToEnd(tab);
        waitFor(() -> tab.wallPapers.size() == 12);
        scrollToEnd(tab);
        // The second page added six wallpapers, making 12, and the third added only two, making
        // 14.
        waitFor(() -> tab.wallPapers.size() == 14);
        assertEquals(Arrays.asList("8", "4", "12", "2", "7", "10", "1", "11", "5", "13", "3", "9", "6", "14"),
                ids(tab.wallPapers));
        scrollToEnd(tab);
        waitFor(() -> tab.allLoaded);
        // The task that made the request which came back empty.
        WallPaperFetchTask lastRequest = tab.fetchTask;
        tab.recyclerView.scrollToPosition(0);
        // Idling the main looper runs pending scroll callbacks now, so any new fetch would already
        // have started before the check.
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Once everything is loaded, scrolling to the end again starts no request, so the task is
        // still the same object.
        assertSame(lastRequest, tab.fetchTask);
        // Fourteen wallpapers and the footer row make 15 items.
        assertEquals(15, tab.recyclerView.getAdapter().getItemCount());
        WallpaperActivity screen = (WallpaperActivity) tab.getActivity();
        tab(screen, 0);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());
        open(main, R.id.button_most_download_wallpaper_all, 3);
    }

    @Test
    public void emptyFirstPagesShowTheEmptyText() {
        // Removing 'W', 'T' and 'G' from api before any screen opens leaves empty the first pages
        // these four screens load.
        api.remove('W');
        api.remove('T');
        api.remove('G');
        showsEmptyText(tab(Robolectric.setupActivity(WallpaperActivity.class), 0));
        showsEmptyText(tab(Robolectric.setupActivity(ThemeActivity.class), 0));
        showsEmptyText(tab(Robolectric.setupActivity(MainActivity.class), 2));
        Intent nature = new Intent().putExtra("cid", "1").putExtra("cname", "Nature");
        // The category screen needs both the cid and cname extras, and its tab 1 is the one
        // checked.
        showsEmptyText(tab(Robolectric.buildActivity(WallpaperByCatActivity.class, nature).setup().get(), 1));
    }

    @Test
    public void eachGridHidesOnlyItsOwnFooter() {
        Context app = RuntimeEnvironment.getApplication();
        PagedWallAdapter walls = new PagedWallAdapter(app, new ArrayList<>(), null);
        LatestWallAdapter themes = new LatestWallAdapter(app, new ArrayList<>(), null);
        WallAdapterWithLoader gifs = new WallAdapterWithLoader(app, new ArrayList<>(), null);
        footersAreTheirOwn(walls, new PagedWallAdapter(app, new ArrayList<>(), null), walls::hideProgress);
        footersAreTheirOwn(themes, new LatestWallAdapter(app, new ArrayList<>(), null), themes::hideProgress);
        footersAreTheirOwn(gifs, new WallAdapterWithLoader(app, new ArrayList<>(), null), gifs::hideProgress);
    }

    /** Makes a footer for each adapter, then hides the first adapter's: the second one's still spins. */
    static void footersAreTheirOwn(RecyclerView.Adapter<?> first, RecyclerView.Adapter<?> second, Runnable hideFirst) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // View type 0 makes a footer in each adapter.
        View mine = first.createViewHolder(parent, 0).itemView, other = second.createViewHolder(parent, 0).itemView;
        // Only the first adapter's progress is hidden, so the second footer staying visible shows
        // the state is not shared between instances.
        hideFirst.run();
        assertEquals(View.GONE, mine.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void offlineScrollShowsTheWholeStoredList() {
        MainActivity main = home(); // stores the latest six wallpapers and themes
        WallPaperListFragment walls = open(main, R.id.button_mostview_all, 1);
        ThemeListFragment themes = ThemeListTest.open(main, R.id.button_rated_all, 1);
        // Cuts the network, so further pages can only come from the stored lists.
        HomeTest.offline();
        for (RecyclerView grid : Arrays.asList(walls.recyclerView, themes.recyclerView)) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        }
        waitFor(() -> walls.allLoaded && themes.allLoaded);
        shadowOf(Looper.getMainLooper()).idle();
        // Ten is the union of the latest six, 14 to 9, and the most-viewed first page 8, 4, 12, 2,
        // 7, 10, where 12 and 10 appear in both. The grid adds its footer, making 11.
        assertEquals(10, walls.wallPapers.size());
        assertEquals(11, walls.recyclerView.getAdapter().getItemCount());
        // Eight themes are the latest six, 108 to 103, plus 102 and 101 from the rated page, and
        // the footer makes 9.
        assertEquals(8, themes.themes.size());
        assertEquals(9, themes.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void offlineTabShowsStoredWallpapersInItsOrder() {
        MainActivity main = home(); // stores the latest six, 14..9
        open(main, R.id.button_mostview_all, 1); // stores 8, 4, 12, 2, 7, 10
        HomeTest.offline();
        WallPaperListFragment tab = open(main, R.id.button_most_download_wallpaper_all, 3);
        // The offline tab sorts the ten stored wallpapers into its own order rather than the order
        // they were stored in.
        assertEquals(Arrays.asList("10", "13", "7", "9", "11", "12", "4", "2", "8", "14"), ids(tab.wallPapers));
        // With nothing left to fetch, the tab counts as fully loaded at once.
        assertTrue(tab.allLoaded);
    }

    @Test
    public void bannerAdIsShownUnlessAdsAreOff() {
        LinearLayout ad = Robolectric.setupActivity(WallpaperActivity.class).findViewById(R.id.ll_ad_wall);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof BannerView);
        assertEquals("Ad: " + ApiConfig.adUnitIdBanner, ((TextView) ad.getChildAt(0)).getText().toString());
        // showAds is static and outlives this test, so the finally block below restores it for
        // later tests.
        ApiConfig.showAds = false;
        try {
            ad = Robolectric.setupActivity(WallpaperActivity.class).findViewById(R.id.ll_ad_wall);
            assertEquals(View.GONE, ad.getVisibility());
            assertEquals(0, ad.getChildCount());
        } finally {
            ApiConfig.showAds = true;
        }
    }
}
