/*
 * Caches one Facebook native ad per placement id and binds it into an inflated view. Callers get
 * the shared holder from getInstance, call loadAd to start a fetch, check isAdLoaded, and then
 * call getNativeAdView. That method hands the loaded ad out once and clears it, so the next loadAd
 * fetches a fresh one. The loading flag and two failure timestamps live on the holder, are set by
 * the ad listener, and hold back later loadAd calls after errors.
 */
package com.melnovio.libraryads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookNativeHolder {
    /**
     * Keyed by placement id, so every getInstance call with the same id shares one cached ad, one
     * loading flag and one pair of throttle timestamps.
     */
    private static Map<String, FacebookNativeHolder> sHolders = new HashMap<>();
    private NativeAd mNativeAd = null;
    /**
     * Epoch millis of the last error with code 1001, 2000 or 2001; it starts at 0, so it never
     * holds back the first loadAd.
     */
    private long mNativeFailTime = 0;
    /**
     * Epoch millis of the last error with code 1002; like the field above, it starts at 0 and so
     * does not block the first load.
     */
    private long mNativeFailTimeTooFrequent = 0;
    /**
     * True from the load request until the listener reports either success or an error; while it
     * is set, further loadAd calls do nothing.
     */
    private boolean mIsLoading = false;
    private String mPid;

    public FacebookNativeHolder(String pid) {
        this.mPid = pid;
    }

    public static FacebookNativeHolder getInstance(String pid) {
        FacebookNativeHolder holder = sHolders.get(pid);
        if (holder == null) {
            synchronized (FacebookNativeHolder.class) {
                if (holder == null) {
                    holder = new FacebookNativeHolder(pid);
                    sHolders.put(pid, holder);
                }
            }
        }
        return holder;
    }

    public ViewGroup getNativeAdView(Context context, ViewGroup adViewContainer, int layoutId, boolean fullAd) {
        ViewGroup adView = null;
        Log.d("FacebookNativeHolder", "getNative pid = " + this.mPid);
        // Returns null when no ad has finished loading, so callers must check the result before
        // adding it to a container.
        if (this.mNativeAd != null && this.mNativeAd.isAdLoaded()) {
            NativeAd ad = this.mNativeAd;
            // Clearing the field before binding means each loaded ad is shown only once;
            // afterwards isAdLoaded is false and the next loadAd builds a new NativeAd.
            this.mNativeAd = null;
            // The layout's root must be a RelativeLayout that contains every id looked up below;
            // otherwise the cast or a later setText call fails.
            adView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, adViewContainer, false);
            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setTypeface(FontUtils.getTitleTypeface(context));
            nativeAdTitle.setText(ad.getAdTitle());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdBody.setTypeface(FontUtils.getBodyTypeface(context));
            nativeAdBody.setText(ad.getAdBody());
            nativeAdCallToAction.setTypeface(FontUtils.getTitleTypeface(context));
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);
            nativeAdMedia.setNativeAd(ad);
            ((LinearLayout) adView.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(context, ad, true));
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdCallToAction);
            // Without fullAd only the call-to-action button takes clicks; with it, the title and
            // the media view take clicks too.
            if (fullAd) {
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdMedia);
            }
            ad.registerViewForInteraction(adView, clickableViews);
        }
        return adView;
    }

    public void loadAd(Context context) {
        Log.d("FacebookNativeHolder", "loadSingleNative start");
        Log.d("FacebookNativeHolder", "loadNative pid = " + this.mPid);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // A loaded ad that has not yet been claimed is kept rather than replaced.
        if (this.mNativeAd != null && this.mNativeAd.isAdLoaded()) {
            Log.d("FacebookNativeHolder", "loadSingleNative is AdLoaded");
        } else if (this.mPid != null) {

            if (this.mIsLoading) {
                Log.d("FacebookNativeHolder", "loadSingleNative mIsLoading");
            } else {
                long noFillDuration = System.currentTimeMillis() - this.mNativeFailTime;
                Log.d("FacebookNativeHolder", "no fill duration = " + noFillDuration);
                // Example: after a 1001 error at time T, a call at T+20000 ms is skipped, and a
                // call at T+31000 ms goes on to the next check.
                if (noFillDuration >= 30000) {
                    long tooFrequentDuration = System.currentTimeMillis() - this.mNativeFailTimeTooFrequent;
                    Log.d("FacebookNativeHolder", "too frequent duration = " + tooFrequentDuration);
                    // After a 1002 error, loads stay blocked for 1800000 ms, which is 30 minutes.
                    if (tooFrequentDuration >= 1800000) {
                        // An existing NativeAd that has not loaded is reused, but a new listener
                        // is attached on every attempt.
                        if (this.mNativeAd == null) {
                            this.mNativeAd = new NativeAd(context, this.mPid);
                        }
                        this.mNativeAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d("FacebookNativeHolder", "onAdLoaded");
                                // mNativeAd stays in place so that getNativeAdView can claim it.
                                FacebookNativeHolder.this.mIsLoading = false;
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.d("FacebookNativeHolder", "onAdError " + adError.getErrorMessage());
                                // Codes other than these four clear the ad and the loading flag
                                // but start no wait, so the next loadAd may retry at once.
                                switch (adError.getErrorCode()) {
                                    case 1001:
                                    case 2000:
                                    case 2001:
                                        FacebookNativeHolder.this.mNativeFailTime = System.currentTimeMillis();
                                        break;
                                    case 1002:
                                        FacebookNativeHolder.this.mNativeFailTimeTooFrequent = System.currentTimeMillis();
                                        break;
                                }
                                // Dropping the failed ad makes the next permitted loadAd construct
                                // a new one.
                                FacebookNativeHolder.this.mNativeAd = null;
                                FacebookNativeHolder.this.mIsLoading = false;
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }
                        });
                        // Only images are pre-cached with the ad.
                        this.mNativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.IMAGE));
                        this.mIsLoading = true;
                    }
                }
            }
        }
    }

    public boolean isAdLoaded() {
        return this.mNativeAd != null && this.mNativeAd.isAdLoaded();
    }
}
