// Stand-in for the Facebook Audience Network SDK (interstitial listener): ads never fill.
package com.facebook.ads;

public interface i {

    /** Loaded. */
    void a(a_2 ad);

    /** Failed, with the error. */
    void a(a_2 ad, c error);

    void b(a_2 ad);

    /** Dismissed. */
    void c(a_2 ad);

    void d(a_2 ad);
}
