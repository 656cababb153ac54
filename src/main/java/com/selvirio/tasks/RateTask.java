/*
 * Fetches rating JSON in the background and reports the total rate as a float through
 * RateCallback. The callback gets onStart before the download and then onEnd with "true" or
 * "false", an empty string and the rate.
 */
package com.selvirio.tasks;

import android.os.AsyncTask;

import com.selvirio.listeners.RateCallback;
import com.selvirio.utils.ApiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateTask extends AsyncTask<String, Void, Boolean> {

    private RateCallback callback;
    /**
     * The value stays "0" when the array is empty or parsing fails before the first element, so
     * onEnd then receives 0.0.
     */
    private String totalRate = "0";


    public RateTask(RateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseRate(params);
    }

    protected Boolean parseRate(String... params) {
        String jsonString = ApiHelper.getJsonFromUrl(params[0]);
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray jsonArray = obj.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // Each element overwrites the value, so the last one wins. For example, elements
                // with "3" and then "4.5" give 4.5.
                totalRate = c.getString("total_rate");
            }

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
        // The text is converted to a float here, on the UI thread, only when the result is
        // delivered.
        callback.onEnd(String.valueOf(bool), "", Float.parseFloat(totalRate));
        super.onPostExecute(bool);
    }
}
