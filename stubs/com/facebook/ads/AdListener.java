// Stand-in for the Facebook Audience Network SDK: ads never fill.
package com.facebook.ads;

public interface AdListener {

    /** Loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    /** Clicked. */
    void b(Ad ad);
}
