package com.zallalor.timber.data;

/**
 * One battery property as read by BatteryStatsReader.
 */
public class BatteryStat {

    public final String name;
    public final long value;

    public BatteryStat(String name, long value) {
        this.name = name;
        this.value = value;
    }
}
