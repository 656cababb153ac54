/*
 * Checks that liking items anywhere in the app fills the matching favourites tab, and that
 * unliking from a details screen empties that tab again.
 */
package com.selvirio.hdthemes;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {

    @Test
    public void likedWallpaperThemeAndGifShowInTheirFavouriteTabs() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Likes the first latest wallpaper and the first latest theme straight from their home
        // rows, without opening any details screen.
        row(main.findViewById(R.id.rv_home_latest), 0).findViewById(R.id.button_home_fav).performClick();
        row(main.findViewById(R.id.rv_home_theme_latest), 0).findViewById(R.id.button_home_fav).performClick();
        GifFragment2 gifs = tab(main, 2);
        row(gifs.recycler, 0).findViewById(R.id.button_wall_fav).performClick();

        // Tabs 5, 6 and 7 are the favourite wallpapers, themes and GIFs, and each must hold
        // exactly the one item liked above.
        FavoritesFragment walls = tab(main, 5);
        assertEquals(1, walls.wallRecycler.getAdapter().getItemCount());
        assertEquals(asList("Nature", "Liked"), texts(row(walls.wallRecycler, 0)));
        ThemeFragment themes = tab(main, 6);
        assertEquals(1, themes.recyclerView.getAdapter().getItemCount());
        assertEquals(asList("Animals", "Liked"), texts(row(themes.recyclerView, 0)));
        GifFragment favGifs = tab(main, 7);
        assertEquals(1, favGifs.gifs.size());
        assertEquals("208", favGifs.gifs.get(0).getId());
        // A favourite GIF row shows no title text, only its like button, now reading Liked.
        assertEquals(asList("Liked"), texts(row(favGifs.recyclerView, 0)));
    }

    @Test
    public void detailsShowTheLikeAndUnlikingThereEmptiesTheTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View first = row(main.findViewById(R.id.rv_home_latest), 0);
        first.findViewById(R.id.button_home_fav).performClick();
        // The wallpaper is liked from its row first, so the details screen must show the like it
        // did not make itself.
        first.findViewById(R.id.iv_home_latest).performClick();
        WallPaperDetailsActivity details = Robolectric.buildActivity(WallPaperDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView like = details.findViewById(R.id.button_wall_fav);
        assertEquals("Liked", like.getText().toString());
        like.performClick();

        FavoritesFragment walls = tab(main, 5);
        // With the only favourite gone, the tab's one visible text is the nothing-here message.
        assertEquals(asList(main.getString(R.string.nothing_here)), texts(walls.getView()));
    }
}
