/*
 * Checks the defaults of three AppSettings flags (screen lock on, charging lock off, music playing
 * off), then writes each one and reads back the opposite value.
 */
package com.zallalor.timber.ui;

import android.app.Application;

import com.zallalor.timber.TestSongs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void lockFlagsRoundTripThroughThePreferencesProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSongs.fill();
        AppSettings settings = AppSettings.getInstance(app);
        assertTrue(settings.isScreenLockEnabled(app));
        assertFalse(settings.isChargingLockEnabled(app));
        assertFalse(settings.isMusicPlaying(app));

        // isScreenLockEnabled follows this music-lock setter, as the first assert below shows.
        settings.setMusicLockEnabled(app, false);
        settings.setChargeLockEnabled(app, true);
        settings.setMusicPlaying(app, true);
        assertFalse(settings.isScreenLockEnabled(app));
        assertTrue(settings.isChargingLockEnabled(app));
        assertTrue(settings.isMusicPlaying(app));
    }
}
