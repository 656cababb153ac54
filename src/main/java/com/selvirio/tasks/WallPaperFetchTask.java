/*
 * Runs the same flow as the theme fetch, for wallpapers. onStart runs before the request on the
 * main thread, doInBackground downloads and parses, and onEnd gets "true" or "false" and the list
 * on the main thread. The list is a field created in the constructor, so one instance serves a
 * single execute.
 */
package com.selvirio.tasks;

import android.os.AsyncTask;

import com.selvirio.listeners.LoadCallback;
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of wallpapers (an HD_WALLPAPER array) and hands the list to the callback on the
 * main thread, with "true", or "false" when the request or the parse failed.
 */
public class WallPaperFetchTask extends AsyncTask<String, Integer, Boolean> {

    private LoadCallback callback;
    /**
     * Written only in doInBackground and read only in onPostExecute, which AsyncTask runs after
     * it.
     */
    private ArrayList<Wallpaper> wallpapers;

    public WallPaperFetchTask(LoadCallback callback) {
        this.callback = callback;
        this.wallpapers = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONArray array = new JSONObject(ApiHelper.getJsonFromUrl(params[0])).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // Thumbnail and full-size URLs get spaces replaced with %20; a missing key in one
                // entry ends parsing with the earlier wallpapers kept.
                wallpapers.add(new Wallpaper(entry.getString("id"), entry.getString("cid"), entry.getString("category_name"),
                        entry.getString("wallpaper_image").replace(" ", "%20"),
                        entry.getString("wallpaper_image_thumb").replace(" ", "%20"),
                        entry.getString("total_views"), entry.getString("total_rate"), entry.getString("rate_avg"),
                        entry.getString("total_download"), entry.getString("wall_tags")));
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onEnd(String.valueOf(result), wallpapers);
        super.onPostExecute(result);
    }
}
