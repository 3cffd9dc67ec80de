/*
 * A plain mutable holder with public fields and no behavior; each field is zero, false or null
 * until it is set.
 */
package com.zallalor.timber.placeholder;

/**
 * The battery state from one ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryEvent {
    public int level;
    public int scale;
    public int plugged;
    public int health;
    public int status;
    public int temperature;
    public int voltage;
    public boolean present;
    public String technology;
    public long timestamp;
}
