package com.zallalor.timber.events;

/**
 * A minute of the trickle-charge window has passed.
 */
public class UpdateTrickleTime {
}
