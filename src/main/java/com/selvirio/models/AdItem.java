package com.selvirio.models;

/**
 * The type of ApiConfig.interstitialAd; nothing sets or reads an ad through it.
 */
public class AdItem {
}
