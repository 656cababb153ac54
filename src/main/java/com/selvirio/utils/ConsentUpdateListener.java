/*
 * Single-method callback interface. Implementers react in onConsentUpdate, which takes no
 * arguments and returns nothing.
 */
package com.selvirio.utils;

public interface ConsentUpdateListener {
    void onConsentUpdate();
}
