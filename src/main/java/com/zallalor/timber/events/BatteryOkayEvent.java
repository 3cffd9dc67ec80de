package com.zallalor.timber.events;

/**
 * The system reported the battery okay again after low.
 */
public class BatteryOkayEvent {
}
