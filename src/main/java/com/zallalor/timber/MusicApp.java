package com.zallalor.timber;

import android.app.Application;
import android.content.Intent;

import com.melnovio.libraryads.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.permissions.PermissionHelper;
import com.zallalor.timber.service.MainService;
import com.zallalor.timber.startup.TagManagerInitializer;
import com.zallalor.timber.ui.RateUs;

import java.util.HashMap;
import java.util.Map;

/**
 * Process start: image loader, rating counters, remote config, ads, permissions, the lock-screen
 * service and the media store observers.
 */
public class MusicApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RateUs.getInstance().init(this);
        TagManagerInitializer.initialize(this);
        PermissionHelper.init(this);

        // The Facebook placements are the app's own; no AdMob unit is configured anywhere.
        Map<String, String> adConfig = new HashMap<>();
        adConfig.put("facebook_pid_native", getString(R.string.fb_main_top));
        adConfig.put("facebook_pid_interstitial", getString(R.string.fb_welcome));
        AdManager.getInstance().init(this);
        AdManager.getInstance().preload(this, adConfig);

        startService(new Intent(this, MainService.class));
        SongLibrary.getInstance(this).registerObserver();
        PlaylistManager.getInstance(this).registerObserver();
    }
}
