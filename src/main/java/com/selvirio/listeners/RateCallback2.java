package com.selvirio.listeners;

/**
 * The callback of a submitted rate: message is the server's answer, rate the new average.
 */
public interface RateCallback2 extends RateCallback {
}
