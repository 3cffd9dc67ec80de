// Stand-in for the Facebook Audience Network SDK (interstitial error): ads never fill.
package com.facebook.ads;

public class c {

    private final int code;

    public c(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
