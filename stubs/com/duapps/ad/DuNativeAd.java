// Stand-in for the DU ad SDK (native ad): ads never fill.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e_2 {

    private c_2 listener;

    public e_2(Context context, int placementId, int cacheSize) {
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads: reports no fill later on the main thread. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(e_2.this, new a_2(1001));
            }
        });
    }

    /** Loaded: never. */
    public boolean a() {
        return false;
    }

    /** Registers the view for clicks. */
    public void a(View view) {
    }

    /** Title. */
    public String d() {
        return null;
    }

    /** Short description. */
    public String e() {
        return null;
    }

    /** Icon url. */
    public String f() {
        return null;
    }

    /** Cover image url. */
    public String g() {
        return null;
    }

    /** Call to action. */
    public String h() {
        return null;
    }
}
