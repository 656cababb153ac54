/*
 * Sets up the app's Robolectric tests. One local API server per class loader is started, and its
 * base URL goes into a system property. Before each test the server and the shared ApiConfig lists
 * are reset and Picasso's provider is registered. The helpers drive the main looper by hand: tab
 * switches pager pages, waitFor polls a condition while background threads run, and row,
 * afterTasks and texts build on these to give assertions a settled screen.
 */
package com.selvirio.hdthemes;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirio.utils.ApiConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in: the host's part and a few helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so every test class loaded by the same class loader shares the one server started
     * below.
     */
    static ApiServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        // ApiConfig builds its URLs once, so the one server of this class loader stays up.
        if (api == null) {
            api = ApiServer.start();
            System.setProperty("hdthemes.api", api.baseUrl());
        }
    }

    private Thread.UncaughtExceptionHandler uncaughtHandler;

    @Before
    public void resetApp() {
        // Saved before each test so restoreUncaughtHandler can put it back if a page replaces it.
        uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        api.reset();
        // These lists are static, so without clearing they would carry wallpapers, themes and GIFs
        // from one test into the next.
        ApiConfig.wallpapers.clear();
        ApiConfig.themes.clear();
        ApiConfig.gifs.clear();
        // Set up anew for each test under the app's provider authority, so Picasso has its context
        // before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvirio.hdthemes.com.squareup.picasso");
    }

    /** The favourite themes page installs CrashHandler, which would end the test JVM on a stray error. */
    @After
    public void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /** Selects tab i of the screen's TabLayout and returns the page fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(AppCompatActivity screen, int i) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(i).select();
        // Runs the work posted by the tab change, including the pager's fragment transaction,
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the page up by the tag format FragmentPagerAdapter gives its pages. A page not yet
        // created yields null, returned as T.
        return (T) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
    }

    /** Row i of a list, once the list has laid it out. */
    static View row(RecyclerView list, int i) {
        // Waits until the list has at least i + 1 children and no layout or adapter change is
        // pending, so the child at index i is a settled, laid-out row.
        waitFor(() -> list.getChildCount() > i && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        return list.getChildAt(i);
    }

    /** Runs the main looper, letting AsyncTasks and Picasso work on their threads, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // A ten-second wall-clock limit, so a condition that never holds ends in an AssertionError
        // rather than a hung run.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper's clock by 20 ms, running whatever falls due. It
            // then sleeps 5 ms of real time so AsyncTask and Picasso threads can post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every AsyncTask started so far has handed on its result. */
    static void afterTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks in submission order, so this marker runs only after the
        // background work of every task queued before it. Tasks started on another executor are
        // not covered.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // The last task's onPostExecute is posted to the main looper after its background step, so
        // one more idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list page whose first page came back empty shows its empty text, and no spinner. */
    static void showsEmptyText(Fragment page) {
        View view = page.getView();
        // The empty text shows only once the first page's reply has been handled, so it is polled
        // for rather than read at once.
        waitFor(() -> view.findViewById(R.id.tv_empty_wall).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.pb_wall).getVisibility());
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children's texts are skipped
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextView subclasses such as buttons count as well, which is how the Like and Liked
        // labels appear among a row's texts.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
