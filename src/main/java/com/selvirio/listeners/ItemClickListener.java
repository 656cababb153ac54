/*
 * Position-only tap callback; SearchWallActivity forwards it to ApiHelper.handleClick with an
 * empty tag.
 */
package com.selvirio.listeners;

public interface ItemClickListener {
    void onItemClick(int position);
}
