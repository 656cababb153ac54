package com.selvirio.hdthemes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
        View screen = activity.findViewById(R.id.container);
        System.out.println("Visible texts: " + texts(activity.getWindow().getDecorView()));
        printLists(screen);
    }

    private static void printLists(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + list.getAdapter().getItemCount() + " items");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
