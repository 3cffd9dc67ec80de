// Stand-in for Google AdMob (ad size in dp): ads never fill.
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
