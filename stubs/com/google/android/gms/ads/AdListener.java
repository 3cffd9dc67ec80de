// Stand-in for Google AdMob (ad listener): ads never fill.
package com.google.android.gms.ads;

public class a_2 {

    /** Loaded. */
    public void k() {
    }

    /** Failed to load, with the error code. */
    public void a(int errorCode) {
    }
}
