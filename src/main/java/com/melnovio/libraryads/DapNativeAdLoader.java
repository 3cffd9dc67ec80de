package com.melnovio.libraryads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.DuAdNetwork;

/**
 * Wraps one DU native ad slot for a placement id. loadAd requests an ad into nativeAd, and the
 * callbacks only log, so readiness is checked through isAdLoaded. inflateAdView takes the loaded
 * ad, starts loading its replacement at once, fills the given layout with the ad's title,
 * description, call-to-action and Glide images, and registers the container for clicks. The three
 * get*View methods differ only in layout. After three filled views an instance returns null and
 * stops loading.
 */
public class DapNativeAdLoader {
    // SDK configuration listing the native placement id
    private static String placementConfigJson = "{" +
            "   \"native\":[" +
            "      {" +
            "         \"pid\":\"135689\"" +
            "      }" +
            "   ]" +
            "}";

    /**
     * Hands the config string to the SDK; AdManager.preload calls it with the stored Application.
     */
    public static void initSdk(Context context) {
        DuAdNetwork.init(context, placementConfigJson);
    }

    /**
     * The application context keeps the loader and its ads from holding an activity.
     */
    private Context appContext;

    private DuNativeAd nativeAd;

    /**
     * 0 means no placement, and loadAd then does nothing.
     */
    private int mPID = 0;

    /**
     * Counts views filled by this instance and is never reset, so the cap lasts as long as the
     * instance.
     */
    private int adsShown = 0;

    public DapNativeAdLoader(Context context, int placementId) {
        appContext = context.getApplicationContext();
        mPID = placementId;
    }

    /**
     * Returns null when the cap is reached or no ad is ready; in the second case it starts a load
     * so a later call can succeed.
     */
    public ViewGroup inflateAdView(Context context, ViewGroup container, int layoutId, boolean cardview) {
        ViewGroup nativeAdView = null;
        // limit displays to 3 times
        if (adsShown < 3) {
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                // The ad moves to a local and the field is cleared before loadAd, because loadAd
                // returns early while an ad is loaded; this way a new DuNativeAd is requested for
                // the next view.
                DuNativeAd ad = nativeAd;
                nativeAd = null;
                loadAd();
                // Inflated without attaching, so the caller adds it; the layout's root and ad
                // views must be RelativeLayout, ImageView, TextView and Button to match these
                // casts.
                RelativeLayout adView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, container, false);
                nativeAdView = adView;
                RelativeLayout mainContainer = (RelativeLayout) adView.findViewById(R.id.native_ad_unit);
                ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                ImageView media = (ImageView) adView.findViewById(R.id.native_ad_media);
                TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                Button download = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                TextView desc = (TextView) adView.findViewById(R.id.native_ad_body);
                // Image loading errors are swallowed so the text fields and click registration
                // still run.
                try {
                    com.bumptech.glide.Glide.with(context).load(ad.getIconUrl()).fitCenter().into(icon);
                    com.bumptech.glide.Glide.with(context).load(ad.getImageUrl()).fitCenter().into(media);
                } catch (Exception e) {
                }
                title.setText(ad.getTitle());
                desc.setText(ad.getShortDesc());
                download.setText(ad.getCallToAction());
                // Registers the whole ad unit, so taps anywhere on it go to the ad.
                ad.registerViewForInteraction(mainContainer);
                // Counted only once a view is actually filled.
                adsShown++;
            } else {
                loadAd();
            }
        }

        return nativeAdView;
    }

    public ViewGroup getNativeAdView(Context context, ViewGroup container, boolean cardview) {
        return inflateAdView(context, container, R.layout.native_ad_du_layout, cardview);
    }

    public boolean isAdLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public ViewGroup getFullNativeAdView(Context context, ViewGroup container, boolean cardview) {
        return inflateAdView(context, container, R.layout.native_ad_du_full_layout, cardview);
    }

    public void loadAd() {
        Log.d("DapNativeAdLoader", "loadAd mPID = " + mPID);
        // An already loaded ad is kept rather than replaced.
        if (isAdLoaded() || mPID == 0) {
            return;
        }
        if (nativeAd == null) {
            nativeAd = new DuNativeAd(appContext, mPID, 1);
        }
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onError(DuNativeAd nativeAd, AdError reason) {
                Log.d("DapNativeAdLoader", "onError = " + reason.getErrorCode());
            }

            @Override
            public void onAdLoaded(DuNativeAd nativeAd) {
                Log.d("DapNativeAdLoader", "onAdLoaded ... 2");
                Log.d("DapNativeAdLoader", "onAdLoaded ... getImageUrl = " + nativeAd.getImageUrl());
            }

            @Override
            public void onClick(DuNativeAd nativeAd) {
                Log.d("DapNativeAdLoader", "onClick ... 3");
            }

        });
        // The result arrives through the listener; callers poll isAdLoaded.
        nativeAd.load();
    }

    public ViewGroup getBatteryNativeAdView(Context context, ViewGroup container, boolean cardview) {
        return inflateAdView(context, container, R.layout.native_ad_du_battery_layout, cardview);
    }
}
