package com.zallalor.timber.data;

import android.os.BatteryManager;
import android.os.Process;

import com.zallalor.timber.placeholder.BatteryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// BatteryStatus instrumented, so its System.currentTimeMillis follows the looper clock.
@Config(shadows = BatteryStatusTest.MemInfo.class, instrumentedPackages = "com.zallalor.timber.data")
public class BatteryStatusTest {

    /** /proc/meminfo as Process reads it: free, buffers and cache are 40% of the total. */
    @Implements(Process.class)
    public static class MemInfo extends ShadowProcess {
        @Implementation
        protected static void readProcLines(String path, String[] reqFields, long[] outSizes) {
            System.arraycopy(new long[]{2000000, 200000, 50000, 550000}, 0, outSizes, 0, 4);
        }
    }

    private static BatteryStatus battery(int level, int plugged) {
        BatteryEvent event = new BatteryEvent();
        event.level = level;
        event.scale = 100;
        event.plugged = plugged;
        BatteryStatus.getInstance().onEvent(event);
        return BatteryStatus.getInstance();
    }

    @Test
    public void remainingTimeStandbyEstimateAndTrickleWindow() {
        // 90 s a percent on AC, 144 on USB or wireless.
        assertEquals(60 * 90, battery(40, BATTERY_PLUGGED_AC).getRemainingTime());
        assertEquals(60 * 144, battery(40, BatteryManager.BATTERY_PLUGGED_USB).getRemainingTime());
        assertEquals(60 * 144, battery(40, BatteryManager.BATTERY_PLUGGED_WIRELESS).getRemainingTime());

        // Standby: 36 h for a full battery, times 0.5 + half the free memory share: 0.7 * 1080 min at 50%.
        assertFalse(battery(50, 0).isCharging());
        assertEquals(756, BatteryStatus.getInstance().estimateTime());
        assertEquals(0, BatteryStatus.getInstance().getTickleDelay());

        // Plugging in when full, or charging up to full, opens 15 minutes of trickle; unplugging ends them.
        assertEquals(900, battery(100, BATTERY_PLUGGED_AC).getTickleDelay());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(600, BatteryStatus.getInstance().getTickleDelay());
        assertEquals(0, battery(100, 0).getTickleDelay());
        battery(99, BATTERY_PLUGGED_AC);
        assertEquals(900, battery(100, BATTERY_PLUGGED_AC).getTickleDelay());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(0, BatteryStatus.getInstance().getTickleDelay());
    }
}
