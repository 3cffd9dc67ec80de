/*
 * Holds app settings behind one lazily created instance. The music lock, charging lock and music
 * playing flags go through PreferencesUtils, which needs a Context on every call. Every other
 * value lives in the default SharedPreferences that the instance holds. Writes use apply(), so a
 * new value can be read back at once while the disk write happens later. The equalizer levels are
 * stored as a single comma-joined string.
 */
package com.zallalor.timber.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallalor.timber.provider.PreferencesUtils;

/**
 * App settings. The lock and playing flags are read by receivers in other processes, so they go
 * through PreferencesUtils; the rest are kept in the default SharedPreferences.
 */
public class AppSettings {

    /**
     * These strings are the stored key names, so renaming one makes reads fall back to their
     * defaults and drops the saved value.
     */
    private static final String MUSIC_LOCK = "music_lock";
    private static final String CHARGING_LOCK = "charging_lock";
    private static final String MUSIC_PLAYING = "music_playing";
    private static final String BADGE_SEEN = "badge_seen";
    private static final String BADGE_ENABLED = "badge_enabled";
    private static final String SWIPE_GESTURE = "swipe_gesture";
    private static final String CHARGING_ALERT_SHOWN = "charging_alert_shown";
    private static final String LAST_ADDED_TIMESTAMP = "last_added_timestamp";
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String PRESET_INDEX = "eq_preset_index";
    private static final String SAVED_LEVELS = "eq_saved_levels";

    /**
     * Whether the equalizer sliders have been filled from the device once in this process.
     */
    public static boolean levelsInitialized = false;

    /**
     * Set on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isScreenLockEnabled(Context context) {
        // Defaults to true, so the music lock is on until it is turned off.
        return PreferencesUtils.getBoolean(context, MUSIC_LOCK, true);
    }

    public void setMusicLockEnabled(Context context, boolean enabled) {
        PreferencesUtils.putBoolean(context, MUSIC_LOCK, enabled);
    }

    public boolean isChargingLockEnabled(Context context) {
        return PreferencesUtils.getBoolean(context, CHARGING_LOCK, false);
    }

    public void setChargeLockEnabled(Context context, boolean enabled) {
        PreferencesUtils.putBoolean(context, CHARGING_LOCK, enabled);
    }

    public boolean isMusicPlaying(Context context) {
        return PreferencesUtils.getBoolean(context, MUSIC_PLAYING, false);
    }

    public void setMusicPlaying(Context context, boolean playing) {
        PreferencesUtils.putBoolean(context, MUSIC_PLAYING, playing);
    }

    public boolean isBadgeSeen(Context context) {
        return prefs.getBoolean(BADGE_SEEN, false);
    }

    public void setBadgeSeen(boolean seen) {
        prefs.edit().putBoolean(BADGE_SEEN, seen).apply();
    }

    public boolean isBadgeEnabled() {
        return prefs.getBoolean(BADGE_ENABLED, true);
    }

    public boolean isSwipeGestureEnabled() {
        return prefs.getBoolean(SWIPE_GESTURE, true);
    }

    public void recordChargingAlertShown() {
        // Reads the current count, adds one and writes it back; with nothing stored it starts from
        // 0, so the first call stores 1.
        prefs.edit().putInt(CHARGING_ALERT_SHOWN, prefs.getInt(CHARGING_ALERT_SHOWN, 0) + 1).apply();
    }

    /**
     * The battery-low tip is shown while this is below ContainerHolder.getChargingAlertCount().
     */
    public int getChargingAlertShownCount() {
        return prefs.getInt(CHARGING_ALERT_SHOWN, 0);
    }

    /**
     * Songs added before this time (ms) no longer count as last added.
     */
    public void setTimestamp(long timestamp) {
        prefs.edit().putLong(LAST_ADDED_TIMESTAMP, timestamp).apply();
    }

    public long getTimestamp() {
        // Returns 0 when nothing is set, so no song is excluded by time until setTimestamp is
        // called.
        return prefs.getLong(LAST_ADDED_TIMESTAMP, 0);
    }

    /**
     * A MediaStore ORDER BY clause.
     */
    public void setSongSortOrder(String sortOrder) {
        prefs.edit().putString(SONG_SORT_ORDER, sortOrder).apply();
    }

    public String getSongSortOrder() {
        // With no saved order, songs sort by MediaStore's title_key column.
        return prefs.getString(SONG_SORT_ORDER, "title_key");
    }

    public int getPresetIndex() {
        return prefs.getInt(PRESET_INDEX, 0);
    }

    public void setPresetIndex(int index) {
        prefs.edit().putInt(PRESET_INDEX, index).apply();
    }

    public boolean hasSavedLevels() {
        // getSavedLevels returns zeros whether or not levels were saved, so this check is the only
        // way to tell a stored set from the default.
        return prefs.contains(SAVED_LEVELS);
    }

    /**
     * One level per band; five 0s while none are saved.
     */
    public int[] getSavedLevels() {
        // A stored "3,-2,0" splits into three parts and gives {3, -2, 0}; the array length follows
        // the stored string, not a fixed band count. Integer.parseInt throws NumberFormatException
        // on any part that is not a whole number.
        String[] saved = prefs.getString(SAVED_LEVELS, "0,0,0,0,0").split(",");
        int[] levels = new int[saved.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = Integer.parseInt(saved[i]);
        }
        return levels;
    }

    public void setSavedLevels(int[] levels) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            // A comma goes before every value but the first, so {3, -2, 0} is stored as "3,-2,0",
            // the form getSavedLevels splits.
            builder.append(i == 0 ? "" : ",").append(levels[i]);
        }
        prefs.edit().putString(SAVED_LEVELS, builder.toString()).apply();
    }
}
