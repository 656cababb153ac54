/*
 * Exercises the wallpaper details screen and holds helpers the theme tests share. These helpers
 * open a details screen from a Home row, read a field back from the server's first list page, read
 * a view's text, wait for text anywhere in the window, locate saved files and open the rate
 * dialog. Each test opens MainActivity, taps one item of the latest-wallpapers row, builds the
 * activity that tap started, then drives it through clicks and menu items. The tests cover view
 * counting and swiping, the info bottom sheet, downloading once and sharing, the permission
 * request, a broken download, setting home and lock wallpapers, and rating.
 */
package com.selvirio.hdthemes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import static android.support.design.widget.BottomSheetBehavior.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperDetailsTest extends AppTest {

    /** Taps the image of the row's item at index on MainActivity's Home tab and starts what that tap started. */
    static <T extends Activity> T open(int rowId, int index, Class<T> screen) {
        // Passes an empty step, so the screen opens with nothing changed before the tap.
        return open(rowId, index, screen, () -> { });
    }

    /** The same, with a step taken once the row is shown, before the tap. */
    static <T extends Activity> T open(int rowId, int index, Class<T> screen, Runnable beforeTap) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView row = main.findViewById(rowId);
        // Waits until the row has more children than index, so getChildAt(index) below finds the
        // item.
        waitFor(() -> row.getChildCount() > index);
        // Runs after MainActivity has loaded the row, so whatever it changes affects only the
        // requests the details screen makes.
        beforeTap.run();
        row.getChildAt(index).findViewById(R.id.iv_home_latest).performClick();
        // The started intent carries what the tap chose, so building the activity from it gives
        // the details screen its starting item.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A field of entry id as the stand-in has it now, read from a first page that counts nothing. */
    static String server(String listUrl, String id, String field) throws Exception {
        // Always reads page one and looks only under the HD_WALLPAPER array, for theme lists too.
        JSONArray page = new JSONObject(ApiHelper.getJsonFromUrl(listUrl + "1")).getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < page.length(); i++) {
            if (page.getJSONObject(i).getString("id").equals(id)) return page.getJSONObject(i).getString(field);
        }
        // Returns null when the id is not on page one.
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForText(Activity a, String text) {
        // Searches the texts of the whole decor view, so a message matches wherever it appears in
        // the window, not in one view id.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    static String wall(String id, String field) throws Exception {
        return server(ApiConfig.latestWallpapersUrl, id, field);
    }

    static File saved(String name) {
        // Theme APKs are saved under this folder too, as ThemeDetailsTest checks.
        return new File(Environment.getExternalStorageDirectory(), "HD Themes/Wallpapers/" + name);
    }

    @Test
    public void detailsShowTheTappedWallpaperCountAViewAndFollowSwipes() throws Exception {
        // Index 1 of the latest row is wallpaper 13, so the pager opens on page 1 of six.
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 1, WallPaperDetailsActivity.class);
        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        RatingBar bar = a.findViewById(R.id.rating_wall_details);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("13", ApiConfig.wallpapers.get(1).getId());
        waitFor(() -> text(a, R.id.tv_wall_details_downloads).equals("150"));
        assertEquals("60", text(a, R.id.tv_wall_details_views));
        assertEquals("seal, ice", text(a, R.id.tv_wall_details_tags));
        assertEquals(4.6, bar.getRating(), 0.25); // in half stars
        // The screen shows 60 while the server holds 61, so opening the screen counted one view.
        assertEquals("61", wall("13", "total_views"));

        // Swiping to page 2 loads wallpaper 12 and counts its view as well, turning 410 into 411
        // on the server.
        pager.setCurrentItem(2);
        waitFor(() -> text(a, R.id.tv_wall_details_downloads).equals("33"));
        assertEquals("410", text(a, R.id.tv_wall_details_views));
        assertEquals("deep sea, fish", text(a, R.id.tv_wall_details_tags));
        assertEquals(4.0, bar.getRating(), 0);
        assertEquals("411", wall("12", "total_views"));

        // Each info menu tap moves the bottom sheet on by one state. The loop waits for each state
        // before the next tap, so this array's order must match the order the screen steps
        // through.
        int[] cycle = {STATE_EXPANDED, STATE_HIDDEN, STATE_COLLAPSED};
        for (int state : cycle) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
            waitFor(() -> from((View) a.findViewById(R.id.ll_hideshow)).getState() == state);
        }
    }

    @Test
    public void downloadSavesOnceCountsItAndShareSendsTheFile() throws Exception {
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.ll_download).performClick();
        // Saving the file raises downloads from 1 to 2.
        waitFor(() -> text(a, R.id.tv_wall_details_downloads).equals("2"));
        assertTrue(saved("w14.png").length() > 0);
        assertEquals("2", wall("14", "total_download"));

        a.findViewById(R.id.ll_download).performClick();
        // A second click finds the file already saved and neither downloads nor counts again, so
        // the server count stays 2.
        waitForText(a, "Wallpaper already saved");
        assertEquals("2", wall("14", "total_download"));

        a.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must point at the same file the download saved.
        assertEquals(saved("w14.png").getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void countsOfAnEntryGoneFromTheServerStayAsTheyWere() {
        // The removal happens before the tap, so the screen's refresh finds no entry and must
        // leave the listed 150 downloads and 60 views as they were.
        WallPaperDetailsActivity w = open(R.id.rv_home_latest, 1, WallPaperDetailsActivity.class, () -> api.remove('W'));
        afterTasks();
        assertEquals("150", ApiConfig.wallpapers.get(1).getTotalDownloads());
        assertEquals("60", text(w, R.id.tv_wall_details_views));
    }

    /** A server that sends the start of any file, then drops the connection. */
    static HttpServer dropping() throws IOException {
        // Port 0 lets the system choose a free port, which base reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A response length of 0 means a chunked body of unknown length. The client therefore
            // cannot tell that 100 bytes are not the whole file until the connection fails.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            // Throwing from the handler makes the server close the exchange, which the client sees
            // as a failed read partway through the file.
            throw new IOException("connection dropped"); // the server closes it mid-file
        });
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileBehind() throws Exception {
        HttpServer dropping = dropping();
        String base = base(dropping);
        try {
            WallPaperDetailsActivity w = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
            shadowOf(w.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only the URLs change and id 14 is kept, so the screen still treats this as its first
            // wallpaper while the file is named w.png.
            ApiConfig.wallpapers.set(0, new Wallpaper("14", "1", "Nature", base + "w.png", base + "w_thumb.png",
                    "5", "1", "1.0", "1", "flower, spring"));
            w.findViewById(R.id.ll_download).performClick();
            waitForText(w, w.getString(R.string.please_try_again));
            // The partly written file must be removed once the download fails.
            assertFalse(saved("w.png").exists());
        } finally {
            // stop(0) shuts the server down without delay, and the finally block runs this even
            // when an assertion failed.
            dropping.stop(0);
        }
    }

    @Test
    public void downloadWithoutPermissionOnlyAsksForIt() throws Exception {
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
        a.findViewById(R.id.ll_download).performClick();
        // No grant was made, so the click only requests WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The screen still shows 1 download, and neither the file nor the server count changes.
        waitFor(() -> text(a, R.id.tv_wall_details_downloads).equals("1"));
        assertFalse(saved("w14.png").exists());
        assertEquals("1", wall("14", "total_download"));
    }

    @Test
    public void setWallpaperDialogSetsLockHomeOrBoth() {
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
        ShadowWallpaperManager wm = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
        // FLAG_SYSTEM is the home screen wallpaper and FLAG_LOCK the lock screen wallpaper.
        int home = WallpaperManager.FLAG_SYSTEM, lock = WallpaperManager.FLAG_LOCK;

        choose(a, R.id.lockscreen);
        waitFor(() -> wm.getBitmap(lock) != null);
        assertNull(wm.getBitmap(home));

        // The lock bitmap is kept so that the next choice can be shown to leave the very same
        // object in place.
        Bitmap lockBefore = wm.getBitmap(lock);
        choose(a, R.id.background);
        waitFor(() -> wm.getBitmap(home) != null);
        assertSame(lockBefore, wm.getBitmap(lock));

        Bitmap homeBefore = wm.getBitmap(home);
        choose(a, R.id.both);
        // This waits for a changed home bitmap, since the previous choice already set one.
        waitFor(() -> wm.getBitmap(home) != homeBefore);
        // Choosing both puts one bitmap object on home and lock.
        assertSame(wm.getBitmap(home), wm.getBitmap(lock));
    }

    private static void choose(Activity a, int option) {
        // The set-wallpaper menu item opens a dialog, and the option is clicked on the newest
        // dialog, so each call acts on the dialog it just opened.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setwall));
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void rateShowsTheNewAverageThenTheEarlierRateAndAlready() throws Exception {
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
        Dialog dialog = rateDialog(a, "Rate this wallpaper");
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(4);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForText(a, "Thank you for rating");
        // The average moves from 1.0 to 2.5, which is (1.0 + 4) / 2.
        assertEquals(2.5, ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals("2.5", wall("14", "rate_avg"));

        dialog = rateDialog(a, "Thanks for rating");
        // The reopened dialog shows the device's earlier rate of 4.
        assertEquals(4, ((RatingBar) dialog.findViewById(R.id.rating_add)).getRating(), 0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        // A second submit is refused, so neither the bar nor the server average moves from 2.5.
        waitForText(a, "You have already rated this");
        assertEquals(2.5, ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals("2.5", wall("14", "rate_avg"));
    }

    @Test
    public void rateOfZeroOrOfflinePostsNothing() throws Exception {
        WallPaperDetailsActivity a = open(R.id.rv_home_latest, 0, WallPaperDetailsActivity.class);
        Dialog dialog = rateDialog(a, "Rate this wallpaper");
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        // A zero rating is turned away on the device with a toast and is never sent.
        assertEquals("Please choose a rating", ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(5);
        // Clearing the active network makes the app see no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForText(a, "No internet connection");
        // Neither attempt reached the server, so the average stays 1.0.
        assertEquals("1.0", wall("14", "rate_avg"));
    }

    /** Taps rate and waits for the dialog to show the text that follows the device's earlier rate. */
    static Dialog rateDialog(Activity a, String text) {
        a.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals(text));
        return dialog;
    }
}
