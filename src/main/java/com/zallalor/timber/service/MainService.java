/*
 * Keeps the app's screen and battery receivers registered for as long as the service runs. On
 * creation it initialises the shared `BatteryStatus` singleton, then registers the receivers. It
 * unregisters them when destroyed. It cannot be bound, and asks to be restarted if the system
 * kills it.
 */
package com.zallalor.timber.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zallalor.timber.data.BatteryStatus;
import com.zallalor.timber.receiver.BatteryStatusReceiver;
import com.zallalor.timber.receiver.ScreenStatusReceiver;

public class MainService extends Service {
    private ScreenStatusReceiver screenReceiver;
    private BatteryStatusReceiver batteryReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before the receivers are registered, so `BatteryStatus` is set up before
        // `ScreenStatusReceiver` can query its charging state.
        BatteryStatus.getInstance().init(this);
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts can only be received by a receiver registered at run time
        // like this, not one declared in the manifest.
        this.registerReceiver(screenReceiver, screenFilter);

        batteryReceiver = new BatteryStatusReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // `ACTION_BATTERY_CHANGED` is a sticky broadcast, so this registration also delivers the
        // current battery state to the receiver straight away.
        this.registerReceiver(batteryReceiver, batteryFilter);
    }

    @Override
    public void onDestroy() {
        // Each receiver is registered exactly once in `onCreate`, so each is unregistered exactly
        // once here, before the superclass teardown.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // `START_STICKY` has the system recreate the service after it is killed. The receivers are
        // then registered again in `onCreate`, and the intent, which may be null on restart, is
        // never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
