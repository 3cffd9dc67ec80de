package com.melnovio.libraryads;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Displays the full native ad that AdManager.showInterstitial launched, as a full-screen activity
 * with a tinted translucent status bar. onCreate sets the layout before showNativeAd, since that
 * method looks up R.id.activity_interstitial. When AdManager returns a view, it replaces the
 * layout's children, wires the ad's close button to finish and records the show time that
 * throttles the next interstitial; otherwise the activity finishes at once.
 */
public class SCInterstitialActivity extends AppCompatActivity {

    private void showNativeAd() {
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_interstitial);
        // May take the loaded DU ad and count it against that loader's three-show cap.
        ViewGroup nativeAdView = AdManager.getInstance().getNativeAd(this, rootView, AdManager.getInstance().adPlacement);
        if (nativeAdView != null) {
            rootView.removeAllViews();
            rootView.addView(nativeAdView);

            // The ad layout must contain ad_close_btn, or the listener call fails on null.
            ImageView closeBtn = (ImageView) nativeAdView.findViewById(R.id.ad_close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Recorded only when a view is shown, so a failed attempt does not start the one-hour
            // wait.
            AdManager.getInstance().lastInterstitialTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean status) {
        if (status) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        // FLAG_TRANSLUCENT_STATUS exists only from KitKat onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // ARGB with alpha 0x20 (32 of 255) over black: a faint dark tint behind the status bar.
        tintManager.setStatusBarTintColor(Color.parseColor("#20000000"));

        showNativeAd();
    }


}
