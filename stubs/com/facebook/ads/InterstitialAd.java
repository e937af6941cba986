/*
 * Stand-in for the Audience Network interstitial. There is no ad network here: loadAd() hands
 * the listener onAdLoaded at once, and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Both arguments are ignored; the real ad keeps them for its request.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean show() {
        return false;
    }
}
