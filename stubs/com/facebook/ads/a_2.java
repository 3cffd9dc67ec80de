// Stand-in for the Facebook Audience Network SDK (interstitial ad type): ads never fill.
package com.facebook.ads;

public interface a_2 {
}
