/*
 * Start and end hooks of a rating request; RateCallback2 extends it unchanged.
 */
package com.selvirio.listeners;

/**
 * status is "true" or "false"; rate is the rate the server answered with.
 */
public interface RateCallback {
    void onStart();

    void onEnd(String status, String message, float rate);
}
