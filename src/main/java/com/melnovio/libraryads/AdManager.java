/*
 * Builds native ad views for callers and decides when to launch the full-screen ad activity,
 * through one shared instance. Each view request asks FacebookNativeHolder for the placement
 * first, then a lazily created DapNativeAdLoader, and in one path an AdMob view. preload passes
 * the Application stored by init to DapNativeAdLoader.initSdk, so init must come first; it then
 * copies placement ids into the AdMob and Facebook helpers on a worker thread. showInterstitial
 * stores the placement in adPlacement, which SCInterstitialActivity reads; that activity writes
 * lastInterstitialTime back, and showInterstitial uses it to allow one interstitial per hour.
 * Every method shares one DU loader, so its three-show cap counts across all layouts.
 */
package com.melnovio.libraryads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;

import java.util.Map;

public class AdManager {
    private static AdManager instance;
    /**
     * Created on first need with the first caller's context; every method passes 135689, which
     * matches the pid in DapNativeAdLoader's SDK config string.
     */
    private DapNativeAdLoader nativeAdLoader;
    private Application application;
    /**
     * Epoch milliseconds of the last interstitial that was actually displayed; the initial 0 lets
     * the first call pass the one-hour check.
     */
    public long lastInterstitialTime = 0;
    public String adPlacement = "";

    private AdManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Full-screen variant used by SCInterstitialActivity: a Facebook view in the full layout
     * without card styling, else a DU full view, else null; there is no AdMob fallback here.
     */
    public ViewGroup getNativeAd(Context context, ViewGroup container, String placement) {
        ViewGroup nativeAd = FacebookNativeHolder.getInstance(placement).getNativeAdView(context, container, R.layout.native_ad_full_layout, false);
        if (nativeAd == null) {
            if (nativeAdLoader == null) {
                nativeAdLoader = new DapNativeAdLoader(context, 135689);
            }
            nativeAd = nativeAdLoader.getFullNativeAdView(context, container, true);
        }
        return nativeAd;
    }

    public ViewGroup getNativeAdWithLayout(Context context, ViewGroup container, String placement, boolean facebook, boolean cardView) {
        return getNativeAdWithFallback(context, container, placement, facebook, cardView, true);
    }

    /**
     * Sources are tried in order, each only when the previous one returned null: Facebook (only if
     * facebook is true), DU, then AdMob (only if fallbackToAdmob). For example, facebook=false
     * with no DU ad loaded goes straight to the AdMob helper.
     */
    public ViewGroup getNativeAdWithFallback(Context context, ViewGroup container, String placement, boolean facebook, boolean cardView, boolean fallbackToAdmob) {
        ViewGroup nativeAd = null;
        if (facebook) {
            nativeAd = FacebookNativeHolder.getInstance(placement).getNativeAdView(context, container, R.layout.native_ad_layout, cardView);
        }
        if (nativeAd == null) {
            if (nativeAdLoader == null) {
                nativeAdLoader = new DapNativeAdLoader(context, 135689);
            }
            nativeAd = nativeAdLoader.getNativeAdView(context, container, true);
        }
        if (nativeAd == null) {
            if (fallbackToAdmob) {
                nativeAd = AdmobHelper.getInstance().createNativeAdView(context, container);
            }
        }
        return nativeAd;
    }

    /**
     * The first Application passed is kept and later calls are ignored.
     */
    public void init(Application application) {
        if (this.application == null) {
            this.application = application;
        }
    }

    public void preload(final Context context, final Map<String, String> myConfig) {
        DapNativeAdLoader.initSdk(application);
        // The helpers' preload methods only copy ids out of the map; running them on the thread
        // pool keeps the caller's thread free.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AdmobHelper.getInstance().preload(context, myConfig);
                FacebookHelper.getInstance().preload(context, myConfig);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean showInterstitial(Context context, String placement) {
        boolean shown = false;
        adPlacement = placement;
        try {
            long now = System.currentTimeMillis();
            // 60 * 60 * 1000 = 3,600,000 ms. If an ad was displayed at 10:00, every call before
            // 11:00 returns false without checking any source.
            if (now - lastInterstitialTime < 60 * 60 * 1000) {
                return shown;
            }
            // This only checks that an ad is ready; the activity fetches the actual view later
            // through getNativeAd.
            if (FacebookNativeHolder.getInstance(placement).isAdLoaded()) {
                context.startActivity(new Intent(context, SCInterstitialActivity.class));
                shown = true;
            } else if (nativeAdLoader != null && nativeAdLoader.isAdLoaded()) {
                context.startActivity(new Intent(context, SCInterstitialActivity.class));
                shown = true;
            }

        } catch (Exception e) {

        }
        return shown;
    }

    /**
     * Same order as getNativeAdWithFallback, but with the battery layouts and no AdMob fallback.
     */
    public ViewGroup getBatteryNativeAd(Context context, ViewGroup container, String placement, boolean facebook, boolean cardView) {
        ViewGroup nativeAd = null;
        if (facebook) {
            nativeAd = FacebookNativeHolder.getInstance(placement).getNativeAdView(context, container, R.layout.native_ad_battery_layout, cardView);
        }
        if (nativeAd == null) {
            if (nativeAdLoader == null) {
                nativeAdLoader = new DapNativeAdLoader(context, 135689);
            }
            nativeAd = nativeAdLoader.getBatteryNativeAdView(context, container, true);
        }
        return nativeAd;
    }

    /**
     * Warms both sources for the placement; DapNativeAdLoader.loadAd returns early if an ad is
     * already loaded.
     */
    public void preloadNativeAd(Context context, String placement) {
        FacebookNativeHolder.getInstance(placement).loadAd(context);
        if (nativeAdLoader == null) {
            nativeAdLoader = new DapNativeAdLoader(context, 135689);
        }
        nativeAdLoader.loadAd();
    }
}
