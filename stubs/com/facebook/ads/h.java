// Stand-in for the Facebook Audience Network SDK (interstitial ad): ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {

    private i listener;

    public h(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener, later on the main thread, as a network answer would come. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(h.this, new c(1001));
            }
        });
    }

    /** Loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad; there is none. */
    public void c() {
    }
}
