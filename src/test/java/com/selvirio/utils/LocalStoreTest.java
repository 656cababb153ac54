/*
 * Checks LocalStore's local lists: wallpapers kept per list name and replaced by list and id, and
 * sorting by views, downloads and rate as numbers. It also checks clearing one category of one
 * list, updating counts in every list, and favourites for wallpapers, themes and gifs. Each test
 * writes through the store and reads back with getWallpapers, getThemes or getGifs.
 */
package com.selvirio.utils;

import com.selvirio.models.Gif;
import com.selvirio.models.Theme;
import com.selvirio.models.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final LocalStore store = new LocalStore(RuntimeEnvironment.getApplication());

    private static Wallpaper wall(String id, String cid, String views, String downloads, String rate) {
        // The helper's parameter order differs from the constructor's, which takes views before
        // rate and downloads after it.
        return new Wallpaper(id, cid, "cat" + cid, "full" + id, "thumb" + id, views, "1", rate, downloads, "tags");
    }

    private String ids(String list, String order) {
        List<Wallpaper> walls = store.getWallpapers(list, order);
        // Each entry renders as id:views, so both the order and a replaced count show in one
        // string.
        return walls.stream().map(w -> w.getId() + ":" + w.getTotalViews()).collect(joining(","));
    }

    @Test
    public void replacesByListAndIdKeepsListsApartAndOrdersNumerically() {
        store.addWallpaper(wall("1", "1", "9", "100", "3"), "latest");
        store.addWallpaper(wall("2", "1", "10", "20", "5"), "latest");
        store.addWallpaper(wall("3", "2", "100", "3", "4.5"), "latest");
        store.addWallpaper(wall("1", "1", "7", "1", "1"), "fav");
        assertEquals("1:9,2:10,3:100", ids("latest", ""));
        // Compared as strings, "9" would sort above "100", so the order 100, 10, 9 shows the sort
        // is numeric and highest first.
        assertEquals("3:100,2:10,1:9", ids("latest", "views"));
        assertEquals("1:9,2:10,3:100", ids("latest", "downloads"));
        // Rates of 5, 4.5 and 3 put the ids in the order 2, 3, 1.
        assertEquals("2:10,3:100,1:9", ids("latest", "rate"));
        // The fav row with id 1 is separate from latest's id 1, whose views stay 9.
        assertEquals("1:7", ids("fav", ""));

        // Adding id 2 again replaces that row rather than adding one, so there are still three
        // entries and its views are now 11.
        store.addWallpaper(wall("2", "1", "11", "20", "5"), "latest");
        assertEquals("3:100,2:11,1:9", ids("latest", "views"));
    }

    @Test
    public void clearsOneCategoryAndUpdatesCountsOfEveryRowWithTheId() {
        store.addWallpaper(wall("1", "1", "9", "1", "3"), "catlist");
        store.addWallpaper(wall("2", "2", "9", "1", "3"), "catlist");
        store.addWallpaper(wall("3", "1", "9", "1", "3"), "latest");
        store.addWallpaper(wall("2", "2", "9", "1", "3"), "fav");
        // Only catlist rows with category 1 are removed, and id 3 in latest survives although it
        // has the same category.
        store.clearWallpapers("catlist", "1");
        assertEquals("2:9", ids("catlist", ""));
        assertEquals("3:9", ids("latest", ""));

        // The second argument sets views and the third sets downloads, for every row with id 2
        // across lists, here catlist and fav.
        store.updateCounts("2", "50", "60");
        assertEquals("2:50", ids("catlist", ""));
        assertEquals("60", store.getWallpapers("fav", "").get(0).getTotalDownloads());
        assertEquals("3:9", ids("latest", ""));
    }

    @Test
    public void favouritesAddRemoveAndTellForWallpapersThemesAndGifs() {
        store.addFavoriteWallpaper(wall("1", "1", "9", "1", "3"));
        store.addFavoriteTheme(new Theme("101", "1", "cat1", "full", "thumb", "apk", "1", "1", "3", "1", "tags"));
        store.addFavGif(new Gif("201", "gif", "1", "1", "3", "", "tags"));
        assertTrue(store.isFavoriteWallpaper("1") && store.isFavoriteTheme("101") && store.isFavGif("201"));
        // Each kind keeps its own favourites, so an id favoured as one kind is not favoured as
        // another.
        assertFalse(store.isFavoriteWallpaper("101") || store.isFavoriteTheme("1") || store.isFavGif("1"));
        assertEquals("101", store.getThemes("theme_fav", "").get(0).getId());
        assertEquals("201", store.getGifs().get(0).getId());

        store.removeFavoriteWallpaper("1");
        store.removeFavoriteTheme("101");
        store.removeFavGif("201");
        assertFalse(store.isFavoriteWallpaper("1") || store.isFavoriteTheme("101") || store.isFavGif("201"));
        assertTrue(store.getGifs().isEmpty());
    }
}
