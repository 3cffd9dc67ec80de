package com.zallalor.timber.events;

/**
 * BatteryStatus has read new battery stats.
 */
public class BatteryStatsReadEvent {
}
