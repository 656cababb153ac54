/*
 * Fires onLoadMore when the last visible position is within one row of the end. It then waits
 * until the item count grows before it can fire again. page starts at 1, so the first load asks
 * for page 2.
 */
package com.selvirio.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the last row comes into view, once for each time the list grew.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private GridLayoutManager layoutManager;
    private int page = 1;
    private int lastItemCount = 0;
    private boolean waiting = true;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (waiting && itemCount > lastItemCount) {
            waiting = false;
            lastItemCount = itemCount;
        }
        // With 20 items and 2 spans, position 18 gives 18+2>=20 and requests page 2.
        if (!waiting && layoutManager.findLastVisibleItemPosition() + layoutManager.getSpanCount() >= itemCount) {
            waiting = true;
            page++;
            onLoadMore(page, itemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
