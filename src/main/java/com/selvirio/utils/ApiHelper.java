/*
 * Most methods need the Context given at construction, and handleClick also needs the
 * ClickListener of the two-argument constructor. getJsonFromUrl is static, blocking network I/O
 * that the fetch tasks call from their background threads. It reports any failure as null rather
 * than throwing, and the tasks' parse then turns that null into a "false" status.
 */
package com.selvirio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selvirio.listeners.ClickListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import adstub.BannerView;

/**
 * What the screens share: the API request, the network check, hand-on of taps to the screen's
 * ClickListener, messages, number format, window styling and the banner ad.
 */
public class ApiHelper {

    private Context context;
    /**
     * Set only by the two-argument constructor; handleClick relies on it.
     */
    private ClickListener clickListener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * GETs the URL and returns the body as text, or null when the request fails.
     */
    public static String getJsonFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An error HTTP status makes getInputStream throw, so that case also ends as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is decoded only once it is fully collected, so a multi-byte UTF-8 character
            // split across two 4096-byte reads comes out intact.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, hence the check before
        // isConnected.
        return network != null && network.isConnected();
    }

    public void handleClick(int position, String tag) {
        clickListener.onClick(position, tag);
    }

    public void showMessage(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 999 gives "999", 1500 "1.5K", 2000000 "2M".
     */
    public String formatNumber(Double number) {
        String[] units = {"", "K", "M", "B"};
        double value = number;
        int unit = 0;
        // Unboxing makes a null number throw. Rounding happens after the unit is fixed, so 999999
        // gives 999.999 and prints "1000K". The loop stops at B, so 2e12 prints "2000B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        return new DecimalFormat("#.#").format(value) + units[unit];
    }

    /**
     * Lets the window draw the system bars' backgrounds.
     */
    public void applyWindowFlags(Window window) {
        // The flag exists from Lollipop on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Clears a translucent status bar, so its colour shows.
     */
    public void applyWindowStyle(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void showBannerAd(LinearLayout container) {
        if (ApiConfig.showAds) {
            // Each call adds another BannerView, so the container should get this only once.
            container.addView(new BannerView(context, ApiConfig.adUnitIdBanner));
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
