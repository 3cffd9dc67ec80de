// Stand-in for Google AdMob (ad size in dp): ads never fill.
package com.google.android.gms.ads;

public class d_2 {

    public d_2(int width, int height) {
    }
}
