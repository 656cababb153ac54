/*
 * Downloads a category list in the background, turns each entry into a Category, and both collects
 * it and saves it into LocalStore. Before the download starts, the stored categories are cleared
 * on the UI thread and the callback's onStart runs. When the work ends, onEnd gets "true" or
 * "false" with the list collected so far.
 */
package com.selvirio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selvirio.listeners.CategoryCallback;
import com.selvirio.models.Category;
import com.selvirio.utils.LocalStore;

public class CategoryTask extends AsyncTask<String, Void, Boolean> {

    private CategoryCallback callback;
    private ArrayList<Category> categories;
    private LocalStore localStore;


    public CategoryTask(Context context, CategoryCallback callback) {
        this.callback = callback;
        categories = new ArrayList<>();
        localStore = new LocalStore(context);
    }

    @Override
    protected void onPreExecute() {
        // Clearing first leaves the store holding only this run's categories. If parsing fails
        // partway, the entries saved before the failure remain.
        localStore.clearCategories();
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseCategories(params);
    }

    protected Boolean parseCategories(String... params) {
        // Only the first argument is used, as the URL to fetch.
        String jsonString = com.selvirio.utils.ApiHelper.getJsonFromUrl(params[0]);
        try {
            JSONObject obj = new JSONObject(jsonString);
            // A missing key or a non-array value throws JSONException, and the task reports false.
            JSONArray jsonArray = obj.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                String cid = c.getString("cid");
                String categoryName = c.getString("category_name");
                // Spaces in the image value are replaced with "%20"; both image fields get this
                // same replaced value.
                String categoryImage = c.getString("category_image").replace(" ", "%20");
                String categoryImageUrl = c.getString("category_image").replace(" ", "%20");
                String categoryTotalWallpaper = c.getString("category_total_wall");
                Category category = new Category(cid, categoryName, categoryImage, categoryImageUrl, categoryTotalWallpaper);
                categories.add(category);
                localStore.addCategory(category);
            }
            // An empty array still counts as success, with an empty list.
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }


    }

    @Override
    protected void onPostExecute(Boolean bool) {
        deliverResult(bool);
    }


    protected void deliverResult(Boolean bool) {
        // The flag goes to the callback as the string "true" or "false", together with whatever
        // categories were parsed before any failure.
        callback.onEnd(String.valueOf(bool), categories);
        super.onPostExecute(bool);
    }
}
