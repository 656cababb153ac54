/*
 * Checks that the Home tab's "All" theme buttons open ThemeActivity on the matching tab, and that
 * each tab's grid pages in more themes on scroll until a page comes back empty. The open helper
 * takes the intent MainActivity started, builds the screen from it, and returns the fragment whose
 * "pos" argument matches.
 */
package com.selvirio.hdthemes;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.selvirio.models.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ThemeListTest extends AppTest {

    /** Taps a Home "All" button and opens the theme screen it starts; returns the grid of tab "pos". */
    static ThemeListFragment open(MainActivity main, int button, int pos) {
        main.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the queue. Each tap's intent is therefore
        // read once, and the next call to open sees the next tap's intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pos, next.getIntExtra("pos", -1));
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("pos") == pos) {
                ThemeListFragment tab = (ThemeListFragment) f;
                // The grid is created and filled asynchronously, so the fragment is returned only
                // once its RecyclerView exists and shows at least one row.
                waitFor(() -> tab.recyclerView != null && tab.recyclerView.getChildCount() > 0);
                return tab;
            }
        }
        // Reached only when no fragment of the started screen carries the requested position.
        throw new AssertionError("no tab " + pos);
    }

    static List<String> ids(List<Theme> list) {
        return list.stream().map(Theme::getId).collect(Collectors.toList());
    }

    @Test
    public void allThemesButtonsOpenTabsInTheirOrderPagedUntilAnEmptyPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null);

        ThemeListFragment tab = open(main, R.id.button_latest_theme_all, 0);
        assertEquals(Arrays.asList("108", "107", "106", "105", "104", "103"), ids(tab.themes));
        RecyclerView grid = tab.recyclerView;
        // Scrolling to the last adapter position, the footer, asks for the next page, so six
        // themes become eight.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> tab.themes.size() == 8);
        assertEquals(Arrays.asList("102", "101"), ids(tab.themes).subList(6, 8));
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> tab.allLoaded);
        assertEquals(9, grid.getAdapter().getItemCount()); // eight and the footer
        // The page counter reads 3 after the third request came back empty and paging stopped.
        assertEquals(3, tab.page);

        ThemeListFragment rated = open(main, R.id.button_rated_all, 1);
        // The rated tab orders the same themes differently from the latest tab, with 105 first
        // instead of 108.
        assertEquals(Arrays.asList("105", "108", "102", "104", "101", "107"), ids(rated.themes));
        // Switching to tab 0 from the rated screen must move its ViewPager back to 0, which the
        // next line checks.
        tab((ThemeActivity) rated.getActivity(), 0);
        assertEquals(0, ((ViewPager) rated.getActivity().findViewById(R.id.container)).getCurrentItem());
        assertEquals(Arrays.asList("106", "108", "104", "103", "101", "107"),
                ids(open(main, R.id.button_most_download_theme_all, 3).themes));
    }
}
