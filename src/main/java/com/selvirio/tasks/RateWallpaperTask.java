/*
 * Handles one rating reply: parseRate fetches the URL and reads MSG and rate_avg into fields, and
 * deliverResult hands them on as status text, message and a float.
 */
package com.selvirio.tasks;

import com.selvirio.listeners.RateCallback2;
import com.selvirio.utils.ApiHelper;

import org.json.JSONObject;

/**
 * Posts a rate (the URL carries post_id, device_id and rate) and hands the server's message and
 * the new average to the callback.
 */
public class RateWallpaperTask extends RateTask {

    private RateCallback2 callback;
    private String message = "";
    /**
     * Stays "0" if parsing fails before rate_avg is read, so such a failure reports rate 0.
     */
    private String averageRate = "0";

    public RateWallpaperTask(RateCallback2 callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected Boolean parseRate(String... params) {
        try {
            // Only the first element of HD_WALLPAPER is read.
            JSONObject reply = new JSONObject(ApiHelper.getJsonFromUrl(params[0])).getJSONArray("HD_WALLPAPER").getJSONObject(0);
            message = reply.getString("MSG");
            averageRate = reply.getString("rate_avg");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void deliverResult(Boolean result) {
        callback.onEnd(String.valueOf(result), message, Float.parseFloat(averageRate));
    }
}
