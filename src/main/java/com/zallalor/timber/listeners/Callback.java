/*
 * Callback pair for reporting a new integer position and for a reset.
 */
package com.zallalor.timber.listeners;

public interface Callback {

	public void onPositionChanged(int newPosition);

	public void onReset();
}
