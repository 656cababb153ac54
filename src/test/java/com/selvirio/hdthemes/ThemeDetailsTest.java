/*
 * Drives the theme details screen opened from the Home tab's latest-theme row, and checks both the
 * screen and what the server reports afterwards. Each test opens the screen through
 * WallpaperDetailsTest.open, so MainActivity loads first and the tapped item picks the starting
 * page. The helpers text, saved, server and rateDialog come from that class by static import. The
 * tests cover counting a view, downloading an APK and handing it to the package installer, sharing
 * and liking it, keeping counts when the theme is gone, cleaning up after a broken download, and
 * rating.
 */
package com.selvirio.hdthemes;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.RatingBar;

import com.selvirio.models.Theme;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.LocalStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static com.selvirio.hdthemes.WallpaperDetailsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ThemeDetailsTest extends AppTest {

    /**
     * Reads one field of a theme from page one of the latest-themes list. The lookup uses the same
     * JSON array key as the wallpaper lists.
     */
    static String theme(String id, String field) throws Exception {
        return server(ApiConfig.latestThemesUrl, id, field);
    }

    @Test
    public void themeDetailsDownloadToInstallShareAndLike() throws Exception {
        ThemeDetailsActivity a = open(R.id.rv_home_theme_latest, 0, ThemeDetailsActivity.class);
        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("108", ApiConfig.themes.get(pager.getCurrentItem()).getId());
        waitFor(() -> text(a, R.id.tv_wall_details_downloads).equals("95"));
        assertEquals("310", text(a, R.id.tv_wall_details_views));
        assertEquals("bird, sky", text(a, R.id.tv_wall_details_tags));
        // The screen shows 310 views while the server now holds 311, so opening the screen counted
        // one view without changing the number displayed.
        assertEquals("311", theme("108", "total_views"));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.ll_download).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        // Theme APKs land in the same folder that saved() builds for wallpapers, named t plus the
        // theme id.
        File apk = saved("t108.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("PKt108.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        a.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The share click starts a chooser, and the SEND intent sits inside it as EXTRA_INTENT.
        // Its stream must point at the APK downloaded above, so this step depends on the download
        // having run first.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(apk.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        a.findViewById(R.id.button_wall_fav).performClick();
        assertTrue(new LocalStore(a).isFavoriteTheme("108"));
    }

    @Test
    public void countsOfAThemeGoneFromTheServerStayAsTheyWere() {
        // The removal runs after the row is shown but before the tap, so the list already holds 95
        // downloads and 310 views when the screen tries to refresh them.
        ThemeDetailsActivity a = open(R.id.rv_home_theme_latest, 0, ThemeDetailsActivity.class, () -> api.remove('T'));
        afterTasks();
        assertEquals("95", ApiConfig.themes.get(0).getTotalDownloads());
        assertEquals("310", text(a, R.id.tv_wall_details_views));
    }

    @Test
    public void aThemeDownloadThatBreaksOffLeavesNoFileBehind() throws Exception {
        HttpServer dropping = dropping();
        String base = base(dropping);
        try {
            ThemeDetailsActivity a = open(R.id.rv_home_theme_latest, 0, ThemeDetailsActivity.class);
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Replaces the first theme with one whose image and APK URLs point at the dropping
            // server. Id 108 and the other fields stay the same, so only the download breaks.
            ApiConfig.themes.set(0, new Theme("108", "4", "Animals", base + "t.png", base + "t_thumb.png", base + "t.apk",
                    "310", "2", "4.7", "95", "bird, sky"));
            a.findViewById(R.id.ll_download).performClick();
            waitForText(a, a.getString(R.string.please_try_again));
            assertFalse(saved("t.apk").exists());
        } finally {
            dropping.stop(0);
        }
    }

    @Test
    public void rateATheme() throws Exception {
        ThemeDetailsActivity a = open(R.id.rv_home_theme_latest, 0, ThemeDetailsActivity.class);
        Dialog dialog = rateDialog(a, "Rate this theme");
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(2);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForText(a, "Thank you for rating");
        assertEquals("3.8", theme("108", "rate_avg"));
        // The bar moves in steps, so 3.8 is checked within 0.25 rather than exactly.
        assertEquals(3.8, ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating(), 0.25);
        // Opening the dialog again must show the already-rated text, which proves the rate was
        // remembered on the device.
        rateDialog(a, "Thanks for rating");
    }
}
