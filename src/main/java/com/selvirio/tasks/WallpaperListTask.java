/*
 * Loads a combined feed of wallpapers and themes in the background and returns six lists to a
 * WallpaperListCallback, grouped as latest, most viewed and most downloaded. onPreExecute empties
 * the two cached latest groups in LocalStore and calls onStart. doInBackground fetches and parses
 * the feed, adding each latest item both to memory and to the cache. onPostExecute then passes the
 * success flag and all six lists to onEnd. Only the latest wallpapers and themes are written to
 * LocalStore; the most viewed and most downloaded lists exist only inside this task.
 */
package com.selvirio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvirio.listeners.WallpaperListCallback;
import com.selvirio.models.Theme;
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListTask extends AsyncTask<String, Integer, Boolean> {


    private WallpaperListCallback listener;
    /**
     * The six lists are filled on the background thread and read only in notifyResult; nothing
     * resets them, which fits AsyncTask's rule that an instance executes once.
     */
    private ArrayList<Wallpaper> latestWallpapers;
    private ArrayList<Theme> latestThemes;
    private ArrayList<Wallpaper> mostViewedWallpapers;
    private ArrayList<Theme> mostViewedThemes;
    private ArrayList<Wallpaper> mostDownloadedWallpapers;
    private ArrayList<Theme> mostDownloadedThemes;
    /**
     * Wallpapers are stored under the group key "latest" and themes under "theme_latest"; the same
     * keys are used for clearing in onPreExecute and for adding in parseResponse, so they must
     * change together.
     */
    private LocalStore cache;

    /**
     * The context is used only to build the LocalStore.
     */
    public WallpaperListTask(Context context, WallpaperListCallback listener){
        this.cache = new LocalStore(context);
        this.listener = listener;
        this.latestWallpapers = new ArrayList<Wallpaper>();
        this.latestThemes = new ArrayList<Theme>();
        this.mostViewedWallpapers = new ArrayList<Wallpaper>();
        this.mostViewedThemes = new ArrayList<Theme>();
        this.mostDownloadedWallpapers = new ArrayList<Wallpaper>();
        this.mostDownloadedThemes = new ArrayList<Theme>();
    }

    @Override
    protected void onPreExecute() {
        // Clearing runs on the UI thread before the fetch starts, so the cache ends up holding
        // only items from this run. If parsing fails, the cache stays empty or holds only the
        // latest items added before the error.
        this.cache.clearWallpapers("latest");
        this.cache.clearThemes("theme_latest");
        this.listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseResponse(params);
    }

    /**
     * Reads only params[0], as the URL. HD_WALLPAPER must be an object holding six arrays, read in
     * this order: latest_wallpaper, latest_theme, most_viewed_wallpaper, most_viewed_theme,
     * most_downloaded_wallpaper, most_downloaded_theme. A missing array or field throws and ends
     * the parse with false. Lists for arrays read before the failure keep their entries, and later
     * lists stay empty.
     */
    protected Boolean parseResponse(String... params){
        String response = ApiHelper.getJsonFromUrl(params[0]);
        try{
            JSONObject object = new JSONObject(response);
            JSONObject section = object.getJSONObject("HD_WALLPAPER");
            //LATEST
            JSONArray array = section.getJSONArray("latest_wallpaper");
            // The array variable is reused for every wallpaper group and tarray for every theme
            // group.
            for(int i=0; i<array.length(); i++){
                JSONObject childObject = array.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                String category_name = childObject.getString("category_name");
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                // Spaces in both URLs become %20, so "blue sky.jpg" gives "blue%20sky.jpg"; other
                // characters are left as they are.
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String wall_tags = childObject.getString("wall_tags");
                // Wallpaper takes total_download after rate_avg, not in the order the fields are
                // read, so any added field must follow the constructor's parameter order.
                Wallpaper wallpaper = new Wallpaper(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, total_views, total_rate, rate_avg, total_download, wall_tags);
                this.latestWallpapers.add(wallpaper);
                // Each latest wallpaper is cached as soon as it is parsed, before the later arrays
                // are read.
                this.cache.addWallpaper(wallpaper, "latest");
            }
            JSONArray tarray = section.getJSONArray("latest_theme");
            for(int i=0; i<tarray.length(); i++){
                JSONObject childObject = tarray.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                // Logs each latest theme's id and category name under the tag MyApp.
                String category_name = childObject.getString("category_name");Log.i("MyApp", "for id : "+id+ " cat name = "+category_name);
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String apk = childObject.getString("apk");
                String wall_tags = childObject.getString("wall_tags");
                // Theme takes apk right after the thumbnail URL and total_download after rate_avg,
                // unlike the order in which the fields are read.
                Theme theme = new Theme(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, apk, total_views, total_rate, rate_avg, total_download, wall_tags);
                this.latestThemes.add(theme);
                // Latest themes are cached under their own key, separate from the latest
                // wallpapers.
                this.cache.addTheme(theme, "theme_latest");
            }
            //MOST VIEWED
            array = section.getJSONArray("most_viewed_wallpaper");
            for(int i=0; i<array.length(); i++){
                JSONObject childObject = array.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                String category_name = childObject.getString("category_name");
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String wall_tags = childObject.getString("wall_tags");
                Wallpaper wallpaper = new Wallpaper(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, total_views, total_rate, rate_avg, total_download, wall_tags);
                // Most viewed wallpapers are kept only in memory; this task does not cache them.
                this.mostViewedWallpapers.add(wallpaper);
            }
            tarray = section.getJSONArray("most_viewed_theme");
            for(int i=0; i<tarray.length(); i++){
                JSONObject childObject = tarray.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                String category_name = childObject.getString("category_name");
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String apk = childObject.getString("apk");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String wall_tags = childObject.getString("wall_tags");
                Theme theme = new Theme(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, apk, total_views, total_rate, rate_avg, total_download, wall_tags);
                // Most viewed themes are likewise kept only in memory.
                this.mostViewedThemes.add(theme);
            }
            //MOST_DOWNLOADED
            array = section.getJSONArray("most_downloaded_wallpaper");
            for(int i=0; i<array.length(); i++){
                JSONObject childObject = array.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                String category_name = childObject.getString("category_name");
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String wall_tags = childObject.getString("wall_tags");
                Wallpaper wallpaper = new Wallpaper(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, total_views, total_rate, rate_avg, total_download, wall_tags);
                // Most downloaded wallpapers are not cached either.
                this.mostDownloadedWallpapers.add(wallpaper);
            }
            tarray = section.getJSONArray("most_downloaded_theme");
            for(int i=0; i<tarray.length(); i++){
                JSONObject childObject = tarray.getJSONObject(i);
                String id = childObject.getString("id");
                String cid = childObject.getString("cid");
                String category_name = childObject.getString("category_name");
                String wallpaper_image = childObject.getString("wallpaper_image");
                String wallpaper_image_thumb = childObject.getString("wallpaper_image_thumb");
                wallpaper_image_thumb = wallpaper_image_thumb.replace(" ", "%20");
                wallpaper_image = wallpaper_image.replace(" ", "%20");
                String apk = childObject.getString("apk");
                String total_views = childObject.getString("total_views");
                String total_download = childObject.getString("total_download");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String wall_tags = childObject.getString("wall_tags");
                Theme theme = new Theme(id, cid, category_name, wallpaper_image, wallpaper_image_thumb, apk, total_views, total_rate, rate_avg, total_download, wall_tags);
                this.mostDownloadedThemes.add(theme);
            }
            // True is returned only after all six arrays have been parsed.
            return true;
        }
        catch (JSONException ex){
            ex.printStackTrace();
            return false;
        }
        catch (Exception ex){
            // Any other exception raised in the try block also yields false, after its stack trace
            // is printed.
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    protected void notifyResult(Boolean result){
        // The flag arrives as "true" or "false", and all six lists are passed even after a
        // failure, possibly partly filled.
        this.listener.onEnd(String.valueOf(result), this.latestWallpapers, this.latestThemes, this.mostViewedWallpapers, this.mostViewedThemes, this.mostDownloadedWallpapers, this.mostDownloadedThemes);
        super.onPostExecute(result);
    }
}
