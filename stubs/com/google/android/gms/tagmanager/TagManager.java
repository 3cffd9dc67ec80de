// Stand-in for Google Tag Manager: containers come from their default resource only, no network.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;

public class TagManager {

    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    /** Loads the container from the default container resource given. */
    public Pending loadContainerPreferNonDefault(String containerId, int defaultContainerResId) {
        return new Pending(new ContainerHolder(context, defaultContainerResId));
    }

    public static class Pending {

        private final ContainerHolder holder;

        private Pending(ContainerHolder holder) {
            this.holder = holder;
        }

        /** Hands the loaded holder to the callback. */
        public void setResultCallback(ResultCallback<ContainerHolder> callback) {
            callback.onResult(holder);
        }
    }
}
