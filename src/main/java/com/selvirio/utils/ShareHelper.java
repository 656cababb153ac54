/*
 * Keeps the Context passed to its constructor for the life of the object.
 */
package com.selvirio.utils;

import android.content.Context;

/**
 * Made by the details screens, which share through their own file tasks.
 */
public class ShareHelper {

    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }
}
