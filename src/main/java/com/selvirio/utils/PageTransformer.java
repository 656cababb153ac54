/*
 * Fades each page by its distance from the centre: fully opaque at position 0, half at ±0.5,
 * invisible at ±1 or beyond.
 */
package com.selvirio.utils;

import android.view.View;

/**
 * The base pins every page in place; pages cross-fade instead of sliding.
 */
public class PageTransformer extends BasePageTransformer {

    @Override
    protected void transformItem(View view, float position) {
        view.setAlpha(1f - Math.abs(position));
    }
}
