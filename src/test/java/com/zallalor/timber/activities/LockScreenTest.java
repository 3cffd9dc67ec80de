/*
 * Tests the lock screens that MainService opens on screen-on: the music mode while a song plays
 * and the battery mode while the charge lock is on. Each test sets up the player or battery state
 * and MainService, so its receivers exist. screenOn then broadcasts ACTION_SCREEN_ON and builds
 * MusicLockActivity from the intent that was started. The music test drives the player from the
 * screen and back, the battery test reads the charge shown, and both turn the lock off through the
 * dialog tagged disable_dialog on pager page 1.
 */
package com.zallalor.timber.activities;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.dialog.DisableSmartLockDialog;
import com.zallalor.timber.service.MainService;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.widgets.PlayPauseButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a screen-on to MainService's receivers and opens the lock screen it asks for. */
    private ActivityController<MusicLockActivity> screenOn(int mode) {
        // Idling runs the receivers MainService registered. The started intent must name
        // MusicLockActivity and carry the expected key_type; a missing extra reads as 0, so it
        // fails for modes 1 and 2.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mode, started.getIntExtra("key_type", 0));
        return Robolectric.buildActivity(MusicLockActivity.class, started).setup();
    }

    private static Fragment page(MusicLockActivity activity) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the page at position 1, which owns the turn-off dialog.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
    }

    /** Confirms the turn-off dialog the lock page shows. */
    private static void confirmTurnOff(MusicLockActivity activity) {
        // DialogFragment.show commits later, so the looper runs before the lookup; the second idle
        // lets the confirm click's work finish before the caller checks the setting.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page(activity).getChildFragmentManager().findFragmentByTag("disable_dialog");
        dialog.getDialog().findViewById(R.id.btn1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void musicLockOpensOnScreenOnWhilePlayingAndDrivesThePlayer() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100");
        TestPlayer.bind(5000, s);
        MusicPlayer.playAll(app, s, 0, -1, MusicUtils.ItemType.NA, false);
        Robolectric.setupService(MainService.class);

        ActivityController<MusicLockActivity> controller = screenOn(1);
        MusicLockActivity activity = controller.get();
        assertEquals("A", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        PlayPauseButton playPause = (PlayPauseButton) activity.findViewById(R.id.playpause);
        assertTrue(playPause.isPlayed());

        // Taps run after 500 ms; the screen follows the player's broadcasts 500 ms later.
        activity.findViewById(R.id.next).performClick();
        // 1100 ms covers the 500 ms tap delay plus the 500 ms screen update, with room to spare;
        // the later 600 ms waits each cover one 500 ms step.
        idleFor(1100);
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());
        assertEquals("B", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        playPause.performClick();
        idleFor(600);
        assertFalse(MusicPlayer.isPlaying());
        // A play-state broadcast from elsewhere reaches the button.
        MusicPlayer.play();
        idleFor(600);
        assertTrue(playPause.isPlayed());

        // Turned off from its menu, it no longer opens; swiping to page 0 closes it.
        activity.findViewById(R.id.disable_lock_screen).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is clicked through the listener ShadowPopupMenu holds, which runs the same code
        // a tap on the menu would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_turn_off));
        confirmTurnOff(activity);
        assertFalse(AppSettings.getInstance(app).isScreenLockEnabled(app));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Moving to page 0 finishes the activity at once, without idling.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity consumes what it returns, and screenOn already took the first
        // start, so null here means this screen-on started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryLockShowsTheChargeFromTheLastBroadcastUntilTurnedOff() throws Exception {
        TestSongs.fill();
        AppSettings.getInstance(app).setChargeLockEnabled(app, true);
        Robolectric.setupService(MainService.class);
        // The battery state is broadcast before the screen turns on, so the lock page must take
        // its charge from this earlier broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(getMainLooper()).idle();

        ActivityController<MusicLockActivity> controller = screenOn(2);
        MusicLockActivity activity = controller.get();
        assertEquals("57%", ((TextView) activity.findViewById(R.id.battery_level)).getText().toString());
        // Below 80 percent is the speed stage: 43 percent at 90 s each on AC.
        assertTrue(activity.findViewById(R.id.text_speed).isEnabled());
        assertFalse(activity.findViewById(R.id.text_continuous).isEnabled());
        // 43 × 90 s = 3870 s, or 64 whole minutes, shown as 1h 4min.
        assertEquals("Full in 1h 4min", ((TextView) activity.findViewById(R.id.battery_time_info)).getText().toString());

        // Its menu is the support library's, which Robolectric does not shadow: the dialog is shown as its item does.
        DisableSmartLockDialog.newInstance(2).show(page(activity).getChildFragmentManager(), "disable_dialog");
        confirmTurnOff(activity);
        // Confirming the dialog created with argument 2 clears the charging lock setting and
        // closes the screen.
        assertFalse(AppSettings.getInstance(app).isChargingLockEnabled(app));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
