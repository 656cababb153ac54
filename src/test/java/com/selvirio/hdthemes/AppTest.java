package com.selvirio.hdthemes;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirio.utils.ApiConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in: the host's part and a few helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static ApiServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        // ApiConfig builds its URLs once, so the one server of this class loader stays up.
        if (api == null) {
            api = ApiServer.start();
            System.setProperty("hdthemes.api", api.baseUrl());
        }
    }

    @Before
    public void resetApp() {
        api.reset();
        ApiConfig.wallpapers.clear();
        ApiConfig.themes.clear();
        ApiConfig.gifs.clear();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvirio.hdthemes.com.squareup.picasso");
    }

    /** Runs the main looper, letting AsyncTasks and Picasso work on their threads, until done holds. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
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
