/*
 * Reads four battery properties from BatteryManager on each call and returns them as named
 * BatteryStat values. The list always has the same order: current_now, current_average,
 * charge_counter, capacity. Below Lollipop the list is empty.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the battery's current, charge and capacity from BatteryManager (Lollipop and later; an
 * empty list before).
 */
public class BatteryStatsReader {

    private final BatteryManager batteryManager;

    public BatteryStatsReader(Context context) {
        // The manager is looked up once and reused by every readStats call.
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    public List<BatteryStat> readStats() {
        List<BatteryStat> stats = new ArrayList<>();
        // getLongProperty was added in Lollipop, so older systems skip all four reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stats.add(new BatteryStat("current_now", batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)));
            stats.add(new BatteryStat("current_average", batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)));
            stats.add(new BatteryStat("charge_counter", batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)));
            stats.add(new BatteryStat("capacity", batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
        }
        return stats;
    }
}
