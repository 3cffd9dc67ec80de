/*
 * Turns usage events into log lines. There is one public static method per event; each passes its
 * own name and the given value to the private log method. No events are stored or counted, and all
 * methods behave the same, so adding an event means adding one more line in the same form.
 */
package com.zallalor.timber.analytics;

import android.util.Log;

/**
 * Usage events. There is no analytics service: each event is written to the log as its name and
 * its value.
 */
public class Analytics {

    /**
     * Writes at info level with the tag "Analytics". For example, logScreen("Home") writes
     * "logScreen: Home". A null value is printed as "null" by string joining.
     */
    private static void log(String event, String value) {
        Log.i("Analytics", event + ": " + value);
    }

    /**
     * The event text is written out by hand in each method. It matches the method name, so a log
     * line names the method that wrote it.
     */
    public static void logAdConfig(String value) { log("logAdConfig", value); }
    public static void logAdEvent(String value) { log("logAdEvent", value); }
    public static void logAdRequest(String value) { log("logAdRequest", value); }
    public static void logAdShown(String value) { log("logAdShown", value); }
    public static void logDeleteEvent(String value) { log("logDeleteEvent", value); }
    public static void logEvent(String value) { log("logEvent", value); }
    public static void logFavorite(String value) { log("logFavorite", value); }
    public static void logFlingBackward(String value) { log("logFlingBackward", value); }
    public static void logFlingForward(String value) { log("logFlingForward", value); }
    public static void logMoreClick(String value) { log("logMoreClick", value); }
    public static void logNativeAdConfig(String value) { log("logNativeAdConfig", value); }
    public static void logNativeAdShown(String value) { log("logNativeAdShown", value); }
    public static void logNext(String value) { log("logNext", value); }
    public static void logPageView(String value) { log("logPageView", value); }
    public static void logPlayPause(String value) { log("logPlayPause", value); }
    public static void logPrevious(String value) { log("logPrevious", value); }
    public static void logQueueClick(String value) { log("logQueueClick", value); }
    public static void logRateUsEvent(String value) { log("logRateUsEvent", value); }
    public static void logRepeat(String value) { log("logRepeat", value); }
    public static void logScreen(String value) { log("logScreen", value); }
    public static void logSearchOpened(String value) { log("logSearchOpened", value); }
    public static void logShuffle(String value) { log("logShuffle", value); }
    public static void logSkipNext(String value) { log("logSkipNext", value); }
    public static void logSkipPrevious(String value) { log("logSkipPrevious", value); }
    public static void logSmartLockEvent(String value) { log("logSmartLockEvent", value); }
    /**
     * onPageEnd and onPageStart are not paired or timed; each writes only its own single line.
     */
    public static void onPageEnd(String value) { log("onPageEnd", value); }
    public static void onPageStart(String value) { log("onPageStart", value); }
    /**
     * setContainerVersion keeps no state either; it only logs the value like the other methods.
     */
    public static void setContainerVersion(String value) { log("setContainerVersion", value); }
    public static void trackAdSettings(String value) { log("trackAdSettings", value); }
    public static void trackAddToPlaylist(String value) { log("trackAddToPlaylist", value); }
    public static void trackAlbumsTabSelected(String value) { log("trackAlbumsTabSelected", value); }
    public static void trackAllSongsClick(String value) { log("trackAllSongsClick", value); }
    public static void trackArtistsTabSelected(String value) { log("trackArtistsTabSelected", value); }
    public static void trackCreatePlaylistClick(String value) { log("trackCreatePlaylistClick", value); }
    /**
     * trackDisabled and trackEnabled are separate events; nothing here tracks which of them was
     * logged last.
     */
    public static void trackDisabled(String value) { log("trackDisabled", value); }
    public static void trackEnabled(String value) { log("trackEnabled", value); }
    public static void trackFullScreenAd(String value) { log("trackFullScreenAd", value); }
    public static void trackLockShown(String value) { log("trackLockShown", value); }
    public static void trackNativeAdRequest(String value) { log("trackNativeAdRequest", value); }
    public static void trackNativeAdShown(String value) { log("trackNativeAdShown", value); }
    public static void trackNextTap(String value) { log("trackNextTap", value); }
    public static void trackPermission(String value) { log("trackPermission", value); }
    public static void trackPlayPauseTap(String value) { log("trackPlayPauseTap", value); }
    public static void trackPlayingScreenOpened(String value) { log("trackPlayingScreenOpened", value); }
    public static void trackPreviousTap(String value) { log("trackPreviousTap", value); }
    public static void trackShare(String value) { log("trackShare", value); }
    public static void trackShown(String value) { log("trackShown", value); }
    public static void trackShuffleAll(String value) { log("trackShuffleAll", value); }
    public static void trackSongsTabSelected(String value) { log("trackSongsTabSelected", value); }
}
