/*
 * Checks the three GIF list tabs, latest, most viewed and most rated. Each has its own order and
 * loads page by page until the server returns an empty page. It also checks that the latest tab
 * reloads its list after losing its view. Finally, it checks that a GIF's details screen opens at
 * the tapped GIF and that its like button adds and removes the GIF in the local store.
 */
package com.selvirio.hdthemes;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvirio.models.Gif;
import com.selvirio.utils.LocalStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GifTest extends AppTest {

    @Test
    public void gifTabsListTheirOrderPagedUntilAnEmptyPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GifFragment2 latest = tab(main, 2);
        waitFor(() -> ids(latest).equals("208,207,206,205,204,203"));
        // Waits for a laid-out row so that the scroll below acts on a list that has children.
        row(latest.recycler, 0);
        latest.recycler.scrollBy(0, 10_000);
        // The second page brings the last two GIFs, so the list grows from six to eight.
        waitFor(() -> ids(latest).equals("208,207,206,205,204,203,202,201"));
        row(latest.recycler, 0);
        latest.recycler.scrollBy(0, 10_000);
        RecyclerView list = latest.recycler;
        // The third scroll gets an empty page, and the last row's spinner disappears. The adapter
        // then counts nine: the eight GIFs plus that last row.
        waitFor(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(9, list.getAdapter().getItemCount());

        GifFragment2 viewed = tab(main, 3);
        // The same GIFs come back in view-count order, and below in rating order, each from its
        // own feed.
        waitFor(() -> ids(viewed).equals("203,206,204,208,201,205"));
        GifFragment2 rated = tab(main, 4);
        waitFor(() -> ids(rated).equals("202,206,208,203,201,207"));

        tab(main, 7); // the latest GIFs page leaves the pager's reach and loses its view
        // Returning to tab 2 gives back the same fragment instance. Its list is refilled from the
        // first page when it gets a view again, so only the first six ids are certain.
        assertEquals(latest, tab(main, 2));
        waitFor(() -> ids(latest).startsWith("208,207,206,205,204,203"));
        row(latest.recycler, 5);
    }

    @Test
    public void tappingAGifOpensItsDetailsWhoseLikeButtonTogglesTheFavourite() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GifFragment2 latest = tab(main, 2);
        row(latest.recycler, 1).findViewById(R.id.iv_wall).performClick();
        GIFsDetailsActivity details = Robolectric.buildActivity(GIFsDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The details pager opens on position 1, matching the second row tapped in the latest
        // list.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.vp_gif_details)).getCurrentItem());

        View like = details.findViewById(R.id.button_gif_fav);
        LocalStore store = new LocalStore(details);
        like.performClick();
        // One tap stores GIF 207, the second latest. A second tap removes it and leaves the store
        // empty.
        assertEquals("207", store.getGifs().stream().map(Gif::getId).collect(joining(",")));
        like.performClick();
        assertTrue(store.getGifs().isEmpty());
        store.close();
    }

    static String ids(GifFragment2 page) {
        return page.gifs.stream().map(Gif::getId).collect(joining(","));
    }
}
