/*
 * ThemeFetchTask calls onStart before its request and onEnd with whatever themes it parsed.
 */
package com.selvirio.listeners;

import com.selvirio.models.Theme;

import java.util.ArrayList;

public interface ThemeLoadCallback {
    void onStart();

    void onEnd(String status, ArrayList<Theme> themes);
}
