/*
 * Stand-in for the ad SDK's request, which can't be had here: an empty request that AdView.loadAd
 * takes.
 */
package com.google.ads;

public class AdRequest {
}
