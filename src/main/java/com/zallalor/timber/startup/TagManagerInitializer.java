/*
 * Starts an asynchronous Tag Manager container load at startup, with the bundled R.raw.gtm
 * resource as the default container. It hands the result to ContainerHolder. On success it also
 * registers a listener that passes each newly available container version to Analytics.
 */
package com.zallalor.timber.startup;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.TagManager;
import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.ui.Logger;

/**
 * The container is stored before its getStatus().isSuccess() check. ContainerHolder therefore holds it even on
 * failure and relies on its own checks to return defaults.
 */
public class TagManagerInitializer {

    public static void initialize(Context context) {
        // Returns at once, and onResult runs later, so ContainerHolder getters return their
        // fallbacks until the result arrives.
        TagManager.getInstance(context).loadContainerPreferNonDefault("GTM-XXXXXXX", R.raw.gtm).setResultCallback(new ResultCallback<com.google.android.gms.tagmanager.ContainerHolder>() {
            @Override
            public void onResult(com.google.android.gms.tagmanager.ContainerHolder containerHolder) {
                ContainerHolder.setContainer(containerHolder);
                containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    Logger.log("TagManagerInitializer", "failure loading container");
                    return;
                }
                // Registered only after a successful load, so a failed load never reports a
                // version.
                containerHolder.setContainerAvailableListener(new com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener() {
                    @Override
                    public void onContainerAvailable(com.google.android.gms.tagmanager.ContainerHolder containerHolder, String version) {
                        Logger.log("TagManagerInitializer", "onContainerAvailable version:" + version);
                        Analytics.setContainerVersion(version);
                    }
                });
            }
        });
    }
}
