/*
 * Shows a custom lock screen when the screen turns on, and preloads a native ad when it turns off.
 * Each broadcast reads the music-playing and lock-enabled settings from `AppSettings`, and the
 * charging state from `BatteryStatus`. From these it picks either the music lock (key 1) or the
 * charging lock (key 2). Music takes priority over charging. An analytics event is logged for each
 * case, including the default case where neither lock applies.
 */
package com.zallalor.timber.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.MusicLockActivity;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.data.BatteryStatus;
import com.zallalor.timber.ui.AppSettings;
import com.melnovio.libraryads.AdManager;

public class ScreenStatusReceiver extends BroadcastReceiver {

    /**
     * This is overwritten at the start of every `onReceive`, so it only holds the value read for
     * the current broadcast.
     */
    private boolean isPlaying = false;

    /**
     * `key` is passed to `MusicLockActivity` as "key_type". `onReceive` uses 1 for the music lock
     * and 2 for the charging lock.
     */
    public static void startLockActivity(int key, Context context) {
        Intent i = new Intent(context, MusicLockActivity.class);
        // `FLAG_ACTIVITY_NEW_TASK` is required to start an activity from a non-activity context
        // such as a receiver. The single-top and reorder-to-front flags bring an existing lock
        // activity forward instead of stacking a new one. The exclude-from-recents flag keeps it
        // out of the recent-apps list.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_FROM_BACKGROUND);
        i.putExtra("key_type", key);
        context.startActivity(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ScreenStatusReceiver","onReceive ScreenStatusReceiver:"+action);
        final AppSettings appSettings = AppSettings.getInstance(context);
        // The settings and charging state are read fresh on every broadcast, so a change takes
        // effect on the next screen on or off.
        isPlaying = appSettings.isMusicPlaying(context);
        boolean isCharging = BatteryStatus.getInstance().isCharging();
        if (action.equals(Intent.ACTION_SCREEN_ON)) { //屏幕唤醒
            Log.d("ScreenStatusReceiver","onReceive isPlaying:"+isPlaying+", ScreenLock():"+appSettings.isScreenLockEnabled(context)
                    +"  charging lock:"+appSettings.isChargingLockEnabled(context)+"    charging:"+isCharging);
            if (isPlaying && appSettings.isScreenLockEnabled(context)) {
                Analytics.logEvent("playing_screen_show");
                // Starting the activity is skipped when the lock screen is already resumed, but
                // the analytics event is still logged.
                if (!MusicLockActivity.isLockScreenResumed()) {
                    startLockActivity(1, context);
                }
            } else if (isCharging && appSettings.isChargingLockEnabled(context)) {
                Analytics.logEvent("battery_screen_show");
                if (!MusicLockActivity.isLockScreenResumed()) {
                    startLockActivity(2, context);
                }
            } else {
                Analytics.logEvent("lock_screen_default");
            }

        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {//屏幕锁屏
            Analytics.logEvent("lock_screen_off");
            // The same priority as on screen-on decides which ad placement to preload. The
            // placement ID comes from a string resource, so the ad is fetched while the screen is
            // off for the lock screen the next screen-on would show. With neither lock enabled,
            // nothing is preloaded.
            if (isPlaying && appSettings.isScreenLockEnabled(context)) {
                AdManager.getInstance().preloadNativeAd(context, context.getResources().getString(R.string.fb_music_lock));
            } else if (isCharging && appSettings.isChargingLockEnabled(context)) {
                AdManager.getInstance().preloadNativeAd(context, context.getResources().getString(R.string.fb_battery_lock));
            }

        }
    }
}
