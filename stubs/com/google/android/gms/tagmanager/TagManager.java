// Stand-in for Google Tag Manager: containers come from their default resource only, no network.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.h;

public class f {

    private final Context context;

    private f(Context context) {
        this.context = context.getApplicationContext();
    }

    public static f a(Context context) {
        return new f(context);
    }

    /** Loads the container from the default container resource given. */
    public Pending a(String containerId, int defaultContainerResId) {
        return new Pending(new b(context, defaultContainerResId));
    }

    public static class Pending {

        private final b holder;

        private Pending(b holder) {
            this.holder = holder;
        }

        /** Hands the loaded holder to the callback. */
        public void a(h<b> callback) {
            callback.a(holder);
        }
    }
}
