/*
 * Start and end hooks of a GIF list load, with status text and the GIFs.
 */
package com.selvirio.listeners;

import com.selvirio.models.Gif;

import java.util.ArrayList;

public interface GifListCallback {
    void onStart();

    void onEnd(String status, ArrayList<Gif> gifs);
}
