/*
 * Keeps one process-wide Tag Manager container and reads tuning values from it on demand.
 * setContainer stores the holder, and every reader repeats the same three guards before it reads
 * its key, so configured values appear only after a successful load. The percentage flags treat 0
 * and 100 as fixed answers and roll a random result for anything between. refreshIfNeeded asks the
 * container to reload once its configured duration has passed.
 */
package com.zallalor.timber.startup;

import com.zallalor.timber.ui.Logger;
import com.zallalor.timber.ui.RandomUtils;

/**
 * Static holder for the container passed in by TagManagerInitializer. Every getter falls back to a
 * fixed default when the container is null, getStatus().isSuccess() is false or getContainer() is null.
 */
public class ContainerHolder {

    /**
     * Null until TagManagerInitializer's callback runs, so every getter returns its default before
     * the first load completes.
     */
    private static com.google.android.gms.tagmanager.ContainerHolder container;

    //need to call this to refresh container during app lifecycle
    public static void refreshIfNeeded() {
        if (container == null || !container.getStatus().isSuccess()) return;
        com.google.android.gms.tagmanager.Container defaults = container.getContainer();
        if (defaults == null) return;

        long lastRefresh = defaults.getLastRefreshTime();
        long refreshDuration = defaults.getLong("container_refresh_duration_ms");
        Logger.log("ConfContainerHolderSingleton", "do we need refresh:" +( System.currentTimeMillis() - lastRefresh));
        // Elapsed time is compared with the configured duration. For example, a last refresh
        // 700000 ms ago against a duration of 600000 triggers a refresh. A duration of 0 makes
        // every call refresh.
        if (System.currentTimeMillis() - lastRefresh >= refreshDuration) {
            Logger.log("ConfContainerHolderSingleton", "refresh indeed!");
            container.refresh();
        }
    }

    public static void setContainer(com.google.android.gms.tagmanager.ContainerHolder container) {
        ContainerHolder.container = container;
    }

    public static boolean shouldShowLargeInteraction() {
        if (container == null || !container.getStatus().isSuccess()) return false;
        com.google.android.gms.tagmanager.Container defaults = container.getContainer();
        if (defaults == null) return false;
        // The stored long is cast to int, and the value is expected to lie between 0 and 100.
        int percent = (int) defaults.getLong("main_native_high_ctr_percent");
        // 0 and 100 return at once without touching the random source, so these two extremes are
        // exact.
        if (percent == 0) {
            return false;
        }
        if (percent == 100) {
            return true;
        }

        // Values between, such as 30, go to RandomUtils.rollPercent, and each call rolls again
        // instead of reusing an earlier result.
        boolean result = RandomUtils.rollPercent(percent);
        Logger.log("ConfContainerHolderSingleton", "largeInteractionForMainNative percent:" + percent + ", randomResult:" + result);
        return result;
    }

    public static boolean shouldUseFacebookNative() {
        if (container == null || !container.getStatus().isSuccess()) return false;
        com.google.android.gms.tagmanager.Container defaults = container.getContainer();
        if (defaults == null) return false;
        // Same 0/100 short-circuit and per-call roll as shouldShowLargeInteraction, but read from
        // its own key.
        int percent = (int) defaults.getLong("main_native_use_fb_percent");
        if (percent == 0) {
            return false;
        }
        if (percent == 100) {
            return true;
        }

        boolean result = RandomUtils.rollPercent(percent);
        Logger.log("ConfContainerHolderSingleton", "showFacebookNative percent:" + percent + ", randomResult:" + result);
        return result;
    }

    public static int getChargingAlert() {
        // 20 is only the fallback when no container has loaded successfully. A loaded value is
        // returned as it is, even 0.
        if (container == null || !container.getStatus().isSuccess()) return 20;
        com.google.android.gms.tagmanager.Container defaults = container.getContainer();
        if (defaults == null) return 20;
        int chargingAlert = (int) defaults.getLong("charging_alert");
        Logger.log("ConfContainerHolderSingleton", "chargingAlert:" + chargingAlert);

        return chargingAlert;
    }

    public static int getChargingAlertCount() {
        // Fallback of 3, under the same rule as getChargingAlert.
        if (container == null || !container.getStatus().isSuccess()) return 3;
        com.google.android.gms.tagmanager.Container defaults = container.getContainer();
        if (defaults == null) return 3;
        int chargingAlertCount = (int) defaults.getLong("charging_alert_count");
        Logger.log("ConfContainerHolderSingleton", "chargingAlertCount:" + chargingAlertCount);

        return chargingAlertCount;
    }
}
