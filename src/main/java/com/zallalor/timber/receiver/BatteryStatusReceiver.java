/*
 * Turns the system's battery broadcasts into bus events. A battery-changed broadcast has its
 * extras copied into a time-stamped `BatteryEvent`, which goes out on the default EventBus.
 * Battery-low and battery-okay broadcasts each post an empty marker event instead. The receiver is
 * registered at run time by `MainService`, so it only hears these broadcasts while that service is
 * alive.
 */
package com.zallalor.timber.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.zallalor.timber.placeholder.BatteryEvent;
import com.zallalor.timber.events.BatteryLowEvent;
import com.zallalor.timber.events.BatteryOkayEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a battery event when receive {@link Intent#ACTION_BATTERY_CHANGED}
 */
public class BatteryStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("BatteryStatusReceiver", "-----onReceive  action:" + action);
        // Only these three actions are handled; any other action is ignored and nothing is posted.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            BatteryEvent event = new BatteryEvent();
            // The keys are the standard `BatteryManager` extra names. Level and scale both default
            // to 100, so a broadcast without them reads as a full battery rather than zero.
            event.level = intent.getIntExtra("level", 100);
            event.scale = intent.getIntExtra("scale", 100);
            event.plugged = intent.getIntExtra("plugged", 0);
            event.health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            event.status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            event.temperature = intent.getIntExtra("temperature", 0);
            event.voltage = intent.getIntExtra("voltage", 0);
            // A missing "present" extra counts as a battery being present. `technology` has no
            // default and can be null.
            event.present = intent.getBooleanExtra("present", true);
            event.technology = intent.getStringExtra("technology");
            // The timestamp is the time of receipt, not the time the system measured the values.
            event.timestamp = System.currentTimeMillis();
            Log.d("BatteryStatusReceiver", "level=" + event.level + ", scale=" + event.scale
                    + ", plugged=" + event.plugged + ", health=" + event.health + ", status="
                    + event.status + ", temperature=" + event.temperature
                    + ", voltage=" + event.voltage
                    + ", present=" + event.present
                    + ", technology=" + event.technology);
            // Subscribers get the whole snapshot in one object, so they never need to read the
            // intent themselves.
            EventBus.getDefault().post(event);

        } else if(action.equals(Intent.ACTION_BATTERY_LOW)) {//低电量
            EventBus.getDefault().post(new BatteryLowEvent());
        } else if(action.equals(Intent.ACTION_BATTERY_OKAY)) {//电量充足
            EventBus.getDefault().post(new BatteryOkayEvent());
        }
    }
}
