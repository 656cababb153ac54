/*
 * Checks the main screen's start state: the title, the eight tab names in order, and the first
 * category row. It also checks that ApiConfig's cell size is half the display in each direction,
 * and that the status bar view takes its height from the top window inset. Finally, it checks that
 * the crash handler installed by a favourites page logs the stack trace and ends the process with
 * status 10.
 */
package com.selvirio.hdthemes;

import android.graphics.Insets;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.selvirio.CrashHandler;
import com.selvirio.utils.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithToolbarEightTabsAndCategoriesOnTabOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("HD Themes", ((Toolbar) activity.findViewById(R.id.toolbar_main)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(asList("Home", "Categories", "Latest GIFs", "Most Viewed GIFs", "Most Rated GIFs",
                "Favourite Wallpapers", "Favourite Themes", "Favourite GIFs"), titles);

        CategoryFragment categories = tab(activity, 1);
        assertEquals(asList("Nature", "Items (7)"), texts(row(categories.recyclerView, 0)));
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Integer division, so on an odd display size the cell size rounds down.
        assertEquals(display.widthPixels / 2, ApiConfig.cellWidth);
        assertEquals(display.heightPixels / 2, ApiConfig.cellHeight);
    }

    @Test
    public void statusBarViewTakesTheTopInsetAsItsHeight() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View bar = main.getChildAt(0);
        // Before any insets are applied, the bar has no height at all.
        assertEquals(0, bar.getHeight());
        bar.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
        // The width is fixed and the height unconstrained, so the measured height is the view's
        // own choice, here the 24 px top inset.
        bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(24, bar.getMeasuredHeight());
    }

    @Test
    public void crashHandlerFromThePagesLogsTheTraceAndExitsWith10() {
        // A one-element array, so the anonymous security manager can record the exit status for
        // the catch block.
        int[] exit = {-1};
        try {
            // Tab 6 is opened so its page sets the default handler that is checked next.
            tab(Robolectric.setupActivity(MainActivity.class), 6);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            System.setSecurityManager(new SecurityManager() {
                // Every other permission is allowed, so only the exit is stopped.
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exit[0] = status;
                    // Throwing keeps System.exit from ending the test JVM and carries control to
                    // the catch below with the status recorded.
                    throw new SecurityException("exit");
                }
            });
            // The handler is called directly on this thread. It must end the process, so returning
            // normally fails the test.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals(10, exit[0]);
        } finally {
            // The manager is removed in finally, so it cannot stop exits in later tests whatever
            // happened above.
            System.setSecurityManager(null);
        }
        String log = ShadowLog.getLogsForTag(CrashHandler.TAG).get(0).msg;
        // The exception was created in this method, so the logged trace must begin with its
        // message line followed by a frame from this test class.
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: boom\n\tat " + getClass().getName()));
    }
}
