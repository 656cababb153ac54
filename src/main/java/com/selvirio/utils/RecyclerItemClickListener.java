/*
 * Turns touches on a RecyclerView into item clicks without consuming any of them. Every
 * intercepted event is fed to a gesture detector. When the detector reports a completed single tap
 * over a child view, the listener gets that child and its adapter position.
 */
package com.selvirio.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a row with the row's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ViewClickListener {
        void onItemClick(View view, int position);
    }

    private ViewClickListener listener;
    private GestureDetector tapDetector;

    public RecyclerItemClickListener(Context context, ViewClickListener listener) {
        this.listener = listener;
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a finished single tap returns true. Down, move, scroll and long press all
                // report nothing, so a drag across rows never counts as a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && tapDetector.onTouchEvent(e)) {
            // The position comes from the adapter at the moment of the tap, so it can be
            // NO_POSITION if the child is on its way out of the list.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves every event, taps included, to the list and its rows, so
        // scrolling and the rows' own click handlers keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
