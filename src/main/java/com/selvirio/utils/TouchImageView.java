/*
 * Pinch-zooms and drags a picture by driving the view's image matrix. Every touch goes first to a
 * scale detector. On first use its callback switches the view to matrix scaling, then scales the
 * matrix about the fingers' focus within the zoom limits. The touch handler then pans by the
 * finger's movement, but only while zoomed and no pinch is in progress. The matrix, the last touch
 * point and the running zoom are shared by both paths.
 */
package com.selvirio.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, from 1x to 4x, and pans with one while zoomed.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private PointF last = new PointF();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the fitted picture as it is drawn.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The gesture's factor is cut so the running zoom stays between 1 and 4. At zoom
                // 3, a detector factor of 2 gives min(4, 6) / 3 = 4/3, which leaves zoom at
                // exactly 4.
                float factor = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning needs zoom above 1 and no active pinch, so two-finger movement only scales and
        // an unzoomed picture never moves.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
        }
        // Recorded on every event, down included, so each move's shift is measured from the
        // previous touch rather than from where a drag began.
        last.set(event.getX(), event.getY());
        // While zoomed, a drag pans the picture instead of turning the pager's page.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }
}
