/*
 * Keeps AdMob ad unit ids taken from a config map and builds square native express views. preload
 * copies up to three ids, but only nativeExpressId is read in this class. createNativeAdView sizes
 * a square from the container, starts a load on a new view and returns whatever view an earlier
 * load stored in cachedView, clearing it. That stored view is set only inside onAdLoaded, so the
 * result is null until some earlier request has finished loading.
 */
package com.melnovio.libraryads;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.util.Map;

public class AdmobHelper {

    private static AdmobHelper instance;

    public static AdmobHelper getInstance() {
        if (instance == null) {
            synchronized (AdmobHelper.class) {
                if (instance == null) {
                    instance = new AdmobHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each stays null until preload sees its key; createNativeAdView returns null while
     * nativeExpressId is null.
     */
    private String bannerId, nativeExpressId, interstitialId;

    /**
     * Written by the onAdLoaded callback; handed out and cleared by the next createNativeAdView
     * call.
     */
    private ViewGroup cachedView;

    public ViewGroup createNativeAdView(Context context, ViewGroup rootView) {
        // Converts the container's pixels to dp and keeps a 4 dp margin: 1080 px at density 3.0
        // gives 360 - 4 = 356 dp.
        int width = (int) (rootView.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density) - 4;
        int height = (int) (rootView.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density) - 4;

        // The square side is the smaller dimension. An unmeasured container gives 0 / density - 4
        // = -4, which falls back to 296 dp.
        int adWidth = width > height ? height : width;
        if (adWidth < 0) adWidth = 296;
        Log.d("AdmobHelper", "getCustomNative width = " + width);
        Log.d("AdmobHelper", "getCustomNative height = " + height);
        // The check comes after sizing, so the size logs are written even when no view is built.
        if (nativeExpressId == null || context == null) {
            return null;
        }
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(new AdSize(adWidth, adWidth));
        adView.setAdUnitId(nativeExpressId);

        adView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());


        final VideoController videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (videoController.hasVideoContent()) {
                    Log.d("AdmobHelper", "hasVideoContent true");
                } else {
                    Log.d("AdmobHelper", "hasVideoContent false");
                }
                // Keeps this loaded view for the next createNativeAdView call to return.
                cachedView = adView;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdmobHelper", "onAdFailedToLoad i");
            }
        });

        // registered test devices
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("5A03185A5236F041868B208C89C5CD04")
                .addTestDevice("F2A9933B9FE2F013708208A10F658407")
                .addTestDevice("1EEE9523C110B8880027315A19E5A334")
                .build();
        // The load is asynchronous, so temp holds the view from an earlier request, not this
        // adView.
        adView.loadAd(request);
        ViewGroup temp = cachedView;
        cachedView = null;
        return temp;
    }

    /**
     * A null map or a missing key leaves the earlier value in place.
     */
    public void preload(final Context context, final Map<String, String> myConfig) {
        Log.d("AdmobHelper", "preload start");
        if (myConfig != null && myConfig.containsKey("admob_pid_banner")) {
            bannerId = myConfig.get("admob_pid_banner");
        }
        if (myConfig != null && myConfig.containsKey("admob_pid_native_express")) {
            nativeExpressId = myConfig.get("admob_pid_native_express");
        }
        if (myConfig != null && myConfig.containsKey("admob_pid_interstitial")) {
            interstitialId = myConfig.get("admob_pid_interstitial");
        }
    }

}
