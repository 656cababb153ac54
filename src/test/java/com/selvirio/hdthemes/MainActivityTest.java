package com.selvirio.hdthemes;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeWithTheFeed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView latest = activity.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null);
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertEquals(6, latest.getAdapter().getItemCount());
    }
}
