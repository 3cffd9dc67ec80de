/*
 * Robolectric tests for the splash screen's permission step and its delayed hand-off to
 * MainActivity. Each test starts the splash through launch(), which checks the permission request
 * and then clears the activities started so far. It then answers the request and advances the main
 * looper clock with idleFor to see whether MainActivity is started. The shared app object is used
 * both to grant permissions and to read started activities.
 */
package com.zallalor.timber.activities;

import android.app.Application;
import android.content.pm.PackageManager;

import com.zallalor.timber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every posted task that falls
        // due in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The splash, started without permissions, has asked for them.
     */
    private ActivityController<WelcomeActivity> launch() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // On setup the splash must have asked for all six permissions in a single request.
        assertEquals(6, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length);
        // Drops whatever setup started, so the later getNextStartedActivity checks see only what
        // the permission answer causes.
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    private WelcomeActivity grantAll(ActivityController<WelcomeActivity> controller) {
        WelcomeActivity splash = controller.get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Permissions are granted in the shadow application before the callback runs, so any
        // permission check inside it passes; the all-zero result array means PERMISSION_GRANTED
        // for every entry.
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
        return splash;
    }

    @Test
    public void grantedPermissionsOpenTheMainScreenOnceAfterTheDelay() {
        WelcomeActivity splash = grantAll(launch());

        // 5900 ms and then 200 more bracket the delay: nothing has started at 5.9 s, and
        // MainActivity has started by 6.1 s.
        idleFor(5900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(200);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null only if the main screen was started exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNothing() {
        ActivityController<WelcomeActivity> controller = launch();
        grantAll(controller).onBackPressed();
        // Tearing the splash down before the delay must cancel the pending start, so 7000 ms later
        // nothing has opened.
        controller.pause().stop().destroy();
        idleFor(7000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionToastsAndFinishes() {
        WelcomeActivity splash = launch().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Only the first entry is denied and the rest stay 0 (granted), so a single refusal is
        // enough to toast and finish.
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(1, asked, results);

        assertEquals(app.getString(R.string.alert_permission_deny), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(splash.isFinishing());
        idleFor(7000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
