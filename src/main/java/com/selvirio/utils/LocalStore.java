/*
 * Keeps an SQLite database with four tables: wallpapers and themes, whose rows are tagged by list
 * name, plus categories and the favourite GIFs. Lists are filled through add calls, read back by
 * list with an optional sort, and emptied with clear calls. Favourite wallpapers and themes are
 * ordinary rows in the fixed lists "fav" and "theme_fav", while a GIF is a favourite just by
 * having a row. All values are stored and returned as text, and every method works on the calling
 * thread.
 */
package com.selvirio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvirio.models.Category;
import com.selvirio.models.Gif;
import com.selvirio.models.Theme;
import com.selvirio.models.Wallpaper;

import java.util.ArrayList;

/**
 * The local store for offline use and favourites. Wallpapers and themes are kept per list key
 * ("latest", "theme_latest", "catlist", "fav", "theme_fav"); adding an id again to the same list
 * replaces it. Favourite GIFs and the categories have tables of their own.
 */
public class LocalStore extends SQLiteOpenHelper {

    /**
     * Table names, which are joined into the CREATE statements and the queries.
     */
    private static final String WALLPAPERS = "wallpapers", THEMES = "themes", CATEGORIES = "categories", GIFS = "gifs";
    /**
     * List keys of the favourites, which live in the same tables as the cached lists.
     */
    private static final String FAVORITE_WALLPAPERS = "fav", FAVORITE_THEMES = "theme_fav";

    public LocalStore(Context context) {
        // SQLiteOpenHelper runs onCreate when the database file is first opened, and onUpgrade
        // only when this version number rises above the stored one.
        super(context, "hdthemes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns shared by wallpapers and themes, all TEXT including the counts; the string ends
        // with ", " so each CREATE can append its own tail.
        String entry = "list TEXT, id TEXT, cid TEXT, category_name TEXT, image_url TEXT, image TEXT, total_views TEXT,"
                + " total_rate TEXT, rate_avg TEXT, total_download TEXT, tags TEXT, ";
        // The key (list, id) lets one wallpaper sit once in each of several lists; a second insert
        // with the same pair meets the key, and CONFLICT_REPLACE resolves that by overwriting.
        db.execSQL("CREATE TABLE " + WALLPAPERS + " (" + entry + "PRIMARY KEY (list, id))");
        db.execSQL("CREATE TABLE " + THEMES + " (" + entry + "apk TEXT, PRIMARY KEY (list, id))");
        // Categories have no list column: the table holds one set, keyed by cid.
        db.execSQL("CREATE TABLE " + CATEGORIES + " (cid TEXT PRIMARY KEY, name TEXT, image TEXT, image_url TEXT, total TEXT)");
        // Only favourite GIFs are stored here, keyed by id.
        db.execSQL("CREATE TABLE " + GIFS + " (id TEXT PRIMARY KEY, image TEXT, total_views TEXT, total_rate TEXT,"
                + " rate_avg TEXT, thumb TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }

    public void addWallpaper(Wallpaper wallpaper, String list) {
        ContentValues values = entryValues(list, wallpaper.getId(), wallpaper.getCid(), wallpaper.getCategoryName(),
                wallpaper.getImageUrl(), wallpaper.getImage(), wallpaper.getTotalViews(), wallpaper.getTotalRate(),
                wallpaper.getAverageRate(), wallpaper.getTotalDownloads(), wallpaper.getTags());
        // REPLACE deletes the old row and inserts a new one, so a re-added wallpaper generally
        // gets a new rowid and moves to the end of the unsorted order.
        getWritableDatabase().insertWithOnConflict(WALLPAPERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addTheme(Theme theme, String list) {
        ContentValues values = entryValues(list, theme.getId(), theme.getCid(), theme.getCategoryName(),
                theme.getImageUrl(), theme.getImage(), theme.getTotalViews(), theme.getTotalRate(),
                theme.getAverageRating(), theme.getTotalDownloads(), theme.getTags());
        // apk exists only in the themes table, so it is added after the shared values.
        values.put("apk", theme.getThemeUrl());
        getWritableDatabase().insertWithOnConflict(THEMES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * order "" gives the stored order; "views", "downloads" and "rate" (the average) put the
     * highest first.
     */
    public ArrayList<Wallpaper> getWallpapers(String list, String order) {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        // The list name is bound as an argument, not spliced into the SQL; with order "" the rows
        // come back by rowid, the order they were last written.
        Cursor c = getReadableDatabase().query(WALLPAPERS, null, "list = ?", new String[]{list}, null, null, orderBy(order));
        while (c.moveToNext()) {
            wallpapers.add(new Wallpaper(text(c, "id"), text(c, "cid"), text(c, "category_name"), text(c, "image_url"),
                    text(c, "image"), text(c, "total_views"), text(c, "total_rate"), text(c, "rate_avg"),
                    text(c, "total_download"), text(c, "tags")));
        }
        c.close();
        return wallpapers;
    }

    public ArrayList<Theme> getThemes(String list, String order) {
        ArrayList<Theme> themes = new ArrayList<>();
        Cursor c = getReadableDatabase().query(THEMES, null, "list = ?", new String[]{list}, null, null, orderBy(order));
        while (c.moveToNext()) {
            themes.add(new Theme(text(c, "id"), text(c, "cid"), text(c, "category_name"), text(c, "image_url"),
                    text(c, "image"), text(c, "apk"), text(c, "total_views"), text(c, "total_rate"), text(c, "rate_avg"),
                    text(c, "total_download"), text(c, "tags")));
        }
        c.close();
        return themes;
    }

    public void clearWallpapers(String list) {
        getWritableDatabase().delete(WALLPAPERS, "list = ?", new String[]{list});
    }

    public void clearWallpapers(String list, String cid) {
        // Empties one category's slice of a list and leaves the other categories of the same list
        // in place.
        getWritableDatabase().delete(WALLPAPERS, "list = ? AND cid = ?", new String[]{list, cid});
    }

    public void clearThemes(String list) {
        getWritableDatabase().delete(THEMES, "list = ?", new String[]{list});
    }

    public void clearCategories() {
        // Removes every row, since the table holds a single set.
        getWritableDatabase().delete(CATEGORIES, null, null);
    }

    public void addCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("cid", category.getId());
        values.put("name", category.getName());
        values.put("image", category.getImage());
        values.put("image_url", category.getImageUrl());
        values.put("total", category.getTotalItems());
        getWritableDatabase().insertWithOnConflict(CATEGORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // rowid order returns categories in the order they were added since the last clear.
        Cursor c = getReadableDatabase().query(CATEGORIES, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            categories.add(new Category(text(c, "cid"), text(c, "name"), text(c, "image"), text(c, "image_url"), text(c, "total")));
        }
        c.close();
        return categories;
    }

    public boolean isFavoriteWallpaper(String id) {
        // With (list, id) as the key, the count here is 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), WALLPAPERS, "list = ? AND id = ?", new String[]{FAVORITE_WALLPAPERS, id}) > 0;
    }

    public void addFavoriteWallpaper(Wallpaper wallpaper) {
        // Stores a copy of the wallpaper's values under "fav"; later changes to other lists reach
        // it only through updateCounts.
        addWallpaper(wallpaper, FAVORITE_WALLPAPERS);
    }

    public void removeFavoriteWallpaper(String id) {
        // Only the "fav" row is removed; the same id in other lists stays.
        getWritableDatabase().delete(WALLPAPERS, "list = ? AND id = ?", new String[]{FAVORITE_WALLPAPERS, id});
    }

    public boolean isFavoriteTheme(String id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), THEMES, "list = ? AND id = ?", new String[]{FAVORITE_THEMES, id}) > 0;
    }

    public void addFavoriteTheme(Theme theme) {
        addTheme(theme, FAVORITE_THEMES);
    }

    public void removeFavoriteTheme(String id) {
        getWritableDatabase().delete(THEMES, "list = ? AND id = ?", new String[]{FAVORITE_THEMES, id});
    }

    public boolean isFavGif(String id) {
        // Every row is a favourite, so the presence of the id is the whole test.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), GIFS, "id = ?", new String[]{id}) > 0;
    }

    public void addFavGif(Gif gif) {
        ContentValues values = new ContentValues();
        values.put("id", gif.getId());
        values.put("image", gif.getImage());
        values.put("total_views", gif.getTotalViews());
        values.put("total_rate", gif.getTotalRate());
        values.put("rate_avg", gif.getAverageRate());
        values.put("thumb", gif.getThumb());
        values.put("tags", gif.getTags());
        getWritableDatabase().insertWithOnConflict(GIFS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavGif(String id) {
        getWritableDatabase().delete(GIFS, "id = ?", new String[]{id});
    }

    public ArrayList<Gif> getGifs() {
        ArrayList<Gif> gifs = new ArrayList<>();
        // Returned in the order the GIFs were favourited, with a re-favourited one moving last.
        Cursor c = getReadableDatabase().query(GIFS, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            gifs.add(new Gif(text(c, "id"), text(c, "image"), text(c, "total_views"), text(c, "total_rate"),
                    text(c, "rate_avg"), text(c, "thumb"), text(c, "tags")));
        }
        c.close();
        return gifs;
    }

    /**
     * Writes the counts to every stored wallpaper or theme row with this id, in any list.
     */
    public void updateCounts(String id, String views, String downloads) {
        ContentValues values = new ContentValues();
        values.put("total_views", views);
        values.put("total_download", downloads);
        // Rating columns are left alone. For example, updateCounts("12", "340", "56") writes 340
        // views and 56 downloads to the latest and favourite copies of id 12 alike.
        getWritableDatabase().update(WALLPAPERS, values, "id = ?", new String[]{id});
        getWritableDatabase().update(THEMES, values, "id = ?", new String[]{id});
    }

    /**
     * Builds only the shared columns, and themes add apk themselves; the keys must match the names
     * in onCreate.
     */
    private static ContentValues entryValues(String list, String id, String cid, String categoryName, String imageUrl,
                                             String image, String views, String totalRate, String rateAvg,
                                             String downloads, String tags) {
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("id", id);
        values.put("cid", cid);
        values.put("category_name", categoryName);
        values.put("image_url", imageUrl);
        values.put("image", image);
        values.put("total_views", views);
        values.put("total_rate", totalRate);
        values.put("rate_avg", rateAvg);
        values.put("total_download", downloads);
        values.put("tags", tags);
        return values;
    }

    private static String orderBy(String order) {
        // order must not be null, because switching on a null String throws; any unknown value
        // falls back to rowid.
        switch (order) {
            case "views":
                // Counts are TEXT, so without the cast "999" would sort above "1000". Text that is
                // no number casts to 0, and rowid orders ties by insertion.
                return "CAST(total_views AS INTEGER) DESC, rowid";
            case "downloads":
                return "CAST(total_download AS INTEGER) DESC, rowid";
            case "rate":
                // REAL keeps the decimals, so an average of "4.5" ranks above "4".
                return "CAST(rate_avg AS REAL) DESC, rowid";
            default:
                return "rowid";
        }
    }

    private static String text(Cursor c, String column) {
        // Queries select every column, so each name used here exists; a misspelt one throws
        // IllegalArgumentException.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
