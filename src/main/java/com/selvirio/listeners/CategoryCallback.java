/*
 * Start and end hooks of a category load; onEnd carries status text and the categories.
 */
package com.selvirio.listeners;

import com.selvirio.models.Category;

import java.util.ArrayList;

public interface CategoryCallback {
    void onStart();

    void onEnd(String status, ArrayList<Category> categories);
}
