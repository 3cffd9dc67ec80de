/*
 * Runs a splash screen that zooms the background and slides the logo in. On Android M and later it
 * requests any missing permissions from a fixed list; below M it goes straight on. Once nothing is
 * missing, it preloads a native ad and posts a Runnable that runs 6 seconds later. That Runnable
 * starts MainActivity, tries an interstitial and finishes the splash. Refusing any permission
 * shows a toast and closes the activity. The pending Runnable is kept in openMain so onDestroy can
 * cancel it.
 */
package com.zallalor.timber.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.ui.AppInfoUtils;
import com.melnovio.libraryads.AdManager;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity {

    private RelativeLayout contentLayout;
    private Runnable openMain;

    private void log(String content) {
        Log.d(getClass().getSimpleName(), content);
    }

    private void navigateToMainAfterAd() {
        AdManager.getInstance().preloadNativeAd(this, getResources().getString(R.string.fb_welcome));
        // Posted on the content view so it runs on the UI thread after 6000 ms and can be
        // cancelled through removeCallbacks with the saved reference.
        contentLayout.postDelayed(openMain = new Runnable() {
            @Override
            public void run() {
                try {
                    // MainActivity is started before the interstitial is shown. When no
                    // interstitial is shown, a native ad for another placement is preloaded
                    // instead. Any exception inside is swallowed; if one is thrown before finish,
                    // the splash stays open.
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    Analytics.trackAdSettings("largeAction_default useFb_default network_"
                            + AppInfoUtils.getNetworkType(WelcomeActivity.this) + " screen_"
                            + AppInfoUtils.isScreenOn(WelcomeActivity.this));
                    if (AdManager.getInstance().showInterstitial(WelcomeActivity.this,
                            getResources().getString(R.string.fb_welcome))) {
                        Analytics.trackFullScreenAd("full screen welcome");
                    } else {
                        AdManager.getInstance().preloadNativeAd(WelcomeActivity.this, getResources().getString(R.string.fb_play_list_back));
                    }
                    WelcomeActivity.this.finish();
                } catch (Exception ignored) {
                }
            }
        }, 6000);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the request only from permissions not yet granted, in list order. For example, if
     * only both storage permissions are missing, the tag becomes
     * "_android.permission.WRITE_EXTERNAL_STORAGE_android.permission.READ_EXTERNAL_STORAGE".
     * Request code 1 is the one onRequestPermissionsResult handles. With nothing missing, it moves
     * straight on to the delayed navigation.
     */
    public void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE};
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.size() > 0) {
            StringBuilder tagPermission = new StringBuilder("");
            String[] request = new String[missingPermissions.size()];
            for (int i = 0; i < missingPermissions.size(); i++) {
                request[i] = missingPermissions.get(i);
                tagPermission.append("_").append(request[i]);
            }
            log("request:" + tagPermission.toString());
            Analytics.trackPermission("permission_request" + tagPermission.toString());
            ActivityCompat.requestPermissions(this, request, 1);
        } else {
            navigateToMainAfterAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_welcome);

        contentLayout = (RelativeLayout) findViewById(R.id.content);
        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The display size is only logged; nothing below uses it.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        log("width = " + width);
        log("height = " + height);

        ImageView imageView = (ImageView) findViewById(R.id.item_bg);
        // A top-left pivot makes the 1.1 zoom over 5 seconds grow to the right and downward
        // instead of from the centre.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        float scale = 1.1f;
        imageView.animate().setDuration(5000)
                .scaleX(scale).scaleY(scale).withLayer();

        ImageView logo = (ImageView) findViewById(R.id.item_logo);
        // The logo starts 600 px below its place and fully transparent, then slides up and fades
        // in over 3 seconds.
        logo.setTranslationY(600);
        logo.setAlpha(0f);
        logo.animate().setDuration(3000).alpha(1f)
                .translationY(0).withLayer();
        // Runtime permission requests exist only from M on; older versions hold install-time
        // grants and skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            navigateToMainAfterAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends drops the pending move to MainActivity.
        contentLayout.removeCallbacks(openMain);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The first refused permission logs, shows the toast and finishes, so later
                // results are not logged. An empty result array skips the block and leaves the
                // splash with nothing scheduled.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            log("permissionGranted:" + permissions[i]);
                            Analytics.trackPermission("permission_granted_" + permissions[i]);
                        } else {
                            log("permissionRefused:" + permissions[i]);
                            Analytics.trackPermission("permission_refused_" + permissions[i]);
                            Toast.makeText(this, R.string.alert_permission_deny, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                    // Re-runs the check once, which moves on to MainActivity when nothing is
                    // missing.
                    requestPermissions();
                }
                break;
        }
    }
}
