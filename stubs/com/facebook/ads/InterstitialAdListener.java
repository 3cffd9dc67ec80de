// Stand-in for the Facebook Audience Network SDK (interstitial listener): ads never fill.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
