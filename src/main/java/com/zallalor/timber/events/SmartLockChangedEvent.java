package com.zallalor.timber.events;

/**
 * A lock screen setting was switched off; an open lock screen closes.
 */
public class SmartLockChangedEvent {
}
