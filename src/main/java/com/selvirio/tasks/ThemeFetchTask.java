/*
 * Downloads and parses one theme page on an AsyncTask. onPreExecute calls onStart on the main
 * thread, doInBackground does the request and the parse, and onPostExecute delivers the status and
 * list on the main thread. The list lives in a field filled in the background, and like any
 * AsyncTask an instance runs only once.
 */
package com.selvirio.tasks;

import android.os.AsyncTask;

import com.selvirio.listeners.ThemeLoadCallback;
import com.selvirio.models.Theme;
import com.selvirio.utils.ApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of themes (an HD_WALLPAPER array) and hands the list to the callback on the
 * main thread, with "true", or "false" when the request or the parse failed.
 */
public class ThemeFetchTask extends AsyncTask<String, Integer, Boolean> {

    private ThemeLoadCallback callback;
    private ArrayList<Theme> themes;

    public ThemeFetchTask(ThemeLoadCallback callback) {
        this.callback = callback;
        this.themes = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] is the full URL; a null body or a missing HD_WALLPAPER key throws into the
            // catch.
            JSONArray array = new JSONObject(ApiHelper.getJsonFromUrl(params[0])).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // Spaces in both image URLs become %20; an entry lacking any field stops the loop,
                // keeping the earlier entries.
                themes.add(new Theme(entry.getString("id"), entry.getString("cid"), entry.getString("category_name"),
                        entry.getString("wallpaper_image").replace(" ", "%20"),
                        entry.getString("wallpaper_image_thumb").replace(" ", "%20"), entry.getString("apk"),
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
        // Always called, so a failure still delivers the possibly partial list with "false".
        callback.onEnd(String.valueOf(result), themes);
        super.onPostExecute(result);
    }
}
