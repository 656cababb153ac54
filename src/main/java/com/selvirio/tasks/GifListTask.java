/*
 * Fetches a JSON list of GIFs from a URL in the background and hands the parsed Gif objects to a
 * GifListCallback. As an AsyncTask, onPreExecute calls the listener's onStart on the UI thread,
 * doInBackground downloads and parses into the gifs list, and onPostExecute passes the success
 * flag and that list to onEnd.
 */
package com.selvirio.tasks;

import android.os.AsyncTask;

import com.selvirio.listeners.GifListCallback;
import com.selvirio.models.Gif;
import com.selvirio.utils.ApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifListTask extends AsyncTask<String, Integer, Boolean> {

    private GifListCallback listener;
    /**
     * Filled by parseResponse on the background thread and read by notifyResult; after a failure
     * it keeps whatever entries were added before the error.
     */
    private ArrayList<Gif> gifs;

    public GifListTask(GifListCallback listener){
        this.listener = listener;
        this.gifs = new ArrayList<Gif>();
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseResponse(params);
    }

    /**
     * Reads only params[0], as the URL. The response must be an object whose HD_WALLPAPER key
     * holds an array; a missing key or field throws, and the method returns false.
     */
    protected Boolean parseResponse(String... params){
        String response = ApiHelper.getJsonFromUrl(params[0]);
        try{
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("HD_WALLPAPER");
            for(int i=0; i<array.length(); i++){
                JSONObject childObject = array.getJSONObject(i);
                String id = childObject.getString("id");
                String gif_image = childObject.getString("gif_image");
                // Spaces in the image URL become %20, so "my cat.gif" becomes "my%20cat.gif".
                gif_image = gif_image.replace(" ", "%20");
                String total_views = childObject.getString("total_views");
                String total_rate = childObject.getString("total_rate");
                String rate_avg = childObject.getString("rate_avg");
                String gif_image_thumb = "";
                String gif_tags = childObject.getString("gif_tags");
                Gif gif = new Gif(id, gif_image, total_views, total_rate, rate_avg, gif_image_thumb, gif_tags);
                this.gifs.add(gif);
            }
            return true;
        }
        catch (JSONException ex){
            ex.printStackTrace();
            return false;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    protected void notifyResult(Boolean result){
        // The flag reaches the listener as the text "true" or "false".
        this.listener.onEnd(String.valueOf(result), this.gifs);
        super.onPostExecute(result);
    }
}
