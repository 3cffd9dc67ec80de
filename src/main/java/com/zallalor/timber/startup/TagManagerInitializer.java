package com.zallalor.timber.startup;

import android.content.Context;

import com.google.android.gms.common.api.h;
import com.google.android.gms.tagmanager.f;
import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.ui.Logger;

/**
 * The container is stored before its b().d() check. ContainerHolder therefore holds it even on
 * failure and relies on its own checks to return defaults.
 */
public class TagManagerInitializer {

    public static void initialize(Context context) {
        f.a(context).a("GTM-XXXXXXX", R.raw.gtm).a(new h<com.google.android.gms.tagmanager.b>() {
            @Override
            public void a(com.google.android.gms.tagmanager.b containerHolder) {
                ContainerHolder.setContainer(containerHolder);
                containerHolder.c();
                if (!containerHolder.b().d()) {
                    Logger.log("TagManagerInitializer", "failure loading container");
                    return;
                }
                // The listener is registered only when the load succeeded. Each version string it
                // reports goes to Analytics.
                containerHolder.a(new com.google.android.gms.tagmanager.b.a_2() {
                    @Override
                    public void a(com.google.android.gms.tagmanager.b containerHolder, String s) {
                        Logger.log("TagManagerInitializer", "onContainerAvailable version:" + s);
                        Analytics.setContainerVersion(s);
                    }
                });
            }
        });
    }
}
