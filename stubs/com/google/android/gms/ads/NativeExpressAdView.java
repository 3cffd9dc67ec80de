// Stand-in for Google AdMob (native express ad view): ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i extends FrameLayout {

    private final j videoController = new j();
    private a_2 listener;

    public i(Context context) {
        super(context);
    }

    public void setAdSize(d_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setVideoOptions(k options) {
    }

    public j getVideoController() {
        return videoController;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the request: reports no fill (code 3) later on the main thread. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(3);
            }
        });
    }
}
