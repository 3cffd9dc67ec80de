// Stand-in for Google AdMob (video options): ads never fill.
package com.google.android.gms.ads;

public class k {

    public static class a_2 {

        /** Starts muted. */
        public a_2 a(boolean muted) {
            return this;
        }

        public k a() {
            return new k();
        }
    }
}
