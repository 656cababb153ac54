/*
 * Starts the main screen as an ordinary test and waits until the home latest list has an adapter.
 * It then walks the whole window's view tree depth-first and prints one text dump to standard
 * output. Visible texts are separated by bars, and each list appears on its own line with its id
 * name and item count.
 */
package com.selvirio.hdthemes;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (mvn test -Dtest=Launch): the app's launcher under Robolectric as its host, against
 * the API stand-in; it prints what the main screen shows once the home feed is in.
 */
public class Launch extends AppTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView latest = activity.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null);
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /** The visible texts and lists of the shown page (a pager's other pages are left out), in layout order. */
    private static void print(View view, StringBuilder screen) {
        // A pager's child counts as shown only if its left edge equals the pager's scroll offset,
        // which is true only for the page now in view. An invisible or gone view is skipped
        // together with everything inside it.
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewPager
                && view.getLeft() != ((ViewPager) view.getParent()).getScrollX()) {
            return;
        }
        if (view instanceof TextView) {
            screen.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof RecyclerView) {
            // Each list needs an id here, because its resource entry name labels the line.
            screen.append("\n[").append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(((RecyclerView) view).getAdapter().getItemCount()).append(" items] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
