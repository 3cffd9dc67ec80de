package com.zallalor.timber.events;

/**
 * The system reported a low battery.
 */
public class BatteryLowEvent {
}
