/*
 * Stand-in for the Audience Network error type that InterstitialAdListener.onError receives.
 */
package com.facebook.ads;

/**
 * Empty; the real class carries getErrorCode and getErrorMessage.
 */
public class AdError {
}
