/*
 * WallPaperFetchTask calls onStart before its request and onEnd on the main thread afterwards.
 */
package com.selvirio.listeners;

import com.selvirio.models.Wallpaper;

import java.util.ArrayList;

public interface LoadCallback {
    void onStart();

    void onEnd(String status, ArrayList<Wallpaper> wallpapers);
}
