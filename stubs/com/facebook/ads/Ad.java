/*
 * Stand-in for the Audience Network ad type; the ad service is not rebuilt here.
 */
package com.facebook.ads;

/**
 * Empty; the real interface declares loadAd, destroy and getPlacementId.
 */
public interface Ad {
}
