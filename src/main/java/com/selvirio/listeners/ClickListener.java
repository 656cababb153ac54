/*
 * ApiHelper.handleClick passes the position and tag to this unchanged.
 */
package com.selvirio.listeners;

/**
 * Receives a tap on a list item: its position and a tag naming the list or the action.
 */
public interface ClickListener {
    void onClick(int position, String tag);
}
