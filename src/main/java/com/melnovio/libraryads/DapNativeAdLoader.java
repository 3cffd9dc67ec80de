package com.melnovio.libraryads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.c_2;
import com.duapps.ad.e_2;

public class DapNativeAdLoader {
    // SDK configuration listing the native placement id
    private static String placementConfigJson = "{" +
            "   \"native\":[" +
            "      {" +
            "         \"pid\":\"135689\"" +
            "      }" +
            "   ]" +
            "}";

    public static void initSdk(Context context) {
        com.duapps.ad.base.a_2.a(context, placementConfigJson);
    }

    private Context appContext;

    private e_2 nativeAd;

    private int mPID = 0;

    private int adsShown = 0;

    public DapNativeAdLoader(Context context, int placementId) {
        appContext = context.getApplicationContext();
        mPID = placementId;
    }

    public ViewGroup inflateAdView(Context context, ViewGroup container, int layoutId, boolean cardview) {
        ViewGroup nativeAdView = null;
        // limit displays to 3 times
        if (adsShown < 3) {
            if (nativeAd != null && nativeAd.a()) {
                e_2 ad = nativeAd;
                nativeAd = null;
                loadAd();
                RelativeLayout adView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, container, false);
                nativeAdView = adView;
                RelativeLayout mainContainer = (RelativeLayout) adView.findViewById(R.id.native_ad_unit);
                ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                ImageView media = (ImageView) adView.findViewById(R.id.native_ad_media);
                TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                Button download = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                TextView desc = (TextView) adView.findViewById(R.id.native_ad_body);
                try {
                    com.bumptech.glide.Glide.with(context).load(ad.f()).fitCenter().into(icon);
                    com.bumptech.glide.Glide.with(context).load(ad.g()).fitCenter().into(media);
                } catch (Exception e) {
                }
                title.setText(ad.d());
                desc.setText(ad.e());
                download.setText(ad.h());
                ad.a(mainContainer);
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
        return nativeAd != null && nativeAd.a();
    }

    public ViewGroup getFullNativeAdView(Context context, ViewGroup container, boolean cardview) {
        return inflateAdView(context, container, R.layout.native_ad_du_full_layout, cardview);
    }

    public void loadAd() {
        Log.d("DapNativeAdLoader", "loadAd mPID = " + mPID);
        if (isAdLoaded() || mPID == 0) {
            return;
        }
        if (nativeAd == null) {
            nativeAd = new e_2(appContext, mPID, 1);
        }
        nativeAd.a(new c_2() {
            @Override
            public void a(e_2 nativeAd, com.duapps.ad.a_2 reason) {
                Log.d("DapNativeAdLoader", "onError = " + reason.a());
            }

            @Override
            public void a(e_2 nativeAd) {
                Log.d("DapNativeAdLoader", "onAdLoaded ... 2");
                Log.d("DapNativeAdLoader", "onAdLoaded ... getImageUrl = " + nativeAd.g());
            }

            @Override
            public void b(e_2 nativeAd) {
                Log.d("DapNativeAdLoader", "onClick ... 3");
            }

        });
        nativeAd.c();
    }

    public ViewGroup getBatteryNativeAdView(Context context, ViewGroup container, boolean cardview) {
        return inflateAdView(context, container, R.layout.native_ad_du_battery_layout, cardview);
    }
}
