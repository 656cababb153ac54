/*
 * Provides a base for ViewPager page transformers. transformPage first resets each page to a
 * neutral state, then calls the subclass's transformItem, then an optional hook. The reset undoes
 * the pager's own horizontal scroll unless isReverse returns true, and it hides pages that are
 * fully off screen while fading is enabled.
 */
package com.selvirio.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // The reset must run first, so transformItem starts from clean values each frame instead
        // of building on the last frame's changes.
        applyBaseTransform(view, position);
        transformItem(view, position);
        onTransformComplete(view, position);
    }

    protected abstract void transformItem(View view, float position);

    protected void onTransformComplete(View view, float position) {
    }

    protected void applyBaseTransform(View view, float position) {
        float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // For example, a width of 1080 at position 0.5 gives a translationX of -540, which cancels
        // the pager's scroll offset.
        view.setTranslationX(isReverse() ? 0f : -width * position);

        if (isFadeEnabled()) {
            // Pages fully off screen are hidden
            if (position <= -1.0f || position >= 1.0f) {
                view.setAlpha(0f);
            } else {
                view.setAlpha(1f);
            }
        } else {
            view.setAlpha(1f);
        }
    }

    protected boolean isReverse() {
        return false;
    }

    protected boolean isFadeEnabled() {
        return true;
    }
}
