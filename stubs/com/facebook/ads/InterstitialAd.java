// Stand-in for the Facebook Audience Network SDK (interstitial ad): ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener, later on the main thread, as a network answer would come. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
            }
        });
    }

    /** Loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad; there is none. */
    public boolean show() {
        return false;
    }
}
