/*
 * Start and end hooks of a home-feed load, where onEnd's six lists come in pairs, wallpapers then
 * themes, for latest, most viewed and most downloaded.
 */
package com.selvirio.listeners;

import com.selvirio.models.Theme;
import com.selvirio.models.Wallpaper;

import java.util.ArrayList;

/**
 * Receives the six lists of the home feed.
 */
public interface WallpaperListCallback {
    void onStart();

    void onEnd(String status, ArrayList<Wallpaper> latestWallpapers, ArrayList<Theme> latestThemes,
               ArrayList<Wallpaper> mostViewedWallpapers, ArrayList<Theme> mostViewedThemes,
               ArrayList<Wallpaper> mostDownloadedWallpapers, ArrayList<Theme> mostDownloadedThemes);
}
