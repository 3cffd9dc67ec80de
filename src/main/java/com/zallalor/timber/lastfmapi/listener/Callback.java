/*
 * Listener with no payload that reports whether an operation succeeded or failed.
 */
package com.zallalor.timber.lastfmapi.listener;

public interface Callback {

    void onSuccess();
    void onFailure();
}
