// Stand-in for Google AdMob (video controller): ads never fill.
package com.google.android.gms.ads;

public class j {

    public static class a_2 {

        /** Video ended. */
        public void a() {
        }
    }

    public void a(a_2 callbacks) {
    }

    /** Has video content: never. */
    public boolean b() {
        return false;
    }
}
