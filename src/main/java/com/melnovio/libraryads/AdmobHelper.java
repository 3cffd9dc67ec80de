package com.melnovio.libraryads;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.k;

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

    private String bannerId, nativeExpressId, interstitialId;

    private ViewGroup cachedView;

    public ViewGroup createNativeAdView(Context context, ViewGroup rootView) {
        int width = (int) (rootView.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density) - 4;
        int height = (int) (rootView.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density) - 4;

        int adWidth = width > height ? height : width;
        if (adWidth < 0) adWidth = 296;
        Log.d("AdmobHelper", "getCustomNative width = " + width);
        Log.d("AdmobHelper", "getCustomNative height = " + height);
        if (nativeExpressId == null || context == null) {
            return null;
        }
        final i adView = new i(context);
        adView.setAdSize(new d_2(adWidth, adWidth));
        adView.setAdUnitId(nativeExpressId);

        adView.setVideoOptions(new k.a_2().a(true).a());


        final j videoController = adView.getVideoController();
        videoController.a(new j.a_2() {

            @Override
            public void a() {
                super.a();

            }
        });
        adView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void k() {
                if (videoController.b()) {
                    Log.d("AdmobHelper", "hasVideoContent true");
                } else {
                    Log.d("AdmobHelper", "hasVideoContent false");
                }
                cachedView = adView;
            }

            @Override
            public void a(int errorCode) {
                Log.d("AdmobHelper", "onAdFailedToLoad i");
            }
        });

        // registered test devices
        c_2 request = new c_2.a_2()
                .b("5A07BEF3672FCACD302DB9EC925CD7A6")
                .b("F29C33E86A99F3D0F72D27EC7B6F344D")
                .b("1E8672D91F23CBDD60C288B134353798")
                .a();
        adView.a(request);
        ViewGroup temp = cachedView;
        cachedView = null;
        return temp;
    }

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
